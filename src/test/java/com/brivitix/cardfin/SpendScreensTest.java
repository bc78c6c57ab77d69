/*
 * Drives the spend editor, the location picker, the spend list and the spend map screen under
 * Robolectric. Each test opens a database adapter and stores one card, Visa with statement day 10,
 * before running. Location fixes go in through the shadow LocationManager, map taps and drags
 * through MapHost, photos are real JPEG files written where the editor told the camera to put
 * them, and MapShown reads back what the map screen drew. Tests check the stored SpendActivity
 * fields (cost, title, note, date/time, location JSON, photo path in ext1) and the intents the
 * screens start.
 */
package com.brivitix.cardfin;

import static com.brivitix.cardfin.ScreenDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.map.MapHost;
import com.baidu.mapapi.map.MapShown;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.brivitix.cardfin.entity.Card;
import com.brivitix.cardfin.entity.SpendActivity;
import com.brivitix.core.db.CommonDbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpendScreensTest {

    /**
     * Fields initialise in order, so the adapter is open before the card below is stored through
     * it.
     */
    private final CommonDbAdapter db = openDb();
    private final Card card = addCard(db, "Visa", 10, "unknown");

    @After
    public void closeDb() {
        db.close();
    }

    private SpendActAddEditActivity openEditor() {
        return launch(SpendActAddEditActivity.class,
                new Intent().putExtra("card_id", card.getId()));
    }

    /**
     * Types the cost, taps done, requires the editor to finish and returns the last row
     * queryEntries gives, taken as the spend just saved.
     */
    private SpendActivity saveSpend(SpendActAddEditActivity editor, String cost) {
        type(editor, R.id.etSpendActTotalCost, cost);
        clickMenu(editor, R.id.item_add_or_edit_spendact_done);
        assertTrue(editor.isFinishing());
        List<SpendActivity> spends = db.queryEntries(SpendActivity.class, null, null);
        return spends.get(spends.size() - 1);
    }

    /** The location service's fix, as Android's LocationManager delivers it. */
    private static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Fixes come a scan span apart.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        Context app = RuntimeEnvironment.getApplication();
        // The shadow location manager delivers the fix; idle then runs any work queued on the main
        // thread.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    private static void writePhoto(File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        // A 2000 by 1500 image, larger than the editor's preview size, so a reduced decode can be
        // told apart from a full one.
        Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static int imageOf(Activity screen, int view) {
        // Gives the drawable resource an ImageView was set from, letting a test check which icon a
        // button shows.
        return shadowOf(((ImageView) screen.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void addSpendFromTheCardRowNeedsACostThenCountsInTheTotals() throws ParseException {
        CardListActivity list = launch(CardListActivity.class, new Intent());
        // The add-spend button on the card's row opens the editor for that card.
        list.getListView().getChildAt(0).findViewById(R.id.cl_btn_add_spend).performClick();
        SpendActAddEditActivity editor = follow(list, SpendActAddEditActivity.class);
        // No cost at all: a toast, and the editor stays open.
        clickMenu(editor, R.id.item_add_or_edit_spendact_done);
        assertEquals(editor.getString(R.string.valid_cost), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // A lone dot is refused too, giving the second toast.
        type(editor, R.id.etSpendActTotalCost, ".");
        clickMenu(editor, R.id.item_add_or_edit_spendact_done);
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(editor.isFinishing());

        type(editor, R.id.etSpendActTitle, "Lunch");
        type(editor, R.id.etSpendActNote, "with Ann");
        // "12.50" is stored as the float 12.5.
        SpendActivity spend = saveSpend(editor, "12.50");
        returnTo(list, editor);

        assertEquals("12.5", rows(list).get(0).get(6));
        assertEquals(card.getId(), spend.getCard_id());
        assertEquals(12.5f, spend.getTotalCost(), 0f);
        assertEquals("Lunch", spend.getTitle());
        assertEquals("with Ann", spend.getNote());
        Date saved = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(spend.getActDateTime());
        // The stored date/time is the moment of saving, checked to within a minute.
        assertTrue(Math.abs(saved.getTime() - System.currentTimeMillis()) < 60000);
        // With no fix and no photo, location and ext1 stay null.
        assertNull(spend.getLocation());
        assertNull(spend.getExt1());
    }

    @Test
    public void placePickedOnTheMapIsSavedWithTheSpend() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SpendActAddEditActivity editor = openEditor();
        // Before any fix the location button starts nothing.
        click(editor, R.id.imageButtonLocation);
        assertNull(shadowOf(editor).getNextStartedActivity());

        fix(30.5, 114.25);
        click(editor, R.id.imageButtonLocation);
        SpendActLocationSelActivity picker = follow(editor, SpendActLocationSelActivity.class);
        // The picker receives the latest fix as JSON with latitude and longitude.
        assertEquals("{\"latitude\":30.5,\"longitude\":114.25}", picker.getIntent().getStringExtra("location"));
        // A tap moves the choice; done returns it in the location extra.
        MapHost.tap((MapView) picker.findViewById(R.id.bmapLocationView), new LatLng(31.25, 121.5));
        clickMenu(picker, R.id.item_spendact_location_sel_done);
        assertEquals("{\"latitude\":31.25,\"longitude\":121.5}",
                shadowOf(picker).getResultIntent().getStringExtra("location"));
        returnTo(editor, picker);
        // The location button switches to the place icon once a point is picked.
        assertEquals(R.drawable.place, imageOf(editor, R.id.imageButtonLocation));

        click(editor, R.id.imageButtonLocation);
        picker = follow(editor, SpendActLocationSelActivity.class);
        // Reopening the picker and dragging the marker replaces the pick, and the drag's end point
        // is what gets saved.
        MapHost.drag((MapView) picker.findViewById(R.id.bmapLocationView), new LatLng(22.5, 113.75));
        clickMenu(picker, R.id.item_spendact_location_sel_done);
        returnTo(editor, picker);
        assertEquals("{\"latitude\":22.5,\"longitude\":113.75}", saveSpend(editor, "3").getLocation());
    }

    @Test
    public void withoutAPickedPlaceTheSpendHoldsTheLatestFix() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        SpendActAddEditActivity editor = openEditor();
        fix(30.5, 114.25);
        fix(30.75, 114.5);
        // Without a pick, the newer of two fixes is saved.
        assertEquals("{\"latitude\":30.75,\"longitude\":114.5}", saveSpend(editor, "3").getLocation());
    }

    @Test
    public void photoFromTheCameraIsPreviewedAndItsPathSaved() throws IOException {
        SpendActAddEditActivity editor = openEditor();
        // The photo button starts an image capture whose EXTRA_OUTPUT file lies in a CardFin
        // folder under the public Pictures directory.
        click(editor, R.id.imageButtonPhoto);
        Intent capture = shadowOf(editor).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "CardFin"), photo.getParentFile());

        // The file is written before the result arrives, as a camera app would.
        writePhoto(photo);
        shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);
        idle();

        // The preview is decoded at a reduced size, not at the camera's full size.
        Bitmap preview = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageViewPhoto)).getDrawable()).getBitmap();
        // The longest side of 2000 divided by 500 gives a sample size of 4, which brings the width
        // to 500.
        assertEquals(500, preview.getWidth());
        // The photo button keeps its camera icon.
        assertEquals(R.drawable.ic_action_camera, imageOf(editor, R.id.imageButtonPhoto));
        // The photo's path is stored in ext1.
        assertEquals(photo.getPath(), saveSpend(editor, "3").getExt1());
    }

    @Test
    public void photoAndPickedPlaceOutliveTheEditorBeingRecreatedWhileTheCameraRuns() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A controller is kept so the same editor can be recreated mid-test.
        ActivityController<SpendActAddEditActivity> screen = Robolectric.buildActivity(
                SpendActAddEditActivity.class, new Intent().putExtra("card_id", card.getId())).setup();
        fix(30.5, 114.25);
        click(screen.get(), R.id.imageButtonLocation);
        SpendActLocationSelActivity picker = follow(screen.get(), SpendActLocationSelActivity.class);
        MapHost.tap((MapView) picker.findViewById(R.id.bmapLocationView), new LatLng(31.25, 121.5));
        clickMenu(picker, R.id.item_spendact_location_sel_done);
        returnTo(screen.get(), picker);
        click(screen.get(), R.id.imageButtonPhoto);
        Intent capture = shadowOf(screen.get()).getNextStartedActivity();
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        writePhoto(photo);

        // Recreated while the camera runs: the picked place and the pending photo path must
        // survive for the result to find the file.
        screen.recreate();
        // The result goes to the new instance.
        shadowOf(screen.get()).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        assertNotNull(((ImageView) screen.get().findViewById(R.id.imageViewPhoto)).getDrawable());
        SpendActivity spend = saveSpend(screen.get(), "3");
        assertEquals(photo.getPath(), spend.getExt1());
        assertEquals("{\"latitude\":31.25,\"longitude\":121.5}", spend.getLocation());
    }

    @Test
    public void deleteSpendFromTheListAfterConfirmation() {
        CardListActivity cards = launch(CardListActivity.class, new Intent());
        // Row 0 is the only card, Visa.
        tapRow(cards, 0);
        SpendActListActivity list = follow(cards, SpendActListActivity.class);
        clickMenu(list, R.id.item_add_spend);
        SpendActAddEditActivity editor = follow(list, SpendActAddEditActivity.class);
        saveSpend(editor, "4.5");
        returnTo(list, editor);
        // Spend rows read date/time, title, cost, so index 2 is the cost.
        assertEquals("4.5", rows(list).get(0).get(2));

        longPressRow(list, 0, R.id.sl_item_delete);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, rows(list).size());
        // With its only spend deleted, the list shows its empty view.
        assertEquals(View.VISIBLE, list.findViewById(android.R.id.empty).getVisibility());
        list.onBackPressed();
        returnTo(cards, list);
        // Back on the card list the current total is 0.0 again.
        assertEquals("0.0", rows(cards).get(0).get(6));
    }

    /**
     * Opens the spend list for Visa and taps its first spend, which starts the map screen for that
     * spend's id.
     */
    private SpendActLocationMapActivity showOnMap() {
        SpendActListActivity list = launch(SpendActListActivity.class,
                new Intent().putExtra("card_id", card.getId()));
        tapRow(list, 0);
        return follow(list, SpendActLocationMapActivity.class);
    }

    @Test
    public void tappingASpendShowsItsTitleCostAndPhotoAtItsPlace() throws IOException {
        SpendActivity spend = addSpend(db, card.getId(), 12.5f, "Lunch", "2020-01-01 12:00:00");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "lunch.jpg");
        writePhoto(photo);
        spend.setExt1(photo.getPath());
        spend.setLocation("{\"latitude\":31.25,\"longitude\":121.5}");
        db.updateEntry(spend.getId(), spend);

        SpendActLocationMapActivity map = showOnMap();
        // Cost in the default locale's currency format, as the map text shows it.
        String cost = NumberFormat.getCurrencyInstance().format(12.5f);
        MapView view = map.findViewById(R.id.bmapView);
        // One marker and one text overlay, both at the stored place; the text is the title, a
        // colon, then the cost.
        assertEquals(Arrays.asList("marker 31.25,121.5", "text Lunch:" + cost + " 31.25,121.5"),
                MapShown.overlays(view));
        // The map is centred on the place at zoom 18.
        assertEquals("31.25,121.5 18.0", MapShown.status(view));
        ImageView image = map.findViewById(R.id.imageViewPhoto);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
    }

    @Test
    public void spendWithoutTitlePlaceOrPhotoShowsTheCostAloneAtTheFallbackPoint() {
        // Empty title, and neither location nor photo.
        addSpend(db, card.getId(), 12.5f, "", "2020-01-01 12:00:00");
        SpendActLocationMapActivity map = showOnMap();
        String cost = NumberFormat.getCurrencyInstance().format(12.5f);
        // Without a location both overlays sit at a fixed point, and without a title the text is
        // the cost alone.
        assertEquals(Arrays.asList("marker 39.963175,116.400244", "text " + cost + " 39.963175,116.400244"),
                MapShown.overlays((MapView) map.findViewById(R.id.bmapView)));
        // With no photo the photo view is gone.
        assertEquals(View.GONE, map.findViewById(R.id.imageViewPhoto).getVisibility());
    }

    @Test
    public void shareComposesTheSpendImageStoresItAndOpensAChooser() {
        addSpend(db, card.getId(), 12.5f, "Lunch", "2020-01-01 12:00:00");
        SpendActLocationMapActivity map = showOnMap();
        clickMenu(map, R.id.item_spending_share);

        Intent chooser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(map.getString(R.string.share_spending), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the share title, a colon, then the description resource formatted with the
        // cost, the title and a null third argument.
        assertEquals(map.getString(R.string.share_spending) + ":"
                + map.getString(R.string.share_spending_desc, 12.5f, "Lunch", null),
                send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stored = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The composed image is stored in the media store, and its Uri travels in EXTRA_STREAM.
        assertEquals(MediaStore.AUTHORITY, stored.getAuthority());
    }

    /** The phone's media store when its storage is full: it takes no image. */
    public static class FullMediaStore extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Accepts the insert and hands back a Uri ending in id 1.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, 1);
        }

        /**
         * Fails every attempt to open the new image, whatever the mode.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException("storage full");
        }

        /**
         * The remaining operations return null or 0.
         */
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shareShowsAToastWhenTheImageCannotBeStored() {
        addSpend(db, card.getId(), 12.5f, "Lunch", "2020-01-01 12:00:00");
        SpendActLocationMapActivity map = showOnMap();
        // Replaces the media store provider for the rest of the test, so the share's image write
        // meets the failing openFile.
        Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
        clickMenu(map, R.id.item_spending_share);
        // The failure shows the storage toast, and no chooser is started.
        assertEquals(map.getString(R.string.sd_card_not_avaiable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(map).getNextStartedActivity());
    }
}

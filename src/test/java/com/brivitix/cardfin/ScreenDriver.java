package com.brivitix.cardfin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitix.cardfin.entity.Card;
import com.brivitix.cardfin.entity.SpendActivity;
import com.brivitix.core.db.CommonDbAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the user and the phone for the tests: opens the screens that the app starts, types,
 * clicks menus and rows, answers dialogs and hands results back.
 */
final class ScreenDriver {

    private ScreenDriver() {
    }

    static CommonDbAdapter openDb() {
        CommonDbAdapter db = new CommonDbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    /** Saves a card under the named bank as the app does and returns it with its id. */
    static Card addCard(CommonDbAdapter db, String name, int statementDay, String bankName) {
        Card card = new Card();
        card.setName(name);
        card.setStatementDay(statementDay);
        card.setValidThruDate("07/30");
        card.setBank(CardListActivity.queryBank(db, bankName, true));
        card.setId(db.insertEntry(card));
        return card;
    }

    static SpendActivity addSpend(CommonDbAdapter db, long cardId, float cost, String title, String dateTime) {
        SpendActivity spend = new SpendActivity();
        spend.setCard_id(cardId);
        spend.setTotalCost(cost);
        spend.setTitle(title);
        spend.setActDateTime(dateTime);
        spend.setId(db.insertEntry(spend));
        return spend;
    }

    static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the given one started, with the intent it was started with. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return launch(screen, started);
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    static void returnTo(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        idle();
    }

    static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    static void clickMenu(Activity screen, int item) {
        shadowOf(screen).clickMenuItem(item);
        idle();
    }

    static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        idle();
    }

    static void tapRow(ListActivity screen, int position) {
        ListView list = screen.getListView();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Long-presses a row and picks the item from the context menu that opens. */
    static void longPressRow(ListActivity screen, int position, int item) {
        screen.getListView().getChildAt(position).performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = shadowOf(menu).getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == item) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        idle();
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog on top. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static String latestAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
    }

    /** The texts that each row of the list shows, in order. */
    static List<List<String>> rows(ListActivity screen) {
        List<List<String>> rows = new ArrayList<List<String>>();
        ListView list = screen.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            rows.add(texts);
        }
        return rows;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Exercises the app's data layer under Robolectric: CommonDbAdapter storing, querying, summing and
 * removing entities, the schema upgrade from the previous version, the card list adapter binding a
 * stored card, and JSONUtils turning coordinates into JSON and back. The shared adapter lives in
 * the static DatabaseConfig.dba, so the first test clears it before and after use, while the other
 * database tests open and close their own adapter.
 */
package com.brivitix.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.brivitix.cardfin.CardListCursorAdapter;
import com.brivitix.cardfin.R;
import com.brivitix.cardfin.entity.Bank;
import com.brivitix.cardfin.entity.Card;
import com.brivitix.cardfin.entity.CashCard;
import com.brivitix.cardfin.entity.SpendActivity;
import com.brivitix.core.db.CommonDbAdapter;
import com.brivitix.core.db.DatabaseConfig;
import com.brivitix.core.db.DatabaseConstant;
import com.brivitix.core.utils.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Inserts one spend for the card with a fixed timestamp and returns the row id from
     * insertEntry, which getMaxId is later checked against.
     */
    private static long spend(CommonDbAdapter db, long cardId, float cost) {
        SpendActivity spend = new SpendActivity();
        spend.setCard_id(cardId);
        spend.setTotalCost(cost);
        spend.setActDateTime("2020-01-01 10:00:00");
        return db.insertEntry(spend);
    }

    @Test
    public void adapterStoresReadsQueriesUpdatesSumsAndRemovesEntities() {
        // Clearing the static field makes the next call build a fresh adapter instead of reusing
        // one left closed; the second call must then return that same instance.
        DatabaseConfig.dba = null;
        CommonDbAdapter db = DatabaseConfig.getCommonDbAdapter(app);
        assertSame(db, DatabaseConfig.getCommonDbAdapter(app));

        Bank bank = new Bank();
        bank.setName(Bank.BANK_CASH_CARD);
        bank.setId((int) db.insertEntry(bank));
        Card card = new Card();
        card.setName("Cash");
        card.setValidThruDate("");
        card.setBank(bank);
        long cardId = db.insertEntry(card);
        // A card whose bank is named BANK_CASH_CARD comes back from getEntry as a CashCard.
        assertTrue(db.getEntry(Card.class, cardId) instanceof CashCard);
        assertEquals(1, db.queryEntries(Card.class, new String[] {"name"}, new String[] {"Cash"}).size());

        card.setName("Wallet");
        assertTrue(db.updateEntry(cardId, card));
        assertEquals("Wallet", db.getEntry(Card.class, cardId).getName());

        spend(db, cardId, 12.5f);
        long last = spend(db, cardId, 3.25f);
        // This spend belongs to another card id, so the sum must skip it: 12.5 + 3.25 = 15.75,
        // exact in binary floats, hence the zero tolerance.
        spend(db, cardId + 1, 100f);
        assertEquals(15.75f, db.getSum(SpendActivity.class, "totalCost", new String[] {"card_id"},
                new String[] {"="}, new String[] {"" + cardId}), 0f);
        // The second spend was the last inserted for this card, so its id is the largest.
        assertEquals(last, db.getMaxId(SpendActivity.class, "_id", new String[] {"card_id"},
                new String[] {"" + cardId}));
        // Each column is followed by its operator and a placeholder, and the pieces are joined by
        // the conjunction with spaces: "a" + "=" + "?" and "b" + " LIKE " + "?".
        assertEquals("a=? OR b LIKE ?",
                CommonDbAdapter.getSqlSelection("OR", new String[] {"a", "b"}, new String[] {"=", " LIKE "}));

        assertTrue(db.removeEntry(Card.class, cardId));
        // A removed id makes getEntry throw SQLException rather than return null.
        assertThrows(SQLException.class, () -> db.getEntry(Card.class, cardId));
        db.close();
        DatabaseConfig.dba = null;
    }

    @Test
    public void upgradeKeepsTheRowsOfTheOlderVersion() {
        SQLiteDatabase old = app.openOrCreateDatabase(DatabaseConstant.DATABASE_NAME, Context.MODE_PRIVATE, null);
        for (String sql : new DatabaseConfig().getCreateSql()) {
            old.execSQL(sql);
        }
        ContentValues cash = new ContentValues();
        cash.put("name", Bank.BANK_CASH_CARD);
        old.insert(Bank.TABLE_NAME, null, cash);
        // A stored version one below the current one makes opening through the adapter take the
        // upgrade path on the existing tables.
        old.setVersion(DatabaseConstant.DATABASE_VERSION - 1);
        old.close();

        CommonDbAdapter db = new CommonDbAdapter(app);
        db.open();
        // The cash bank row written before the upgrade must survive it.
        assertEquals(Bank.BANK_CASH_CARD, db.queryEntries(Bank.class, null, null).get(0).getName());
        db.close();
        SQLiteDatabase upgraded = app.openOrCreateDatabase(DatabaseConstant.DATABASE_NAME, Context.MODE_PRIVATE, null);
        assertEquals(DatabaseConstant.DATABASE_VERSION, upgraded.getVersion());
        upgraded.close();
    }

    @Test
    public void cursorAdapterBindsTheCardNameAndValidThrough() {
        CommonDbAdapter db = new CommonDbAdapter(app);
        db.open();
        Card card = new Card();
        card.setName("Visa");
        card.setValidThruDate("07/30");
        card.setBank(new Bank());
        db.insertEntry(card);
        // With empty from and to arrays, the name and valid-through texts can only come from the
        // adapter's own binding.
        CardListCursorAdapter adapter = new CardListCursorAdapter(app, R.layout.card_list_rowlayout,
                db.getAllEntries(Card.class), new String[0], new int[0]);

        View row = adapter.getView(0, null, new ListView(app));
        assertEquals("Visa", ((TextView) row.findViewById(R.id.clTvName)).getText().toString());
        assertEquals("07/30", ((TextView) row.findViewById(R.id.clTvValidateDate)).getText().toString());
        // The cursor is closed before the database it reads from.
        adapter.getCursor().close();
        db.close();
    }

    @Test
    public void jsonUtilsWritesAPointOrAFixAndReadsItBack() {
        String json = "{\"latitude\":31.25,\"longitude\":121.5}";
        // Latitude is written before longitude; 31.25 and 121.5 are exact in binary, so zero
        // tolerance holds.
        assertEquals(json, JSONUtils.getLatLngString(new LatLng(31.25, 121.5)));
        LatLng point = JSONUtils.getLatLng(json);
        assertEquals(31.25, point.latitude, 0);
        assertEquals(121.5, point.longitude, 0);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // A BDLocation built from a platform fix must give the same JSON as the LatLng.
        assertEquals(json, JSONUtils.getLatLngString(new BDLocation(fix)));
        assertNull(JSONUtils.getLatLngString((BDLocation) null));
    }

    @Test
    public void jsonUtilsGivesNullForMissingOrMalformedText() {
        // Null, non-JSON text, a missing longitude and a non-numeric latitude each give null
        // instead of an exception.
        assertNull(JSONUtils.getLatLng(null));
        assertNull(JSONUtils.getLatLng("31.25,121.5"));
        assertNull(JSONUtils.getLatLng("{\"latitude\":31.25}"));
        assertNull(JSONUtils.getLatLng("{\"latitude\":\"north\",\"longitude\":121.5}"));
    }
}

/*
 * Drives the card list, the card editor and the bank screen under Robolectric and checks list
 * rows, dialogs and what is stored. Each test opens its own database adapter, adds cards and
 * spends directly through ScreenDriver, launches screens, follows each activity they start, and
 * passes results back with returnTo so the list reloads. Rows are read as the texts of their views
 * in layout order, so an index such as 0 for the name, 2 for the grace period or 6 for the total
 * that a spend made now shows in depends on the row layout.
 */
package com.brivitix.cardfin;

import static com.brivitix.cardfin.ScreenDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brivitix.cardfin.entity.Bank;
import com.brivitix.cardfin.entity.Card;
import com.brivitix.cardfin.entity.SpendActivity;
import com.brivitix.core.db.CommonDbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardScreensTest {

    private final CommonDbAdapter db = openDb();

    @After
    public void closeDb() {
        db.close();
    }

    private CardListActivity launchList() {
        return launch(CardListActivity.class, new Intent());
    }

    @Test
    public void cardListShowsEachCardSortedByGracePeriodLongestFirst() {
        // With no cards the list shows its empty view.
        assertEquals(View.VISIBLE, launchList().findViewById(android.R.id.empty).getVisibility());

        // Which of day 1 and day 28 has the longer grace period depends on today's date, so the
        // expected order is worked out from the cards below.
        Card early = addCard(db, "Early", 1, "unknown");
        Card late = addCard(db, "Late", 28, "unknown");
        Calendar spent = Calendar.getInstance();
        // A spend made now belongs to Late's current cycle.
        addSpend(db, late.getId(), 12.5f, "Lunch",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(spent.getTime()));
        // Launched after the inserts so the list loads them.
        CardListActivity list = launchList();

        // The update check finds nothing and shows nothing.
        assertNull(ShadowDialog.getLatestDialog());
        List<List<String>> rows = rows(list);
        assertEquals(2, rows.size());
        // The card with the longer grace period must head the list.
        Card first = early.getGracePeriod() > late.getGracePeriod() ? early : late;
        SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd");
        // Expected texts in view order: name, the valid-through addCard sets, grace period,
        // statement and due dates as yyyy/MM/dd, two totals (the spend made now shows in the
        // second) and the add-spend button's label.
        assertEquals(Arrays.asList(first.getName(), "07/30", "" + first.getGracePeriod(),
                day.format(first.getStatementDate()), day.format(first.getDueDate()), "0.0",
                first == late ? "12.5" : "0.0", "Add spend"), rows.get(0));
        assertEquals(first == late ? "Early" : "Late", rows.get(1).get(0));
        ImageView icon = list.getListView().getChildAt(0).findViewById(R.id.glIvNum);
        // A regular card gets the common card icon.
        assertEquals(R.drawable.ic_action_card_common, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addCardKeepsTheEditorOpenOnBadInputThenSavesUnderTheUnknownBank() {
        CardListActivity list = launchList();
        clickMenu(list, R.id.item_add_card);
        CardAddEditActivity editor = follow(list, CardAddEditActivity.class);
        // An empty form is refused with the empty-name alert and the editor stays open.
        clickMenu(editor, R.id.item_add_or_edit_card_done);
        assertEquals(editor.getString(R.string.card_name_empty), latestAlert());
        assertFalse(editor.isFinishing());

        type(editor, R.id.etCardName, "Visa");
        type(editor, R.id.etStDay, "10");
        type(editor, R.id.etValidTrough, "07/25");
        clickMenu(editor, R.id.item_add_or_edit_card_done);
        // A valid save finishes the editor; returnTo delivers its result so the list reloads.
        assertTrue(editor.isFinishing());
        returnTo(list, editor);
        assertEquals(Arrays.asList("Visa", "07/25"), rows(list).get(0).subList(0, 2));

        clickMenu(list, R.id.item_add_card);
        editor = follow(list, CardAddEditActivity.class);
        type(editor, R.id.etCardName, "Master");
        type(editor, R.id.etStDay, "20");
        clickMenu(editor, R.id.item_add_or_edit_card_done);
        returnTo(list, editor);
        assertEquals(2, rows(list).size());
        // Both cards were saved under one bank, the common-card bank, which is made only once.
        List<Bank> banks = db.queryEntries(Bank.class, null, null);
        assertEquals(1, banks.size());
        assertEquals(Bank.BANK_COMMON_CARD, banks.get(0).getName());
    }

    @Test
    public void editCardFillsTheEditorAndUpdatesTheRow() {
        addCard(db, "Visa", 10, "unknown");
        CardListActivity list = launchList();
        // The long press opens the row's context menu and the edit item starts the editor for that
        // card.
        longPressRow(list, 0, R.id.cl_item_edit);
        CardAddEditActivity editor = follow(list, CardAddEditActivity.class);
        // The editor is filled from the stored card, the day showing as "10".
        assertEquals("10", editor.<android.widget.EditText>findViewById(R.id.etStDay).getText().toString());
        type(editor, R.id.etCardName, "Visa Gold");
        clickMenu(editor, R.id.item_add_or_edit_card_done);
        returnTo(list, editor);
        assertEquals("Visa Gold", rows(list).get(0).get(0));
        // Editing updates the card in place rather than adding one.
        assertEquals(1, db.queryEntries(Card.class, null, null).size());
    }

    @Test
    public void cashCardEditorDisablesStatementDayValidThroughAndComment() {
        CardListActivity list = launchList();
        // The cash card becomes the only row, which is then opened for edit.
        clickMenu(list, R.id.item_add_cash_card);
        longPressRow(list, 0, R.id.cl_item_edit);
        CardAddEditActivity editor = follow(list, CardAddEditActivity.class);
        assertTrue(editor.findViewById(R.id.etCardName).isEnabled());
        assertFalse(editor.findViewById(R.id.etStDay).isEnabled());
        assertFalse(editor.findViewById(R.id.etValidTrough).isEnabled());
        assertFalse(editor.findViewById(R.id.etComment).isEnabled());
    }

    @Test
    public void deleteCardAsksFirstThenRemovesTheCardAndOnlyItsSpends() {
        Card doomed = addCard(db, "Doomed", 5, "unknown");
        Card other = addCard(db, "Other", 5, "unknown");
        SpendActivity otherSpend = addSpend(db, other.getId(), 3f, "Tea", "2020-01-01 10:00:00");
        addSpend(db, doomed.getId(), 4f, "Cake", "2020-01-01 11:00:00");
        CardListActivity list = launchList();
        // The row of the card to delete is found by name rather than assumed.
        int row = rows(list).get(0).get(0).equals("Doomed") ? 0 : 1;

        longPressRow(list, row, R.id.cl_item_delete);
        // The confirmation is not cancelable, so it closes only through its buttons.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        // No keeps both cards and both spends.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows(list).size());
        assertEquals(2, db.queryEntries(SpendActivity.class, null, null).size());

        longPressRow(list, row, R.id.cl_item_delete);
        // Yes removes the card and its spend but leaves the other card's spend.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Other", rows(list).get(0).get(0));
        assertEquals(1, rows(list).size());
        List<SpendActivity> left = db.queryEntries(SpendActivity.class, null, null);
        assertEquals(1, left.size());
        assertEquals(otherSpend.getId(), left.get(0).getId());
    }

    @Test
    public void cashCardIsAddedOnce() {
        CardListActivity list = launchList();
        clickMenu(list, R.id.item_add_cash_card);
        // The second request is refused with a toast and adds no row.
        clickMenu(list, R.id.item_add_cash_card);

        assertEquals(list.getString(R.string.cash_card_already_exists), ShadowToast.getTextOfLatestToast());
        List<List<String>> rows = rows(list);
        assertEquals(1, rows.size());
        assertEquals(list.getString(R.string.cash_card_name), rows.get(0).get(0));
        // The cash card row shows grace 0 and identical statement and due dates.
        assertEquals("0", rows.get(0).get(2));
        assertEquals(rows.get(0).get(3), rows.get(0).get(4));
        ImageView icon = list.getListView().getChildAt(0).findViewById(R.id.glIvNum);
        assertEquals(R.drawable.ic_action_cashcard, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Adding the cash card created exactly one bank.
        assertEquals(1, db.queryEntries(Bank.class, null, null).size());
    }

    @Test
    public void tappingACardListsItsSpendsAndComingBackReloadsTheTotals() {
        Card card = addCard(db, "Visa", 10, "unknown");
        Card other = addCard(db, "Other", 10, "unknown");
        addSpend(db, card.getId(), 8f, "Book", "2020-01-01 10:00:00");
        addSpend(db, other.getId(), 9f, "Shoes", "2020-01-01 10:00:00");
        CardListActivity list = launchList();
        // Found by name because row order follows grace periods.
        int row = rows(list).get(0).get(0).equals("Visa") ? 0 : 1;

        tapRow(list, row);
        SpendActListActivity spends = follow(list, SpendActListActivity.class);
        // Only Visa's spend is listed, as date/time, title and cost.
        assertEquals(Arrays.asList(Arrays.asList("2020-01-01 10:00:00", "Book", "8.0")), rows(spends));

        // Stored straight in the database while the spend list is open and dated now, so it counts
        // in the current cycle; column 6 shows 2.5 only if the card list reloads when the spend
        // list returns.
        addSpend(db, card.getId(), 2.5f, "Pen",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
        spends.onBackPressed();
        returnTo(list, spends);
        assertEquals("2.5", rows(list).get(row).get(6));
    }

    @Test
    public void bankScreenSavesTheNameAndCommentAsANewCard() {
        BankAddEditActivity screen = launch(BankAddEditActivity.class, new Intent());
        type(screen, R.id.etCardName, "Debit");
        type(screen, R.id.etComment, "salary");
        // The bank screen stores a Card, not a Bank: the name, the comment as its note, under the
        // common-card bank.
        clickMenu(screen, R.id.item_add_or_edit_bank_done);

        assertTrue(screen.isFinishing());
        List<Card> cards = db.queryEntries(Card.class, null, null);
        assertEquals(1, cards.size());
        assertEquals("Debit", cards.get(0).getName());
        assertEquals("salary", cards.get(0).getNote());
        assertEquals(Bank.BANK_COMMON_CARD, cards.get(0).getBank().getName());
    }
}

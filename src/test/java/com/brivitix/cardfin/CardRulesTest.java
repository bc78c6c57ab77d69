/*
 * Tests the card rules through the real editor and the Card entities under Robolectric: validation
 * of name, statement day and an MM/YY valid-through date, the statement date, due date and grace
 * period derived from the statement day, and how spend totals split between the current and the
 * previous cycle. Each test gets a database adapter from ScreenDriver.openDb that is closed after
 * it. saveInEditor plays the user by typing three fields and tapping the done menu item.
 */
package com.brivitix.cardfin;

import static com.brivitix.cardfin.ScreenDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivitix.cardfin.entity.Card;
import com.brivitix.cardfin.entity.CashCard;
import com.brivitix.core.db.CommonDbAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

    private final CommonDbAdapter db = openDb();

    @After
    public void closeDb() {
        db.close();
    }

    private CardAddEditActivity saveInEditor(String name, String statementDay, String validThrough) {
        CardAddEditActivity editor = launch(CardAddEditActivity.class, new Intent());
        type(editor, R.id.etCardName, name);
        type(editor, R.id.etStDay, statementDay);
        type(editor, R.id.etValidTrough, validThrough);
        clickMenu(editor, R.id.item_add_or_edit_card_done);
        return editor;
    }

    @Test
    public void cardEditorRejectsAnEmptyNameAStatementDayOutside1To28AndAValidThroughOtherThanMMYY() {
        // Each row is name, statement day, valid through and the name of the expected message
        // resource; e.g. 29 and an eleven-digit day both give statement_day_invalid, and 13/25
        // fails on its month.
        String[][] cases = {
                {" ", "10", "", "card_name_empty"},
                {"Visa", "", "", "statement_day_invalid"},
                {"Visa", "0", "", "statement_day_invalid"},
                {"Visa", "29", "", "statement_day_invalid"},
                {"Visa", "99999999999", "", "statement_day_invalid"},
                {"Visa", "10", "7/25", "valid_through_invalid"},
                {"Visa", "10", "13/25", "valid_through_invalid"},
        };
        for (String[] input : cases) {
            CardAddEditActivity editor = saveInEditor(input[0], input[1], input[2]);
            // The message is looked up by resource name so the table can hold plain strings.
            int message = editor.getResources().getIdentifier(input[3], "string", editor.getPackageName());
            assertEquals(editor.getString(message), latestAlert());
            // A rejected save leaves the editor open.
            assertFalse(editor.isFinishing());
        }
        // None of the seven rejected attempts may have stored a card.
        assertTrue(db.queryEntries(Card.class, null, null).isEmpty());
    }

    @Test
    public void cardEditorAcceptsAnEmptyValidThroughTheDays1And28AndBlanksAroundTheDay() {
        assertTrue(saveInEditor("Visa", "1", "").isFinishing());
        assertTrue(saveInEditor("Master", "28", "12/30").isFinishing());
        // Blanks around the day are accepted and trimmed: " 15 " is stored as 15.
        assertTrue(saveInEditor("Amex", " 15 ", "").isFinishing());
        List<Card> cards = db.queryEntries(Card.class, null, null);
        assertEquals(3, cards.size());
        // The test expects cards back in insertion order, so index 0 is Visa with its empty
        // valid-through and index 2 is Amex.
        assertEquals("", cards.get(0).getValidThruDate());
        assertEquals(15, cards.get(2).getStatementDay());
    }

    /**
     * Reduces a Date to its calendar day in the default zone so time of day does not affect the
     * comparisons.
     */
    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    @Test
    public void statementDueDateAndGracePeriodOnEitherSideOfTheStatementDay() {
        LocalDate today = LocalDate.now();
        // Covers day 1, today's day capped at 28 (equal to today, so not yet passed) and day 28.
        for (int statementDay : new int[] {1, Math.min(today.getDayOfMonth(), 28), 28}) {
            Card card = new Card();
            card.setStatementDay(statementDay);
            // Worked example: on the 15th with day 10 the last statement is the 10th of this month
            // and the next the 10th of next month; with day 28 they are the 28th of last month and
            // the 28th of this month.
            boolean passed = today.getDayOfMonth() > statementDay;
            LocalDate statement = (passed ? today : today.minusMonths(1)).withDayOfMonth(statementDay);
            LocalDate next = (passed ? today.plusMonths(1) : today).withDayOfMonth(statementDay);

            assertEquals(statement, day(card.getStatementDate()));
            assertEquals(statement.plusDays(Card.DAY_ST_TO_DUE), day(card.getDueDate()));
            // Grace period is the days from today to the next statement plus DAY_ST_TO_DUE.
            assertEquals(ChronoUnit.DAYS.between(today, next) + Card.DAY_ST_TO_DUE, card.getGracePeriod());
        }

        // A cash card has no grace: zero days, and its due date falls on its statement date.
        Card cash = new CashCard();
        cash.setStatementDay(1);
        assertEquals(0, cash.getGracePeriod());
        assertEquals(day(cash.getStatementDate()), day(cash.getDueDate()));
    }

    @Test
    public void cycleTotalsSplitAtMidnightOfTheStatementDateAndKeepCents() {
        Card card = addCard(db, "Visa", 10, "unknown");
        Card other = addCard(db, "Other", 10, "unknown");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The calendar is moved to midnight of the statement date, the boundary between the
        // previous and the current cycle.
        Calendar at = Calendar.getInstance();
        at.setTime(card.getStatementDate());
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        addSpend(db, card.getId(), 12.5f, "at the statement", format.format(at.getTime()));
        addSpend(db, card.getId(), 3.25f, "now", format.format(new Date()));
        addSpend(db, other.getId(), 50f, "other card", format.format(new Date()));
        at.add(Calendar.SECOND, -1);
        addSpend(db, card.getId(), 7.75f, "just before", format.format(at.getTime()));
        at.add(Calendar.SECOND, 1);
        at.add(Calendar.MONTH, -1);
        addSpend(db, card.getId(), 1.5f, "a month before", format.format(at.getTime()));
        at.add(Calendar.SECOND, -1);
        addSpend(db, card.getId(), 100f, "earlier", format.format(at.getTime()));

        // Current cycle: 12.5 at midnight plus 3.25 now gives 15.75, the other card's 50 being
        // excluded. Previous cycle: 7.75 one second before plus 1.5 exactly a month before gives
        // 9.25; the 100 one second earlier still falls outside both.
        assertEquals(15.75f, card.getTotalCost(db), 0.001f);
        assertEquals(9.25f, card.getLastTotalCost(db), 0.001f);
    }
}

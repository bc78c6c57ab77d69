/*
 * Maps a payment card to the cardmanage_card table and works out its billing cycle. getEntity
 * reads a row, looks up the linked Bank through the adapter, and returns a CashCard instead of a
 * Card when that bank is named "cash". getDueDate, getTotalCost and getLastTotalCost all start
 * from getStatementDate, the latest statement day before today. getGracePeriod instead counts
 * forward to the next statement day. The two totals sum SpendActivity rows for this card's id
 * through the adapter's getSum.
 */
package com.brivitix.cardfin.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivitix.core.db.CommonDbAdapter;
import com.brivitix.core.entity.EntityBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Card extends EntityBase {

	public static final String TABLE_NAME = "cardmanage_card";
	/**
	 * Days from a statement date to its due date; getDueDate uses it, and getGracePeriod adds it
	 * to its day count.
	 */
	public static final int DAY_ST_TO_DUE = 20;

	public static class TD_CN {
		public static final String id = "_id";
		public static final String name = "name";
		public static final String bank_id = "bank_id";
		public static final String cardNumber = "cardNumber";
		public static final String statementDay = "statementDay";
		public static final String billingDay = "billingDay";
		public static final String validThruDate = "validThruDate";
		public static final String note = "note";
		public static final String ext1 = "ext1";
		public static final String ext2 = "ext2";
	}

	/**
	 * Cursor positions follow getColumnNames, where billingDay comes before statementDay, and not
	 * the column order of the CREATE statement, so keep these and getColumnNames in step.
	 */
	public static class TD_CI {
		public static final int id = 0;
		public static final int name = 1;
		public static final int bank_id = 2;
		public static final int cardNumber = 3;
		public static final int billingDay = 4;
		public static final int statementDay = 5;
		public static final int validThruDate = 6;
		public static final int note = 7;
		public static final int ext1 = 8;
		public static final int ext2 = 9;
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	public String getPrimaryKeyName() {
		return super.getPrimaryKeyName();
	}

	private long id;
	private String name;
	private int cardNumer;
	private int billingDay;
	private int statementDay;
	private String validThruDate;

	private Bank bank;
	private String note;

	private String ext1;
	private String ext2;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Bank getBank() {
		return bank;
	}

	public void setBank(Bank bank) {
		this.bank = bank;
	}

	public int getCardNumer() {
		return cardNumer;
	}

	public void setCardNumer(int cardNumer) {
		this.cardNumer = cardNumer;
	}

	public int getBillingDay() {
		return billingDay;
	}

	public void setBillingDay(int billingDay) {
		this.billingDay = billingDay;
	}

	public int getStatementDay() {
		return statementDay;
	}

	public void setStatementDay(int statementDay) {
		this.statementDay = statementDay;
	}

	public String getValidThruDate() {
		return validThruDate;
	}

	public void setValidThruDate(String validThruDate) {
		this.validThruDate = validThruDate;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String toString() {
		return name;
	}

	/**
	 * bank_id is put only when a bank is attached, and the id only when bWithId is true.
	 */
	public ContentValues getAllValues(boolean bWithId) {
		ContentValues values = new ContentValues();
		if (bWithId)
			values.put(TD_CN.id, this.id);
		values.put(TD_CN.name, this.name);
		if (this.bank != null)
			values.put(TD_CN.bank_id, this.bank.getId());
		values.put(TD_CN.cardNumber, this.cardNumer);
		values.put(TD_CN.billingDay, this.billingDay);
		values.put(TD_CN.statementDay, this.statementDay);
		values.put(TD_CN.validThruDate, this.validThruDate);
		values.put(TD_CN.note, this.note);
		values.put(TD_CN.ext1, this.ext1);
		values.put(TD_CN.ext2, this.ext2);
		return values;
	}

	/**
	 * Reads the bank id first because it decides which class is built: a bank named "cash" gives a
	 * CashCard, and any other bank, or none, gives a plain Card. The row values are then copied
	 * into that new object, not into this one.
	 */
	@Override
	public Card getEntity(CommonDbAdapter dbAdapter, Cursor cursor) {
		Card card;

		// a card of the cash bank becomes a CashCard
		Long bank_id = cursor.getLong(TD_CI.bank_id);
		Bank bank = getBank(dbAdapter, bank_id);
		if (bank != null) {
			if (bank.getName().equals(Bank.BANK_CASH_CARD)) {
				card = new CashCard();
			} else {
				card = new Card();
			}
		} else {
			card = new Card();
		}

		card.id = cursor.getLong(TD_CI.id);
		card.name = cursor.getString(TD_CI.name);
		card.bank = bank;
		card.cardNumer = cursor.getInt(TD_CI.cardNumber);
		card.billingDay = cursor.getInt(TD_CI.billingDay);
		card.statementDay = cursor.getInt(TD_CI.statementDay);
		card.validThruDate = cursor.getString(TD_CI.validThruDate);
		card.note = cursor.getString(TD_CI.note);
		card.ext1 = cursor.getString(TD_CI.ext1);
		card.ext2 = cursor.getString(TD_CI.ext2);

		return card;
	}

	/**
	 * An id of 0 returns null without asking the adapter.
	 */
	public static Bank getBank(CommonDbAdapter dbAdapter, Long id) {
		if (id == 0)
			return null;
		return dbAdapter.getEntry(Bank.class, id);
	}

	public String getCreateSql() {
		String createSql = "CREATE TABLE \"" + TABLE_NAME + "\" ( " + "\"_id\" integer NOT NULL PRIMARY KEY, "
				+ "\"name\" varchar(50), " + "\"bank_id\" integer NOT NULL REFERENCES \"" + Bank.TABLE_NAME
				+ "\" (\"id\"), " + "\"cardNumber\" integer, " + "\"statementDay\" integer, "
				+ "\"billingDay\" integer," + "\"validThruDate\" date NOT NULL, " + "\"note\" varchar(200), "
				+ "\"ext1\" varchar(50), " + "\"ext2\" varchar(50) )";

		return createSql;
	}

	public String getDropSql() {
		String dropSql = "DROP TABLE IF EXISTS " + getTableName() + ";";
		return dropSql;
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { TD_CN.id, TD_CN.name, TD_CN.bank_id, TD_CN.cardNumber, TD_CN.billingDay,
				TD_CN.statementDay, TD_CN.validThruDate, TD_CN.note, TD_CN.ext1, TD_CN.ext2 };
	}

	/**
	 * Returns the latest statement day strictly before today and keeps the current time of day.
	 * With statementDay 15, the 10th gives the 15th of last month, the 20th gives the 15th of this
	 * month, and the 15th itself gives last month's. Calendar is lenient, so month -1 in January
	 * becomes December of the year before.
	 */
	public Date getStatementDate() {
		Calendar cal = Calendar.getInstance();
		int curMonth = cal.get(Calendar.MONTH);
		int curDay = cal.get(Calendar.DATE);
		if (curDay <= statementDay) {
			curMonth--;
		}
		cal.set(Calendar.MONTH, curMonth);
		cal.set(Calendar.DAY_OF_MONTH, statementDay);
		return cal.getTime();
	}

	public Date getDueDate() {
		Date st_date = getStatementDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(st_date);
		// A statement on the 15th of a 28-day February gives a due date of the 7th of March.
		cal.add(Calendar.DAY_OF_MONTH, DAY_ST_TO_DUE);
		return cal.getTime();
	}

	/**
	 * Adds the days left until the next statement day to DAY_ST_TO_DUE. With statementDay 15, the
	 * 10th finds the 15th of this month five days on and returns 25; the 15th itself finds a
	 * difference of zero and returns 20.
	 */
	public int getGracePeriod() {
		Calendar cal = Calendar.getInstance();
		Date current_date = cal.getTime();

		int curMonth = cal.get(Calendar.MONTH);
		int curDay = cal.get(Calendar.DATE);
		if (curDay > statementDay) {
			curMonth++;
		}

		cal.set(Calendar.MONTH, curMonth);
		cal.set(Calendar.DAY_OF_MONTH, statementDay);
		Date next_statement_date = cal.getTime();

		long diff = next_statement_date.getTime() - current_date.getTime();
		// Milliseconds are divided down to days and truncated, so any part of a day is dropped.
		long days = diff / 1000 / 3600 / 24;
		return (int) days + DAY_ST_TO_DUE;
	}

	public float getTotalCost(CommonDbAdapter dbAdapter) {

		// Digits are literal text in this pattern, so the bound always reads as midnight of the
		// statement day.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
		Date date1 = getStatementDate();
		String date1_s = sf.format(date1);

		// Sums totalCost over rows whose card_id equals this id and whose actDateTime is on or
		// after that bound; the three arrays are read in parallel as column, operator and value.
		float sum = dbAdapter.getSum(SpendActivity.class, SpendActivity.TD_CN.totalCost,
				new String[] { SpendActivity.TD_CN.card_id, SpendActivity.TD_CN.actDateTime },
				new String[] { "=", ">=" }, new String[] { Long.toString(getId()), date1_s });

		return sum;
	}

	public float getLastTotalCost(CommonDbAdapter dbAdapter) {
		Date date1 = getStatementDate();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date1);
		int crt_mon = cal.get(Calendar.MONTH);
		// Steps back one month from the statement date, so the range runs from the previous
		// statement day up to, but not including, the current one.
		cal.set(Calendar.MONTH, crt_mon - 1);
		Date date0 = cal.getTime();

		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd 00:00:00");

		String date0_s = sf.format(date0);
		String date1_s = sf.format(date1);
		float sum = dbAdapter.getSum(SpendActivity.class, SpendActivity.TD_CN.totalCost,
				new String[] { SpendActivity.TD_CN.card_id, SpendActivity.TD_CN.actDateTime,
						SpendActivity.TD_CN.actDateTime },
				new String[] { "=", ">=", "<" }, new String[] { Long.toString(getId()), date0_s, date1_s });
		return sum;
	}

}

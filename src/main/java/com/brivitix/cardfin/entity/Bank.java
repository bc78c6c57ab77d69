/*
 * Maps a bank record to the cardmanage_bank table and back. getAllValues turns the fields into
 * ContentValues for writing, getEntity rebuilds a new Bank from a cursor row, and getCreateSql and
 * getDropSql give the table's DDL. The name "cash" marks the bank whose cards count as cash cards,
 * both in isCash here and in Card.getEntity.
 */
package com.brivitix.cardfin.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivitix.core.db.CommonDbAdapter;
import com.brivitix.core.entity.EntityBase;

public class Bank extends EntityBase {

	public static final String BANK_COMMON_CARD = "unknown";
	/**
	 * Bank name that isCash and Card.getEntity test for to pick out cash entries.
	 */
	public static final String BANK_CASH_CARD = "cash";

	public static final String TABLE_NAME = "cardmanage_bank";

	public static class TD_CN {
		public static final String id = "_id";
		public static final String name = "name";
		public static final String note = "note";
		public static final String website = "website";
	}

	/**
	 * Cursor positions for each column follow the order returned by getColumnNames, so the two
	 * must change together.
	 */
	public static class TD_CI {
		public static final int id = 0;
		public static final int name = 1;
		public static final int note = 2;
		public static final int website = 3;
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	private int id;
	private String name;
	private String note;
	private String website;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	@Override
	public ContentValues getAllValues(boolean bWithId) {
		ContentValues values = new ContentValues();
		if (bWithId)
			values.put(TD_CN.id, this.id);
		values.put(TD_CN.name, this.name);
		values.put(TD_CN.note, this.note);
		values.put(TD_CN.website, this.website);
		return values;
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { TD_CN.id, TD_CN.name, TD_CN.note, TD_CN.website };
	}

	@Override
	public Bank getEntity(CommonDbAdapter dbAdapter, Cursor cursor) {
		Bank bank = new Bank();
		bank.id = cursor.getInt(TD_CI.id);
		bank.name = cursor.getString(TD_CI.name);
		bank.note = cursor.getString(TD_CI.note);
		bank.website = cursor.getString(TD_CI.website);
		return bank;

	}

	@Override
	public String getCreateSql() {
		String createSql = "CREATE TABLE \"" + TABLE_NAME + "\" ("
				+ "\"_id\" integer NOT NULL PRIMARY KEY," + "\"name\" varchar(50)," + "\"note\" text,"
				+ "\"website\" varchar(200)" + ")";
		return createSql;
	}

	@Override
	public String getDropSql() {
		String dropSql = "DROP TABLE \"" + TABLE_NAME + "\"";
		return dropSql;
	}

	/**
	 * True only when the name equals "cash" exactly, case included; a null name gives false.
	 */
	public boolean isCash() {
		boolean ret = false;
		if (name != null) {
			ret = name.equals(BANK_CASH_CARD);
		} else {
			ret = false;
		}
		return ret;
	}

}

/*
 * Maps one spending record, tied to a card by card_id, to the cardmanage_spendactivity table.
 * getAllValues writes the fields out as ContentValues, getEntity rebuilds a new record from a
 * cursor row, and the SQL methods give the table's DDL. Card sums totalCost over these rows,
 * filtering on card_id and on actDateTime compared with strings of the form yyyy-MM-dd 00:00:00.
 */
package com.brivitix.cardfin.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivitix.core.db.CommonDbAdapter;
import com.brivitix.core.entity.EntityBase;

public class SpendActivity extends EntityBase {

	public static final String TABLE_NAME = "cardmanage_spendactivity";

	public static class TD_CN {
		public static final String id = "_id";
		public static final String totalCost = "totalCost";
		public static final String actDateTime = "actDateTime";
		public static final String location = "location";
		public static final String title = "title";
		public static final String card_id = "card_id";
		public static final String note = "note";
		public static final String ext1 = "ext1";
		public static final String ext2 = "ext2";
	}

	/**
	 * Cursor positions match the order of getColumnNames and of the CREATE statement, so changing
	 * one means changing the others.
	 */
	public static class TD_CI {
		public static final int id = 0;
		public static final int card_id = 1;
		public static final int totalCost = 2;
		public static final int actDateTime = 3;
		public static final int location = 4;
		public static final int title = 5;
		public static final int note = 6;
		public static final int ext1 = 7;
		public static final int ext2 = 8;
	}

	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getPrimaryKeyName() {
		return super.getPrimaryKeyName();
	}

	public long getCard_id() {
		return card_id;
	}

	public void setCard_id(long card_id) {
		this.card_id = card_id;
	}

	public String getActDateTime() {
		return actDateTime;
	}

	public void setActDateTime(String actDateTime) {
		this.actDateTime = actDateTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public float getTotalCost() {
		return totalCost;
	}

	public String getTitle() {
		return title;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	/**
	 * Joins the title and the cost with a colon, e.g. "Lunch:12.5"; a null title shows as "null".
	 */
	@Override
	public String toString() {

		return title + ":" + totalCost;
	}

	private long id;
	private long card_id;
	private float totalCost;
	/**
	 * Kept as text. Card's period totals compare it against "yyyy-MM-dd 00:00:00" strings, so
	 * values in that layout are the ones that fall inside a statement range.
	 */
	private String actDateTime;
	private String location;
	private String title;
	private String note;
	private String ext1;
	private String ext2;

	/**
	 * card_id is always written, as 0 if never set, while the id is added only when bWithId is
	 * true.
	 */
	public ContentValues getAllValues(boolean bWithId) {
		ContentValues values = new ContentValues();

		if (bWithId)
			values.put(TD_CN.id, this.id);
		values.put(TD_CN.card_id, this.card_id);
		values.put(TD_CN.totalCost, this.totalCost);
		values.put(TD_CN.actDateTime, this.actDateTime);
		values.put(TD_CN.location, this.location);
		values.put(TD_CN.title, this.title);
		values.put(TD_CN.note, this.note);
		values.put(TD_CN.ext1, this.ext1);
		values.put(TD_CN.ext2, this.ext2);
		return values;
	}

	/**
	 * Builds a new record from the row and does not use the adapter argument.
	 */
	public SpendActivity getEntity(CommonDbAdapter dbAdapter, Cursor cursor) {

		SpendActivity sa = new SpendActivity();

		sa.id = cursor.getLong(TD_CI.id);
		sa.card_id = cursor.getLong(TD_CI.card_id);
		// The decimal column is read back as a float.
		sa.totalCost = cursor.getFloat(TD_CI.totalCost);
		sa.actDateTime = cursor.getString(TD_CI.actDateTime);
		sa.location = cursor.getString(TD_CI.location);
		sa.title = cursor.getString(TD_CI.title);
		sa.note = cursor.getString(TD_CI.note);
		sa.ext1 = cursor.getString(TD_CI.ext1);
		sa.ext2 = cursor.getString(TD_CI.ext2);

		return sa;
	}

	/**
	 * Looks up a card by the given id, not by this record's card_id; an id of 0 returns null
	 * without asking the adapter.
	 */
	public static Card getCard(CommonDbAdapter dbAdapter, Long id) {
		if (id == 0)
			return null;
		return dbAdapter.getEntry(Card.class, id);
	}

	/**
	 * Each row must name a card and a time, since card_id and actDateTime are NOT NULL.
	 */
	public String getCreateSql() {
		String createSql = "CREATE TABLE \"" + TABLE_NAME + "\" (" + "\"_id\" integer NOT NULL PRIMARY KEY,"
				+ "\"card_id\" integer NOT NULL REFERENCES \"" + Card.TABLE_NAME + "\" (\"id\")," + "\"totalCost\" "
				+ "decimal," +

				"\"actDateTime\" datetime NOT NULL," + "\"location\" varchar(50)," + "\"title\" varchar(50),"
				+ "\"note\" text," + "\"ext1\" varchar(50)," + "\"ext2\" varchar(50)" + ")";
		return createSql;
	}

	public String getDropSql() {
		String dropSql = "DROP TABLE IF EXISTS " + getTableName() + ";";
		return dropSql;
	}

	@Override
	public String[] getColumnNames() {
		return new String[] { TD_CN.id, TD_CN.card_id, TD_CN.totalCost, TD_CN.actDateTime, TD_CN.location, TD_CN.title,
				TD_CN.note, TD_CN.ext1, TD_CN.ext2, };
	}

	public void setTotalCost(float totalCost) {
		this.totalCost = totalCost;
	}

	public void setTitle(String title) {
		this.title = title;

	}

}

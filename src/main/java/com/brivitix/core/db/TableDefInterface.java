/*
 * Describes one table for CommonDbAdapter: its name, columns, primary key, create and drop SQL,
 * and how a cursor row becomes an entity.
 */
package com.brivitix.core.db;

import android.database.Cursor;

import com.brivitix.core.entity.EntityBase;

public interface TableDefInterface {

	public abstract String getTableName();

	public abstract String[] getColumnNames();

	public abstract String getPrimaryKeyName();

	public abstract String getCreateSql();

	public abstract <T extends EntityBase> T getEntity(
			CommonDbAdapter commonDbAdapter, Cursor cursor);

	public abstract String getDropSql();

}

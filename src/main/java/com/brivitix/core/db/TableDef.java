/*
 * Adapts an EntityBase instance to TableDefInterface by forwarding every call to it. Table
 * metadata, schema SQL and the conversion from row to entity all come from that instance.
 */
package com.brivitix.core.db;

import android.database.Cursor;

import com.brivitix.core.entity.EntityBase;

public class TableDef implements TableDefInterface {

	/**
	 * Must be non-null, because every method calls it directly.
	 */
	private EntityBase inst = null;

	public TableDef(EntityBase instIn) {
		this.inst = instIn;
	}

	@Override
	public String getTableName() {
		return inst.getTableName();
	}

	@Override
	public String[] getColumnNames() {
		return inst.getColumnNames();
	}

	@Override
	public String getPrimaryKeyName() {
		return inst.getPrimaryKeyName();
	}

	@Override
	public String getCreateSql() {
		return inst.getCreateSql();
	}

	@Override
	public <T extends EntityBase> T getEntity(CommonDbAdapter commonDbAdapter,
			Cursor cursor) {
		return inst.getEntity(commonDbAdapter, cursor);
	}

	@Override
	public String getDropSql() {
		return inst.getDropSql();
	}
}

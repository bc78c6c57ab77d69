/*
 * Supplies the database name and version and the create, drop and upgrade SQL for the Card, Bank
 * and SpendActivity tables. It also holds one shared, already opened CommonDbAdapter.
 */
package com.brivitix.core.db;

import android.content.Context;

import com.brivitix.cardfin.entity.Bank;
import com.brivitix.cardfin.entity.Card;
import com.brivitix.cardfin.entity.SpendActivity;
import com.brivitix.core.entity.EntityBase;

public class DatabaseConfig {
	
	public static CommonDbAdapter dba = null;
	
	/**
	 * The first call creates and opens the adapter; later calls return that same adapter and
	 * ignore their context.
	 */
	public static CommonDbAdapter getCommonDbAdapter(Context _context) {
		if (dba == null) {
			dba = new CommonDbAdapter(_context);
			dba.open();
		}
		return dba;
	}
	
	public String getDatabaseName() {
		return DatabaseConstant.DATABASE_NAME;
	}

	public int getDatabaseVersion() {
		return DatabaseConstant.DATABASE_VERSION;
	}
	
    public String[] getCreateSql(){

    	String[] createSql = new String[] { 
		EntityBase.getTableDef(Card.class).getCreateSql(),
		EntityBase.getTableDef(Bank.class).getCreateSql(),
		EntityBase.getTableDef(SpendActivity.class).getCreateSql() 
    			};

        return createSql;
    }
	
	public String[] getDropSql(){
    	String[] dropSql = new String[] { 
		EntityBase.getTableDef(Card.class).getDropSql(),
		EntityBase.getTableDef(Bank.class).getDropSql(),
		EntityBase.getTableDef(SpendActivity.class).getDropSql() 
    			};
    	
		return dropSql;
	}
	
	public String[] getUpgradeSql(int oldVersion, int newVersion) {
		String[] upgradeSql = new String[] {};
		// The switch has only a default branch, so every version range yields the empty array,
		// never null.
		for (int ver = oldVersion; ver < newVersion; ver++) {
			switch (ver) {
			default:
				break;
			}
		}
		return upgradeSql;
	}
}

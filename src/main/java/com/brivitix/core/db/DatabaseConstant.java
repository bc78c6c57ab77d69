/*
 * The file name and schema version handed to SQLiteOpenHelper; raising the version triggers
 * onUpgrade.
 */
package com.brivitix.core.db;

public class DatabaseConstant {
	
	public static final String DATABASE_NAME = "cardfin.db";
	
	public static final int DATABASE_VERSION = 2;
	
}

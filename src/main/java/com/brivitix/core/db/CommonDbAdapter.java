/*
 * Wraps one SQLite connection for storing entities. A nested SQLiteOpenHelper builds, upgrades or
 * resets the schema from DatabaseConfig, and the adapter runs inserts, deletes, updates and
 * queries on the shared db field. Table names, columns and primary keys come from each entity
 * class's TableDefInterface, which also turns cursor rows back into entities through getEntity.
 * open must be called before any data method, since they all use db directly. close releases the
 * connection and nulls db so that a later open reconnects.
 */
package com.brivitix.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brivitix.core.entity.EntityBase;

import java.util.ArrayList;
import java.util.List;

public class CommonDbAdapter {
	/**
	 * Keeps the schema in step with DatabaseConfig: SQLiteOpenHelper calls onCreate for a new file
	 * and onUpgrade when the stored version is below getDatabaseVersion.
	 */
	private static class CommonDbHelper extends SQLiteOpenHelper {
		private DatabaseConfig dbConf = new DatabaseConfig();

		public CommonDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
				DatabaseConfig _dbConf) {
			super(context, _dbConf.getDatabaseName(), factory, _dbConf
					.getDatabaseVersion());
			// Replaces the default config, so the helper and the adapter share the same
			// DatabaseConfig instance.
			dbConf = _dbConf;
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {

			String[] sqls = dbConf.getCreateSql();

			for (String sql : sqls) {
				_db.execSQL(sql);
			}
		}

		/**
		 * Runs the upgrade statements, or drops and recreates all tables when
		 * no upgrade statements are available.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion,
				int _newVersion) {
			String[] sqls = dbConf.getUpgradeSql(_oldVersion, _newVersion);
			// A null list takes the drop-and-recreate path, which discards every row; otherwise
			// each statement runs in array order.
			if (sqls == null) {
				resetDb(_db);
			} else {
				for (String sql : sqls) {
					_db.execSQL(sql);
				}
			}
		}

		public void resetDb(SQLiteDatabase _db) {
			String[] sqls = dbConf.getDropSql();
			for (String sql : sqls) {
				_db.execSQL(sql);
			}
			// Rebuilds the tables right after the drops so the database is not left without its
			// schema.
			onCreate(_db);
		}
	}

	/**
	 * Handed to the helper in the constructor, where it supplies the name, version and SQL.
	 */
	private DatabaseConfig dbConf = new DatabaseConfig();
	private final Context context;

	private CommonDbHelper dbHelper;

	private SQLiteDatabase db;

	/**
	 * Creating the helper opens no file; the database is created or upgraded on the first open.
	 */
	public CommonDbAdapter(Context _context) {
		this.context = _context;
		dbHelper = new CommonDbHelper(context, null, dbConf);
	}

	/**
	 * Open the database connection, falling back to a read-only connection
	 * if it cannot be opened for writing.
	 * 
	 * @throws SQLiteException
	 */
	public void open() throws SQLiteException {
		// Repeated calls reuse the existing connection.
		if (db == null) {
			try {
				db = dbHelper.getWritableDatabase();
			} catch (SQLiteException ex) {
				Log.e("CommonDBAdapter", ex.toString());
				// The read-only connection still lets queries work, but inserts, updates and
				// deletes on it cannot write.
				db = dbHelper.getReadableDatabase();
			}
		}
	}

	/**
	 * Close the database connection.
	 */
	public void close() {
		if (db != null) {
			db.close();
			// Nulling the field lets open create a fresh connection afterwards.
			db = null;
		}
	}

	/**
	 * Add a new entry to the database.
	 * 
	 * @param obj
	 * @return the row ID of the new row, or -1 on error
	 */
	public long insertEntry(EntityBase obj) {
		// The column values and the table name both come from the entity itself.
		ContentValues newValues = obj.getAllValues(false);

		// Insert the row.
		return db.insert(obj.getTableName(), null, newValues);
	}

	/**
	 * Delete a particular entry
	 * 
	 * @param base
	 * @param _rowIndex
	 * @return true if a row was deleted
	 */
	public <T extends EntityBase> boolean removeEntry(Class<T> base,
			long _rowIndex) {
		String tableName = EntityBase.getTableDef(base).getTableName();
		String colPkName = EntityBase.getTableDef(base).getPrimaryKeyName();
		// The key is matched by building "<pk>=rowIndex" straight into the where clause, so
		// rowIndex 7 gives "<pk>=7". delete returns the affected row count, and any count above
		// zero gives true.
		return db.delete(tableName, colPkName + "=" + _rowIndex, null) > 0;
	}

	/**
	 * Return a cursor to all entries in the table.
	 * 
	 * @param base
	 * @return
	 */
	public <T extends EntityBase> Cursor getAllEntries(Class<T> base) {
		return getAllEntries(base, null);
	}

	public <T extends EntityBase> Cursor getAllEntries(Class<T> base,
			String orderBy) {
		String tableName = EntityBase.getTableName(base);
		String[] columnNames = EntityBase.getColumnNames(base);
		// A null selection returns every row, and a null orderBy leaves the row order to SQLite.
		return db.query(tableName, columnNames, null, null, null, null, orderBy);
	}

	/**
	 * Return a cursor to the entry specified.
	 * 
	 * @param base
	 * @param _rowIndex
	 * @return
	 * @throws SQLException
	 */
	public <T extends EntityBase> Cursor getCursorForEntry(Class<T> base,
			long _rowIndex) throws SQLException {
		TableDefInterface def = EntityBase.getTableDef(base);
		String tableName = def.getTableName();
		String[] columnName = def.getColumnNames();
		String pkName = def.getPrimaryKeyName();

		// Runs a distinct query on the primary key, so at most one row is expected.
		Cursor result = db.query(true, tableName, columnName, pkName + "="
				+ _rowIndex, null, null, null, null, null);

		// On an empty result the cursor is closed before throwing, so the caller gets either a
		// cursor positioned on the row or an exception, never an open empty cursor.
		if ((result.getCount() == 0) || !result.moveToFirst()) {
			result.close();
			throw new SQLException("No entry found for row: " + _rowIndex);
		}

		// The caller is responsible for closing the returned cursor.
		return result;
	}

	public <T extends EntityBase> Cursor getCursorForEntries(Class<T> base,
			String selection, String[] selectionArgs, String orderBy)
			throws SQLException {
		TableDefInterface def = EntityBase.getTableDef(base);
		String tableName = def.getTableName();
		String[] columnName = def.getColumnNames();

		// Each "?" in selection is filled from selectionArgs in order. Unlike getCursorForEntry,
		// an empty result is returned as it is, unpositioned.
		Cursor result = db.query(true, tableName, columnName, selection,
				selectionArgs, null, null, orderBy, null);

		// The caller is responsible for closing the returned cursor.
		return result;
	}

	public <T extends EntityBase> T getEntry(Class<T> base, long _rowIndex) {
		Cursor cursor = null;

		try {
			cursor = getCursorForEntry(base, _rowIndex);
			TableDefInterface def = EntityBase.getTableDef(base);
			// getEntity must read everything it needs now: the return value is computed before the
			// finally block closes the cursor.
			return def.getEntity(this, cursor);
		} catch (SQLException ex) {
			Log.v("CommonDbAdapter", "error when trying to getEntry", ex);
			// The exception is logged and then rethrown, so a missing row reaches the caller as an
			// SQLException.
			throw ex;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

    /**
     * Returns every row whose columns equal the matching values. For example, columns {"a","b"}
     * with values {"1","x"} gives the selection "a=? AND b=?" with args {"1","x"}. values must be
     * at least as long as columns.
     */
    public <T extends EntityBase> List<T> queryEntries(Class<T> base, String[] columns, String[] values) {
        TableDefInterface def = EntityBase.getTableDef(base);
        String tableName = def.getTableName();
        String[] columnName = def.getColumnNames();

        String pairs = "";
        String[] args = null;
        // With null columns, pairs stays empty and args stays null.
        if (columns != null) {
            args = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String cond = columns[i] + "=?";
                args[i] = values[i];
                if (i == 0) {
                    pairs += cond;
                } else {
                    pairs += (" AND " + cond);
                }
            }
        }

        List<T> al = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.query(true, tableName, columnName,
                    pairs, args, null, null, null, null);

            if ((cursor.getCount() == 0) || !cursor.moveToFirst()) {
                return al;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                T obj = def.getEntity(this, cursor);
                al.add(obj);
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            Log.v("CommonDbAdapter", "error when trying to getAllEntriesAsList", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return al;
    }

    /**
     * Returns max(column) over the rows that match every column=value pair. For example, column
     * "id", columns {"cardId"} and values {"4"} run "select max(id) from <table> where cardId=?".
     * An empty columns array drops the where clause.
     */
    public <T extends EntityBase> int getMaxId(Class<T> base, String column, String[] columns, String[] values) {
        TableDefInterface def = EntityBase.getTableDef(base);
        String tableName = def.getTableName();

        String pairs = "";
        String[] args = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String cond = columns[i] + "=?";
            args[i] = values[i];
            if (i == 0) {
                pairs += cond;
            } else {
                pairs += (" AND " + cond);
            }
        }

        String sql = "select max(" + column + ") from " + tableName;
        if (!pairs.equals("")) {
            sql += (" where " + pairs);
        }

        // -1 is kept only if the cursor has no row. An aggregate query without GROUP BY yields one
        // row, so the loop reads a single value.
        int max = -1;

        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            max = cursor.getInt(0);
            cursor.moveToNext();
        }

        cursor.close();

        return max;
    }

    /**
     * Build a sql selection with a "?" placeholder for each column, joined by
     * the given operator.
     * <p>
     * sample:
     * <ul>
     * <li>columnName1=?</li>
     * <li>columnName1 LIKE ?</li>
     * </ul>
     * sample usage: <code>
     * <pre>
     * db.query(... getSqlSelection("AND", new String[] { "column1", "column2" }, new String[] { "=", "=" }) ..)
     * </pre>
     * </code>
     *
     * @param AndOr
     * @param columns
     * @param ops
     * @return
     */
    public static String getSqlSelection(String AndOr, String[] columns, String[] ops) {
        // Each condition is column + op + "?" with no spaces added, so an operator such as LIKE
        // must carry its own spaces. For example, columns {"a","b"}, ops {"=", " LIKE "} and AndOr
        // "OR" give "a=? OR b LIKE ?". An empty columns array yields "".
        String pairs = "";

        for (int i = 0; i < columns.length; i++) {
            String cond = columns[i] + ops[i] + "?";
            if (i == 0) {
                pairs += cond;
            } else {
                pairs += " " + AndOr + " " + cond;
            }
        }

        return pairs;
    }

    /**
     * Works like getMaxId, but each column uses its own operator from ops, the conditions are
     * still joined by AND, and the result is sum(column) as a float.
     */
    public <T extends EntityBase> float getSum(Class<T> base, String column, String[] columns, String[] ops, String[] values) {
        TableDefInterface def = EntityBase.getTableDef(base);
        String tableName = def.getTableName();

        String pairs = "";
        String[] args = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String cond = columns[i] + ops[i] + "?";
            args[i] = values[i];
            if (i == 0) {
                pairs += cond;
            } else {
                pairs += (" AND " + cond);
            }
        }

        String sql = "select sum(" + column + ") from " + tableName;
        if (!pairs.equals("")) {
            sql += (" where " + pairs);
        }

        // The aggregate returns a single row as in getMaxId; -1 is kept only when no row comes
        // back.
        float sum = -1;

        Cursor cursor = db.rawQuery(sql, args);
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            sum = cursor.getFloat(0);
            cursor.moveToNext();
        }

        cursor.close();

        return sum;
    }

	/**
	 * Change an existing table entry
	 * 
	 * @param _rowIndex
	 * @param obj
	 * @return true if a row was updated
	 */
	public <T extends EntityBase> boolean updateEntry(long _rowIndex, T obj) {

		// The row to change is chosen by _rowIndex, not by any key held in obj, and true means at
		// least one row changed.
		ContentValues values = obj.getAllValues(false);

		return db.update(obj.getTableName(), values,
				obj.getPrimaryKeyName() + "=" + _rowIndex, null) > 0;
	}
}

/*
 * Defines the base for database entities. Subclasses supply column names, create and drop SQL, a
 * ContentValues dump and cursor mapping. Static helpers get table metadata for a class by building
 * a throwaway instance and wrapping it in a TableDef. The instance getTableName uses the simple
 * class name. The primary key is taken as the first column name, so subclasses must list it first.
 */
package com.brivitix.core.entity;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivitix.core.db.CommonDbAdapter;
import com.brivitix.core.db.TableDef;
import com.brivitix.core.db.TableDefInterface;

import java.lang.reflect.Constructor;

public abstract class EntityBase {
    
    /**
     * Throws NullPointerException when getTableDef returns null, as do the other static lookups
     * that call getTableDef.
     */
    public static <T extends EntityBase> String getTableName(Class<T> base) {
        return getTableDef(base).getTableName();
    }
    
    public String getTableName() {
        String className = this.getClass().getName();
        // Keeps the text after the last dot, e.g. "com.brivitix.core.entity.User" gives "User";
        // with no dot, lastIndexOf gives -1 and the whole name is kept.
        String tableName = className.substring(className.lastIndexOf('.') + 1);
        return tableName;
    }

    public static <T extends EntityBase> String[] getColumnNames(Class<T> base) {
        return getTableDef(base).getColumnNames();
    }
    
    public static <T extends EntityBase> String getPrimaryKeyName(Class<T> base) {
        return getTableDef(base).getPrimaryKeyName();
    }
    
    public String getPrimaryKeyName() {
        // An empty column array makes this throw ArrayIndexOutOfBoundsException.
        return getColumnNames()[0];
    }
    
    // Builds the table definition from a fresh instance created via the no-arg constructor
    public static <T extends EntityBase> TableDefInterface getTableDef(Class<T> base) {
        base.getName();
        TableDef def;
        try {
            Constructor<T> cons = base.getConstructor();
            EntityBase inst = cons.newInstance();
            def = new TableDef(inst);
        } catch (Exception e) {
            e.printStackTrace();
            def = null;
        }
        return def;
    }

    public abstract ContentValues getAllValues(boolean excludePrimary);
    public abstract String[] getColumnNames();
    public abstract String getCreateSql();
    public abstract String getDropSql();
    public abstract <T extends EntityBase> T getEntity(CommonDbAdapter dba, Cursor cur);
    
}

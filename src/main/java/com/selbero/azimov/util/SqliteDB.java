package com.selbero.azimov.util;

import android.database.Cursor;

import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The azimov view of an open core database: the queries run through the core SqliteDB it wraps.
 */
public class SqliteDB {

    private final com.pritelor.core.util.SqliteDB mDb;

    /**
     * This is a second handle, opened on demand and released only by close().
     */
    private SQLiteDatabase mSQLiteDatabase;

    public SqliteDB(com.pritelor.core.util.SqliteDB db) {
        mDb = db;
    }

    public com.pritelor.core.util.SqliteDB getCoreDB() {
        return mDb;
    }

    public static boolean tableExists(SqliteDB db, String table) {
        return db.mDb.tableExists(table);
    }

    public static boolean fieldExists(SqliteDB db, String table, String column) {
        // core caches column names in lower case
        return db.mDb.columnExists(table, column.toLowerCase());
    }

    /**
     * A second handle on the same file, for the SQLCipher query builder.
     */
    public synchronized SQLiteDatabase getSQLiteDatabase() {
        // The handle is reopened when it was never opened or was closed. The method is
        // synchronized so two threads cannot open two handles.
        if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
            String key = mDb.getEncryptionKey();
            // The handle is opened read-write on the core database's file, with its key.
            mSQLiteDatabase = SQLiteDatabase.openDatabase(mDb.getPath().getAbsolutePath(), key == null ? "" : key, null,
                    SQLiteDatabase.OPEN_READWRITE);
        }
        return mSQLiteDatabase;
    }

    /**
     * This closes only the second handle; the core database stays open.
     */
    public synchronized void close() {
        if (mSQLiteDatabase != null) {
            mSQLiteDatabase.close();
            mSQLiteDatabase = null;
        }
    }

    public Cursor query(String sql, Object... args) {
        return mDb.query(sql, args);
    }

    public Date get_datetime(String sql) {
        return mDb.getDate(sql);
    }

    public static String string(Cursor cursor, int index, String def) {
        return com.pritelor.core.util.SqliteDB.string(cursor, index, def);
    }
}

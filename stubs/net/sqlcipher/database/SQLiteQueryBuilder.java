/*
 * Stand-in for SQLCipher for Android (net.sqlcipher): hands on to
 * android.database.sqlite.SQLiteQueryBuilder.
 */
package net.sqlcipher.database;

import android.database.Cursor;

/**
 * Queries run on the platform database wrapped by the given SQLiteDatabase.
 */
public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder mBuilder = new android.database.sqlite.SQLiteQueryBuilder();

    public void setTables(String inTables) {
        mBuilder.setTables(inTables);
    }

    public Cursor query(SQLiteDatabase db, String[] projectionIn, String selection, String[] selectionArgs,
                        String groupBy, String having, String sortOrder) {
        return mBuilder.query(db.getDatabase(), projectionIn, selection, selectionArgs, groupBy, having, sortOrder);
    }
}

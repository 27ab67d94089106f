/*
 * Reads one row of a schedule database table, the row whose serial column equals this object's
 * uid, for the getters of a DataObject. The name, picture URL and display type are loaded together
 * by hydrate on the first getter call and kept in fields, with mHydrated guarding against
 * reloading. The subtitle and the typed getColumn reads query the database again on every call. A
 * missing database, table column or row gives null rather than an error.
 */
package com.pritelor.core.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.Nullable;

import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;

/**
 * An object stored in a table of the schedule database, keyed by its serial column, with its user
 * data (favorites, notes...) in the local store.
 */
public class ScheduleDBObject extends DataObject {

    /**
     * These fields are filled by hydrate and stay null until then, or when the row or its column
     * is missing.
     */
    protected String mName;
    protected String mPictureUrl;
    protected String mDetailsDisplayType;

    protected ScheduleDBObject(String uid) {
        super(uid, Model.sharedInstance().getLocalStore());
    }

    @Nullable
    protected SqliteDB getDb() {
        return Model.sharedInstance().getScheduleDb();
    }

    /**
     * @return the column's value in this object's row, null when the column or row is missing
     */
    @Nullable
    protected String getColumn(String column) {
        SqliteDB db = getDb();
        String table = getDbTableName();
        // The column name is put into the SQL text rather than bound, so checking columnExists
        // first makes a table without that column give null instead of running a query on an
        // unknown column.
        return (db == null || !db.columnExists(table, column)) ? null :
                db.getString("SELECT " + column + " FROM " + table + " WHERE serial = ?", mUid);
    }

    protected boolean getColumn(String column, boolean defaultValue) {
        // A missing database, column or row reaches StringUtil as null, which then falls back to
        // the given default.
        return StringUtil.booleanValue(getColumn(column), defaultValue);
    }

    protected int getColumn(String column, int defaultValue) {
        return StringUtil.intValue(getColumn(column), defaultValue);
    }

    /**
     * Loads the name, picture and display type, each when the table has that column.
     */
    @Override
    protected void hydrate() {
        // It is cleared first so that a missing row, or a query that throws, leaves the object
        // invalid.
        mValid = false;
        SqliteDB db = getDb();
        Cursor cursor = null;
        try {
            cursor = db == null ? null : db.query("SELECT * FROM " + getDbTableName() + " WHERE serial = ?", mUid);
            // Only the first row is read, since serial is the lookup key.
            if (cursor != null && cursor.moveToNext()) {
                mName = string(cursor, "name");
                mPictureUrl = StringUtil.validHttpUrlOrKey(string(cursor, "picture_url"));
                mDetailsDisplayType = string(cursor, "details_display_type");
                mValid = true;
            }
        } catch (SQLiteException e) {
            Log.e(this, Log.currentMethodName(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // It is set even when loading failed, so the getters do not query again on each call;
        // hydrate runs once per object unless mHydrated is reset.
        mHydrated = true;
    }

    @Nullable
    private static String string(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column the SELECT * result lacks, so a table without an
        // optional column yields null for it.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : SqliteDB.string(cursor, index, null);
    }

    @Override
    @Nullable
    public String getName() {
        if (!mHydrated) hydrate();
        return mName;
    }

    @Override
    @Nullable
    public String getPictureUrl() {
        if (!mHydrated) hydrate();
        return mPictureUrl;
    }

    @Override
    @Nullable
    public String getSubtitle() {
        // This value is not cached; each call runs its own query.
        return getColumn("subtitle");
    }

    @Override
    @Nullable
    public String getDetailsDisplayType() {
        if (!mHydrated) hydrate();
        return mDetailsDisplayType;
    }

    @Override
    public boolean existsInDb(@Nullable String uid) {
        SqliteDB db = getDb();
        // The query selects serial itself, so any non-null result means the row exists.
        return uid != null && db != null && db.getString("SELECT serial FROM " + getDbTableName() + " WHERE serial = ?", uid) != null;
    }

    @Override
    @Nullable
    public SqliteDB getDataExtensionsDb() {
        return getDb();
    }

    /**
     * Data extension rows name their table by the type code.
     */
    @Override
    @Nullable
    public String getDataExtensionsTableName() {
        return getDbTypeName();
    }
}

/*
 * Base class for objects backed by the database. Each object holds a serial, and its name and
 * picture fields stay unset until a getter calls hydrate, which runs the subclass's do_hydrate
 * once. Subclasses do that with a static RowQuery, which binds the serial, reads the first row
 * into the object and logs failures instead of throwing. Static helpers read single values from
 * the core database and fall back to a default.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.util.Log;

import net.sqlcipher.SQLException;

/**
 * A row of the event database, keyed by its serial and loaded on first use.
 */
public abstract class DataObject {

    private static final String TAG = "DataObject";

    protected int mSerial;

    protected String mName;

    protected String mPicture_url;

    protected String mPicture_big_url;

    private boolean mHydrated;

    public DataObject(int serial) {
        mSerial = serial;
    }

    public int serial() {
        return mSerial;
    }

    public abstract String getTableName();

    /**
     * Loads the row's fields; called once, by hydrate().
     */
    protected abstract void do_hydrate();

    public synchronized void hydrate() {
        if (!mHydrated) {
            // The flag is set before loading. A failed load is therefore not retried, and a getter
            // called from inside do_hydrate returns at once instead of recursing.
            mHydrated = true;
            do_hydrate();
        }
    }

    public String name() {
        hydrate();
        return mName;
    }

    public String picture_url() {
        hydrate();
        return mPicture_url;
    }

    public String picture_big_url() {
        hydrate();
        return mPicture_big_url;
    }

    public boolean isType(String type) {
        return getTableName().equals(type);
    }

    public static Double db_double(String sql, double def) {
        Double value = Database.getDB().getCoreDB().getDouble(sql);
        // A null result yields def.
        return value == null ? def : value;
    }

    public static String db_ascii(String sql, String def) {
        String value = Database.getDB().getCoreDB().getString(sql);
        return value == null ? def : value;
    }

    public static int db_int(String sql, int def) {
        Integer value = Database.getDB().getCoreDB().getInteger(sql);
        return value == null ? def : value;
    }

    /**
     * True also when the table cannot be read.
     */
    public static boolean isTableEmpty(Context context, String tableName) {
        return Database.getDB(context).getCoreDB().getInt("SELECT COUNT(*) FROM " + tableName) == 0;
    }

    /**
     * A query for one row of an object; ?1 is bound to the object's serial.
     */
    public static abstract class RowQuery {

        private final String mSql;

        public RowQuery(String sql) {
            mSql = sql;
        }

        /**
         * Names the query for the log.
         */
        protected abstract String signature(DataObject object);

        protected abstract void onRow(DataObject object, Cursor cursor) throws SQLException;

        public void run(DataObject object) {
            Cursor cursor = null;
            try {
                cursor = Database.getDB().query(mSql, object.serial());
                // Only the first row is read. When there is no row, the object's fields stay as
                // they were.
                if (cursor.moveToFirst()) {
                    onRow(object, cursor);
                }
            } catch (RuntimeException e) {
                // Failures are logged under the query's signature rather than thrown, so the
                // getters then return the fields as they stand.
                Log.e(TAG, signature(object), e);
            } finally {
                // query can throw before the cursor is assigned, which is why the cursor is
                // checked for null here.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}

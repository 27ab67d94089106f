/*
 * Wraps an attendee row. Its name and picture url are filled from the database on first use
 * through DataObject's hydrate.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.util.SqliteDB;

/**
 * An attendee row.
 */
public class Attendee extends DataObject {

    private static final String TABLE_NAME = "attendee";

    public Attendee(int serial) {
        super(serial);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void do_hydrate() {
        HYDRATION_QUERY.run(this);
    }

    /**
     * RowQuery.run binds ?1 to the serial. If no row exists, both fields stay null.
     */
    private static final RowQuery HYDRATION_QUERY = new RowQuery("SELECT name, picture_url FROM " + TABLE_NAME + " WHERE serial = ?1") {
        @Override
        protected String signature(DataObject object) {
            return "hydrate attendee " + object.serial();
        }

        @Override
        protected void onRow(DataObject object, Cursor cursor) {
            object.mName = SqliteDB.string(cursor, 0, null);
            object.mPicture_url = SqliteDB.string(cursor, 1, null);
        }
    };
}

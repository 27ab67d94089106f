package com.selbero.azimov.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.selbero.azimov.model.Database;

/**
 * Loads the rows of a query on the event database in the background.
 */
public class SqlCursorLoader extends CursorLoader {

    private final SqlQuery mQuery;

    public SqlCursorLoader(Context context, SqlQuery query) {
        super(context);
        mQuery = query;
    }

    @Override
    public Cursor loadInBackground() {
        // sql and args are read from the query at each load, so changes to it show on the next
        // reload.
        Cursor cursor = Database.getDB().query(mQuery.getSql(), mQuery.getArgs());
        // fills the cursor window here, off the main thread
        cursor.getCount();
        return cursor;
    }
}

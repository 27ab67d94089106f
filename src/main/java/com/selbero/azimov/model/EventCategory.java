package com.selbero.azimov.model;

import android.content.Context;

public class EventCategory {

    private static final String TABLE_NAME = "event_category";

    /**
     * True when the database has no event categories.
     */
    public static boolean isEmpty(Context context) {
        // Also true when the table cannot be read, as isTableEmpty decides.
        return DataObject.isTableEmpty(context, TABLE_NAME);
    }
}

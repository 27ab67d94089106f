package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.SqliteDB;

public class MapRegion {

    /**
     * Deep maps join venues to geo_mapping through venue.original_serial.
     */
    public static boolean areDeepMapColumnsPresent(Context context) {
        // A database without that column gives false.
        return SqliteDB.fieldExists(Database.getDB(context), "venue", "original_serial");
    }
}

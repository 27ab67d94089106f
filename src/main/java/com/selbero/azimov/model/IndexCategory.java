package com.selbero.azimov.model;

import com.selbero.azimov.util.SqliteDB;

public class IndexCategory {

    private static final String TABLE_NAME = "event_type_category";

    /**
     * True when the database has index categories.
     */
    public static boolean hasCategory() {
        // The table check comes first, so a database without the table gives false without
        // querying it.
        return SqliteDB.tableExists(Database.getDB(), TABLE_NAME) && DataObject.db_int("SELECT COUNT(*) FROM " + TABLE_NAME, 0) > 0;
    }
}

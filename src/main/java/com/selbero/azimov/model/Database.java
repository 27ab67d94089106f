package com.selbero.azimov.model;

import android.content.Context;

import com.pritelor.core.model.EventbaseDB;
import com.selbero.azimov.util.SqliteDB;

import java.io.File;

/**
 * The event database of the current pid, as opened by the core model.
 */
public class Database {

    private static SqliteDB sDB;

    public static SqliteDB getDB(Context context) {
        // The context is not used; all callers share one database.
        return getDB();
    }

    /**
     * Wraps the core model's schedule database; a new wrapper follows when the core opens another.
     */
    public static synchronized SqliteDB getDB() {
        com.pritelor.core.util.SqliteDB db = com.pritelor.core.model.Model.sharedInstance().getScheduleDb();
        if (sDB == null || sDB.getCoreDB() != db) {
            // The old wrapper is closed before the new one is made, so only one is open at a time.
            if (sDB != null) {
                sDB.close();
            }
            sDB = db == null ? null : new SqliteDB(db);
        }
        return sDB;
    }

    /**
     * Where a downloaded database is written before it replaces the live one.
     */
    public static String getTempDbPath(Context context) {
        File folder = EventbaseDB.folderForTypeAndPid(context, EventbaseDB.Type.SCHEDULE, Model.getPid());
        // Inside the schedule folder of the current pid, e.g. <schedule folder>/download.tmp.
        return new File(folder, "download.tmp").getAbsolutePath();
    }
}

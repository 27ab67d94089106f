package com.selbero.azimov;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.pritelor.core.model.EventbaseDB;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Prefs;
import com.pritelor.core.util.SqliteDB;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** An event database made from the schema as the pid's live one; after the test the one before comes back. */
public class EventDb extends ExternalResource {
    /**
     * This is static so that every create, across tests, gets a new revision and with it a new
     * file path.
     */
    private static int sRevision = 2000;

    private int mBefore;

    private static String pid() {
        return Model.sharedInstance().getSelectedPid();
    }

    @Override
    protected void before() {
        // The pid's revision is kept so after() can point the app back at the database from
        // before.
        mBefore = Prefs.sharedInstance().getPidRevision(EventbaseDB.Type.SCHEDULE, pid());
    }

    @Override
    protected void after() {
        Prefs.sharedInstance().setPidRevision(EventbaseDB.Type.SCHEDULE, pid(), mBefore);
    }

    /** The new database as the app opens it; each pair of arguments replaces a text of the schema. */
    public SqliteDB create(String... schemaEdits) throws Exception {
        Context context = Model.sharedInstance().getContext();
        int revision = ++sRevision;
        File file = EventbaseDB.pathForTypePidAndRevision(context, EventbaseDB.Type.SCHEDULE, pid(), revision);
        // The path is relative, so tests must run from the module directory.
        String schema = new String(Files.readAllBytes(Paths.get("src/main/assets/schema.sql")), "UTF-8");
        // Every occurrence is replaced, literally. An odd number of arguments makes the last one
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < schemaEdits.length; i += 2) schema = schema.replace(schemaEdits[i], schemaEdits[i + 1]);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Statements are split on every ";", so the schema must not hold one inside a literal or a
        // trigger body.
        for (String sql : schema.split(";")) {
            if (!sql.trim().isEmpty()) db.execSQL(sql);
        }
        db.close();
        // This is set only after the file is complete, so the database returned next is the
        // finished one.
        Prefs.sharedInstance().setPidRevision(EventbaseDB.Type.SCHEDULE, pid(), revision);
        return Model.sharedInstance().getScheduleDb();
    }
}

package com.pritelor.core.model;

import android.support.annotation.Nullable;

import java.io.File;

/**
 * The user's data for one pid (favorites, notes, ratings, filters, feedback, permissions,
 * matches), kept unencrypted in <pid>_local.sqlite.
 */
public class LocalStore extends Store {

    LocalStore(File path, @Nullable String pid) {
        super(Type.LOCAL, path, null, pid);
    }

    /**
     * Creates the favorite tables of the schedule types; every other table is created on first use
     * by dynamicTable.
     */
    @Override
    protected void migrate() {
        // Runs while the store opens; helpers made here get this store because Model sets its
        // field before calling open.
        for (DataObject helper : new DataObject[] { Schedule.helper(), Venue.helper(), Index.helper() }) {
            dynamicTable(helper, TableType.FAVORITE);
        }
    }
}

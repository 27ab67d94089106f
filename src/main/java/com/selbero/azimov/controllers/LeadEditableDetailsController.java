package com.selbero.azimov.controllers;

import com.selbero.azimov.interfaces.DetailsView;

/**
 * A lead's values in edit texts; saving replaces them in the local store.
 */
public class LeadEditableDetailsController extends LeadDetailsController {

    public LeadEditableDetailsController(DetailsView view) {
        super(view);
    }

    @Override
    protected boolean isEditable() {
        return true;
    }

    @Override
    protected void save(String key, String value) {
        // REPLACE inserts the row, first deleting any row it would clash with on a unique
        // constraint.
        getStore().execute("REPLACE INTO " + getLeadTable() + " (uid, key, value) VALUES (?, ?, ?)", mNav.getSerial(), key, value);
    }
}

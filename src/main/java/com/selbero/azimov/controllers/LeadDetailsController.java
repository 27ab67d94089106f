package com.selbero.azimov.controllers;

import android.database.Cursor;

import com.pritelor.core.model.Model;
import com.pritelor.core.model.Store;
import com.selbero.azimov.interfaces.DetailsView;

/**
 * The details of a lead: the attendee whose serial the Nav holds, with the values kept for the
 * lead in the local store.
 */
public class LeadDetailsController extends DetailsControllerImpl {

    public LeadDetailsController(DetailsView view) {
        super(view);
    }

    protected static Store getStore() {
        return Model.sharedInstance().getLocalStore();
    }

    protected static String getLeadTable() {
        // The table name comes from the store; it is put into the SQL text because names can't be
        // bound as parameters.
        return getStore().dynamicTable(null, Store.TableType.LEAD_DATA_EXTENSIONS);
    }

    @Override
    protected String[] getExtensionKeys() {
        // No GROUP BY, so each row of the serial gives a section, in row order.
        return getStore().getStrings("SELECT key FROM " + getLeadTable() + " WHERE uid = ? ORDER BY rowid", mNav.getSerial());
    }

    @Override
    protected Cursor queryValues(String key) {
        // Column 0 is the key, so the section title is the key itself; column 1 is the value.
        return getStore().query("SELECT key, value FROM " + getLeadTable() + " WHERE uid = ? AND key = ?", mNav.getSerial(), key);
    }
}

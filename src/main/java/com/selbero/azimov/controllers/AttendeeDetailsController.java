package com.selbero.azimov.controllers;

import com.selbero.azimov.interfaces.DetailsView;
import com.selbero.azimov.model.Database;

/**
 * The details of an attendee: its row has no data extensions, so the details are the header with
 * the attendee's name, subtitle and picture.
 */
public class AttendeeDetailsController extends DetailsControllerImpl {

    public AttendeeDetailsController(DetailsView view) {
        super(view);
    }

    @Override
    protected String[] getExtensionKeys() {
        // No keys, so no extension sections or loaders are made; only the header shows.
        return new String[0];
    }

    @Override
    protected String getSubtitle() {
        // Needs mDataObject to be set, since the attendee row is found by its serial.
        return Database.getDB().getCoreDB().getString("SELECT subtitle FROM attendee WHERE serial = ?", mDataObject.serial());
    }
}

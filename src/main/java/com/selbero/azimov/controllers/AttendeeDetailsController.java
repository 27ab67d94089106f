package com.selbero.azimov.controllers;

import com.selbero.azimov.interfaces.DetailsView;

/**
 * The details of an attendee: its row has no data extensions, so the details are the header with
 * the attendee's name and picture.
 */
public class AttendeeDetailsController extends DetailsControllerImpl {

    public AttendeeDetailsController(DetailsView view) {
        super(view);
    }

    @Override
    protected String[] getExtensionKeys() {
        return new String[0];
    }
}

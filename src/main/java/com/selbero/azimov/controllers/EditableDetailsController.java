package com.selbero.azimov.controllers;

import com.selbero.azimov.interfaces.DetailsView;

/**
 * The details of the Nav's object with its data extension values in edit texts; saving hands each
 * value to the object.
 */
public class EditableDetailsController extends DetailsControllerImpl {

    public EditableDetailsController(DetailsView view) {
        super(view);
    }

    @Override
    protected boolean isEditable() {
        return true;
    }

    @Override
    protected void save(String key, String value) {
        // mItem is non-null here, because sections exist only when mItem had a data extension
        // table. Gets the section's whole text.
        mItem.updateDataExtensionValue(key, value);
    }
}

package com.selbero.azimov.interfaces;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import org.json.JSONObject;

/**
 * One block of a details screen. Its id is the id of the loader that fills it.
 */
public interface DetailsSection {

    int getId();

    CharSequence getTitle();

    View createView();

    JSONObject getStyleOptions();

    /**
     * The loader callbacks for the loader whose id is this section's getId.
     */
    Loader<Cursor> onCreateLoader(int id, Bundle args);

    void onLoadFinished(Loader<Cursor> loader, Cursor cursor);
}

/*
 * Builds a share menu for one data object, and only when that object has a non-empty name. The
 * name goes into a plain-text ACTION_SEND intent as both subject and body. That intent is handed
 * to the share action provider of the inflated menu item, so the menu only shows up after
 * createMenu is called with a named object.
 */
package com.selbero.azimov.controllers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;

import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.ShareController;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.AzimovShareActionProvider;

/**
 * The share menu of a details screen: shares the object's name as plain text.
 */
public class ShareControllerImpl implements ShareController {

    private final DataObject mDataObject;

    public ShareControllerImpl(DataObject dataObject, Activity activity) {
        mDataObject = dataObject;
    }

    /**
     * Adds nothing for an object without a name.
     */
    @Override
    public void createMenu(Menu menu, MenuInflater inflater) {
        // A null data object is treated the same as an object with no name, so no menu is
        // inflated.
        String name = mDataObject == null ? null : mDataObject.name();
        if (!TextUtils.isEmpty(name)) {
            inflater.inflate(R.menu.share_menu, menu);
            // The cast only works if the share_menu item declares an AzimovShareActionProvider;
            // any other provider type throws ClassCastException here.
            AzimovShareActionProvider provider = (AzimovShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, name);
            sendIntent.putExtra(Intent.EXTRA_TEXT, name);
            sendIntent.setType("text/plain");
            provider.setShareIntent(sendIntent);
        }
    }
}

/*
 * Shows the Nav's title centred in a TextView built in code. It is the whole view of the screens
 * that extend it without overriding anything.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A plain screen that shows its Nav's title.
 */
public class Title_F extends AzimovFragmentImpl {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        final TextView titleTV = new TextView( getActivity() );
        titleTV.setGravity( Gravity.CENTER );
        // The title is read from the Nav in the arguments each time the view is created.
        titleTV.setText( getTitle() );
        return titleTV;
    }
}

/*
 * A list adapter with a single centered, padded, non-clickable message row, toggled by show() and
 * hide(). Each of them notifies the list so that it asks getCount again.
 */
package com.selbero.azimov.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.azimov.util.Util;

/**
 * One row holding a message while shown, no row while hidden.
 */
public class EmptyViewAdapter extends BaseAdapter {

    private final String mMessage;

    /**
     * Starts shown, so the message appears until hide() is called.
     */
    private boolean mShown = true;

    public EmptyViewAdapter( String message ) {
        mMessage = message;
    }

    public void show() {
        mShown = true;
        notifyDataSetChanged();
    }

    public void hide() {
        mShown = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mShown ? 1 : 0;
    }

    @Override
    public Object getItem( int position ) {
        return mMessage;
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public boolean isEnabled( int position ) {
        // The row is disabled, so it can't be clicked or selected.
        return false;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        // A fresh TextView is built on each call and convertView is ignored, which costs little
        // with at most one row.
        final TextView messageTV = new TextView( parent.getContext() );
        messageTV.setGravity( Gravity.CENTER );
        final int padding = Util.dpToPixel( 24 );
        messageTV.setPadding( padding, padding, padding, padding );
        messageTV.setText( mMessage );
        return messageTV;
    }
}

package com.selbero.azimov.view.emptyview;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.selbero.azimov.R;

/**
 * Holds the empty message and shows it whenever this view is visible, e.g. when a list made it
 * its empty view and has no rows.
 */
public class EmptyView extends FrameLayout {

    public EmptyView( Context context ) {
        super( context );
    }

    /**
     * Index first, unlike FrameLayout's addView(View, int); the message is updated once the child
     * is in.
     */
    public void addView( int index, View child ) {
        super.addView( child, index );
        showMessage();
    }

    @Override
    public void setVisibility( int visibility ) {
        // Runs on every visibility change, so the message always takes this view's visibility,
        // GONE included.
        super.setVisibility( visibility );
        showMessage();
    }

    private void showMessage() {
        // Searches the whole subtree; nothing happens until a child with this id has been added.
        final View message = findViewById( R.id.empty_message );
        if ( message != null ) {
            message.setVisibility( getVisibility() );
        }
    }
}

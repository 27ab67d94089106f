/*
 * Base for cursor adapters. newView inflates the layout the subclass picks for each row and
 * attaches the optional shared click listener, and subclasses bind data in bindView. The image
 * helpers record each image view they fill, so that clearImageViews() can drop images and
 * backgrounds from all of them at once.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.ImageUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Cursor rows inflated from the subclass layout. The image views it fills are kept so that
 * {@link #clearImageViews()} can release their images.
 */
public abstract class RowAdapter extends CursorAdapter {

    private final View.OnClickListener mExpandClickListener;

    /**
     * A set, so a reused view filled many times is held once; views stay in it until
     * clearImageViews().
     */
    private final Set<ImageView> mImageViews = new HashSet<ImageView>();

    /**
     * @param expandClickListener set on each row, whose tags tell the listener which row it is; may be null
     */
    public RowAdapter( Context context, Cursor cursor, View.OnClickListener expandClickListener ) {
        // Flags 0: the cursor is neither auto-requeried nor watched by a content observer.
        super( context, cursor, 0 );
        mExpandClickListener = expandClickListener;
    }

    protected abstract int getLayoutResId( Cursor cursor );

    @Override
    public View newView( Context context, Cursor cursor, ViewGroup parent ) {
        // attachToRoot is false because the list adds the row itself, and passing parent still
        // lets the XML layout params apply.
        final View view = LayoutInflater.from( context ).inflate( getLayoutResId( cursor ), parent, false );
        if ( mExpandClickListener != null ) {
            view.setOnClickListener( mExpandClickListener );
        }
        return view;
    }

    /**
     * Binds nothing; subclasses call super first and then fill the view.
     */
    @Override
    public void bindView( View view, Context context, Cursor cursor ) {
    }

    protected void populateBackgroundView( ImageView imageView, Drawable drawable ) {
        Reflect.setViewBackgroundDrawable( imageView, drawable );
        mImageViews.add( imageView );
    }

    protected void populateImageView( ImageView imageView, String url ) {
        ImageUtil.PopulateImageView.with( imageView.getContext(), imageView, url ).run();
        mImageViews.add( imageView );
    }

    public void clearImageViews() {
        for ( ImageView imageView : mImageViews ) {
            // Clears both the image and the background, since a view may have been filled through
            // either helper.
            imageView.setImageDrawable( null );
            Reflect.setViewBackgroundDrawable( imageView, null );
        }
        mImageViews.clear();
    }
}

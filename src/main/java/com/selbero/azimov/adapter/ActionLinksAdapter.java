/*
 * Binds cursor rows of action links to row_action_link views. Each row shows its title, a
 * thumbnail only when images are not hidden and the row has a picture URL, and a click handler. A
 * click notifies the listener, logs an analytics event and posts a Nav built from the link URL
 * through ReplaceInfoUtil.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Analytics;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * The action links of one section: a title and an optional picture per link; a tap opens the
 * link.
 */
public class ActionLinksAdapter extends RowAdapter {

    private final String mGAPageUri;

    private final boolean mHideCellImage;

    private final ActionLinks_Fragment.OnRowSelectedListener mListener;

    private ActionLinksAdapter( Context context, Cursor cursor, String gaPageUri, boolean hideCellImage, ActionLinks_Fragment.OnRowSelectedListener listener ) {
        // No expand listener is passed, so rows get their click handler only from bindView.
        super( context, cursor, null );
        mGAPageUri = gaPageUri;
        mHideCellImage = hideCellImage;
        mListener = listener;
    }

    public static ActionLinksAdapter newInstance( Fragment fragment, Cursor cursor, String gaPageUri, int navIndex, boolean hideCellImage,
                                                  ActionLinks_Fragment.OnRowSelectedListener listener ) {
        // The adapter takes the fragment's current activity as its context.
        return new ActionLinksAdapter( fragment.getActivity(), cursor, gaPageUri, hideCellImage, listener );
    }

    @Override
    protected int getLayoutResId( Cursor cursor ) {
        return R.layout.row_action_link;
    }

    @Override
    public void bindView( View view, Context context, Cursor cursor ) {
        super.bindView( view, context, cursor );
        // getColumnIndexOrThrow makes a cursor lacking any of these three columns fail here rather
        // than bind missing values.
        final String title = cursor.getString( cursor.getColumnIndexOrThrow( "title" ) );
        final String pictureUrl = cursor.getString( cursor.getColumnIndexOrThrow( "picture_url" ) );
        final String link = cursor.getString( cursor.getColumnIndexOrThrow( "link_url" ) );

        ( ( TextView ) view.findViewById( R.id.title ) ).setText( title );
        final ImageView thumbnailIV = ( ImageView ) view.findViewById( R.id.thumbnail );
        // Visibility is set both ways because views are reused, so a row that last showed a
        // picture is hidden when the new row has none.
        if ( mHideCellImage || TextUtils.isEmpty( pictureUrl ) ) {
            thumbnailIV.setVisibility( View.GONE );
        } else {
            thumbnailIV.setVisibility( View.VISIBLE );
            populateImageView( thumbnailIV, pictureUrl );
        }

        // Each bind sets a new listener over the previous one, so a reused view opens its current
        // row's link; title and link are captured as final locals.
        view.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                mListener.onRowSelected( v );
                final Nav nav = new Nav( link );
                // The analytics page is the adapter's page URI, or the Nav's path when that URI is
                // null or empty.
                Analytics.getInstance().trackEvent( TextUtils.isEmpty( mGAPageUri ) ? nav.getPath() : mGAPageUri, "Action Link", title );
                ReplaceInfoUtil.post( nav );
            }
        } );
    }
}

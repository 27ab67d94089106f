/*
 * Binds direct-message inbox rows into the platform's two-line list item: the name goes on the
 * first line, in bold when the unread column is above zero, and the message body goes on the
 * second.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.model.userData.DirectMessages;

/**
 * Inbox rows: the other attendee, in bold while the conversation has unread messages, and the
 * last message.
 */
public class DirectMessageInboxAdapter extends RowAdapter {

    public DirectMessageInboxAdapter( Fragment fragment ) {
        // Starts without a cursor and without an expand listener; rows appear only after a cursor
        // is supplied to the adapter.
        super( fragment.getActivity(), null, null );
    }

    @Override
    protected int getLayoutResId( Cursor cursor ) {
        return android.R.layout.simple_list_item_2;
    }

    @Override
    public void bindView( View view, Context context, Cursor cursor ) {
        super.bindView( view, context, cursor );
        TextView nameTV = ( TextView ) view.findViewById( android.R.id.text1 );
        nameTV.setText( cursor.getString( DirectMessages.COLUMN_NAME ) );
        // The typeface is set both ways because views are reused, so an unread count of 0 clears
        // bold left over from an earlier row.
        nameTV.setTypeface( null, cursor.getInt( DirectMessages.COLUMN_UNREAD ) > 0 ? Typeface.BOLD : Typeface.NORMAL );
        ( ( TextView ) view.findViewById( android.R.id.text2 ) ).setText( cursor.getString( DirectMessages.COLUMN_BODY ) );
    }
}

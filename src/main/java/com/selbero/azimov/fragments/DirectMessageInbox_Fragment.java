/*
 * Shows the direct message inbox as a merged list: conversation rows from a cursor adapter,
 * followed by an empty-state row. Loader 0 queries the inbox, and any bus event about a read
 * conversation or newly synced messages restarts it; with a connection, setup also asks for a
 * message sync. The bus is registered between onResume and onPause.
 */
package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import com.commonsware.cwac.merge.MergeAdapter;
import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.adapter.DirectMessageInboxAdapter;
import com.selbero.azimov.adapter.EmptyViewAdapter;
import com.selbero.azimov.model.userData.DirectMessages;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.util.NetworkUtil;

public class DirectMessageInbox_Fragment extends AzimovList_F {

    private DirectMessageInboxAdapter mDirectMessageAdapter;
    private EmptyViewAdapter mEmptyViewAdapter;

    /**
     * Restarting the loader re-queries the inbox, so rows refresh after a conversation is read.
     */
    @Subscribe
    public void onDirectMessageThreadRead(AttendeeMessagingApi.OnDirectMessageConversationRead directMessageConversationRead) {
        launchLoader();
    }

    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.OnNewDirectMessagesSynced newDirectMessagesSynced) {
        launchLoader();
    }

    @Override
    protected boolean registerBusProviderOnResumeOnPause() {
        return true;
    }

    @Override
    protected void initDataset() {

        // The attendee database is attached before the first loader is started.
        AttendeeApi.getInstance().attachDB(getActivity(), false);

        MergeAdapter mainAdapter = new MergeAdapter();

        // there are various adapters for various purposes.
        mDirectMessageAdapter = new DirectMessageInboxAdapter(this);
        mainAdapter.addAdapter(mDirectMessageAdapter);

        mEmptyViewAdapter = new EmptyViewAdapter(getString(R.string.attendee_direct_message_empty));
        // The empty-state row starts hidden; toggleEmptyView decides after each load.
        mEmptyViewAdapter.hide();
        mainAdapter.addAdapter(mEmptyViewAdapter);

        // set the list adapter
        setListAdapter(mainAdapter);

        // hide the list until the data is loaded
        setListShown(false);

        // launch a loader to get all the data
        launchLoader();

        // attempt to sync any messages we might have missed
        if (NetworkUtil.isInternetConnected(getApplicationContext())) {
            // Attempted only with a connection; when the sync finishes, the
            // OnNewDirectMessagesSynced event reloads the list.
            AttendeeMessagingApi.getInstance().syncDirectMessages(getApplicationContext());
        }

    }

    private void launchLoader() {
        // restartLoader drops any running loader 0 and its results, so every call queries again; 0
        // is the only loader id used here.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        return DirectMessages.getDirectMessagesInbox(getApplicationContext());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // swap in the new cursor
        mDirectMessageAdapter.swapCursor(cursor);
        // A null or empty cursor shows the empty message; a cursor with one or more rows hides it.
        toggleEmptyView(cursor);

        // show the list
        setListShown(true);

        // call the parent
        super.onLoadFinished(cursorLoader, cursor);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // the loader closes its cursor, so the adapter lets go of it
        mDirectMessageAdapter.swapCursor(null);
    }

    private void toggleEmptyView(Cursor cursor) {

        if (cursor != null && cursor.getCount() > 0) {
            if (mEmptyViewAdapter != null) {
                mEmptyViewAdapter.hide();
            }
        } else {
            if (mEmptyViewAdapter != null) {
                mEmptyViewAdapter.show();
            }
        }
    }

}

/*
 * Base list fragment that sets itself up in onActivityCreated, in this order: initListView,
 * onFragmentCreated, then initDataset. After those steps it tracks one page view, but only when a
 * subclass has set mGAPageUri and mGATrackPage. It acts as its own loader callback: no loader is
 * created by default, and every finished load restores the list scroll state saved in
 * onDestroyView. Navigation data is read from a Uri stored under the "navigation" argument.
 * Event-bus registration can be paired with onResume and onPause by overriding one hook.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.RowAdapter;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.AnalyticsUtils;
import com.selbero.azimov.util.ViewUtil;

/**
 * Base fragment with some functions
 */
public abstract class AzimovList_F extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AzimovFragment {
    /**
     * Stays null until the first onDestroyView; after that it lets a recreated view return to its
     * old scroll position.
     */
    private Parcelable mListViewState;
    protected static final int LOADER_ADAPTER = 0;

    @Deprecated
    protected Cursor mCursor;

    protected String mGAPageUri;
    protected boolean mGATrackPage = false;

    @Override
    public Nav getNav() {
        return this.getNavFromArgs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same hook guards both register and unregister, so it should give the same answer in
        // onResume and onPause to keep them paired.
        if ( registerBusProviderOnResumeOnPause() ) {
            BusProvider.getInstance().register( this );
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing here ever resets this flag, so it stays true after the first pause. Subclasses
        // such as ActionLinks_Fragment check it in onResume to tell a return from the first start.
        hasPaused = true;
        if ( registerBusProviderOnResumeOnPause() ) {
            BusProvider.getInstance().unregister( this );
        }
    }

    /**
     * Defaults to false, so no bus registration happens unless a subclass overrides this.
     */
    protected boolean registerBusProviderOnResumeOnPause() {
        return false;
    }

    protected boolean hasPaused = false;

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
        // The list is styled first and the subclass hook runs before the data is built. This lets
        // initDataset rely on both, and any mGAPageUri set during these steps decides the tracking
        // below.
        this.initListView();
        this.onFragmentCreated( savedInstanceState );
        this.initDataset();

        // Both conditions are required, and mGATrackPage starts false, so pages are not tracked by
        // default.
        if ( !TextUtils.isEmpty( this.mGAPageUri ) && this.mGATrackPage ) {
            AnalyticsUtils.getInstance().trackPageView( this.mGAPageUri );
        }
    }

    @Nullable
    public Nav getNavFromArgs() {
        Nav nav = null;
        final Bundle args = this.getArguments();
        if ( args != null ) {
            final Uri uri = args.getParcelable( "navigation" );
            if ( uri != null ) {
                nav = new Nav( uri );
            }
        }
        return nav;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        initView();
    }

    /**
     * Fragment specific actions here.
     *
     * @param savedInstanceState the args
     */
    public void onFragmentCreated( Bundle savedInstanceState ) {
    }

    /**
     * Initializes the analytics tracker
     */
    protected void initGA() {
    }

    /**
     * @see AnalyticsUtils#trackEvent(String, String, String, int)
     */
    protected void GATrackEvent( String category, String action, int count ) {
        // Events are dropped while no page Uri is set.
        if ( !TextUtils.isEmpty( this.mGAPageUri ) ) {
            AnalyticsUtils.getInstance().trackEvent( this.mGAPageUri, category, action, count );
        }
    }

    protected void initListView() {
        ViewUtil.applyListStyle( getActivity(), this.getListView(), true );
    }


    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    protected void initView() {
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        // Requires a "navigation" Uri argument, because getNavFromArgs returns null without one.
        final Nav nav = getNavFromArgs();
        return nav.getTitle();
    }

    @Override
    public Context getApplicationContext() {
        // When the fragment is not attached to an activity, the Controller's application context
        // is used instead.
        return this.getActivity() != null ? this.getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }


    @Override
    public Loader<Cursor> onCreateLoader( int id, Bundle bundle ) {
        // Subclasses that start loaders must override this, as ActionLinks_Fragment does.
        return null;
    }


    @Override
    public void onLoadFinished( Loader<Cursor> cursorLoader, Cursor cursor ) {
        // The adapter's rows change on each load, so the saved position is applied again after
        // every load.
        restoreListViewState();
    }

    protected void restoreListViewState() {
        // Restore the position of the list after updating the adapter if any
        if ( mListViewState != null && getView() != null && getListView() != null ) {
            getListView().onRestoreInstanceState( mListViewState );
        }
    }

    @Override
    public void onLoaderReset( Loader<Cursor> cursorLoader ) {
    }


    @Override
    public void onDestroyView() {
        // The scroll state is saved before the adapter is removed, because removing it would reset
        // the list.
        mListViewState = getListView().onSaveInstanceState();
        ListAdapter adapter = getListAdapter();
        if (adapter instanceof MergeAdapter) {
            MergeAdapter mergeAdapter = (MergeAdapter)adapter;
            // getAdapter(i) takes an item position, so this loop walks rows until it reaches the
            // first one owned by a RowAdapter. Only that adapter's image views are cleared.
            for (int i = 0; i < mergeAdapter.getCount(); i++) {
                ListAdapter inner = mergeAdapter.getAdapter(i);
                if (inner instanceof RowAdapter) {
                    RowAdapter rowAdapter = (RowAdapter)inner;
                    rowAdapter.clearImageViews();
                    break;
                }
            }
        }
        // Detaches the adapter before super.onDestroyView so the list stops referencing it.
        setListAdapter(null);
        super.onDestroyView();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /** Initialize the dataset. Called at {@link #onActivityCreated(android.os.Bundle)} */
    protected abstract void initDataset();
}

package com.selbero.azimov.fragments;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.Settings;
import com.selbero.azimov.adapter.ActionLinksAdapter;
import com.selbero.azimov.model.ActionLink;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.PushServiceAdapter;
import com.selbero.azimov.util.NavUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

public class ActionLinks_Fragment extends ListWithAdBanners_F {

    public static final String EXTRA_NAVIGATION_REF = "com.selbero.azimov.fragments.ActionLinks_F.EXTRA_NAVIGATION_REF";
    public static final String EXTRA_PARENT_REF = "com.selbero.azimov.fragments.ActionLinks_F.EXTRA_PARENT_REF";
    public static final String EXTRA_IS_FULLSCREEN = "com.selbero.azimov.fragments.ActionLinks_F.EXTRA_IS_FULLSCREEN";

    protected static final String TAG = "ActionLinks_F";
    @SuppressWarnings("unchecked")
    protected ArrayList<ActionLinksAdapter> mAdapters = new ArrayList();
    public interface OnRowSelectedListener {
        void onRowSelected(final View view);
    }
    protected int mNavIndex;// index passed to the links adapters
    private boolean mLockScreen;


    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
    }
    
    @Override
    protected void initDataset() {
        super.initDataset();
        // The adapters and loaders of an earlier dataset give way to the new ones, so the ids
        // start at 0 again.
        for ( int i = 0; i < this.mAdapters.size(); i++ ) {
            this.getLoaderManager().destroyLoader( i );
        }
        this.mAdapters.clear();
        initGA();

        // nav is dereferenced without a check, so this fragment needs a "navigation" Uri in its
        // arguments.
        final Nav nav = NavUtil.getNavFromArgs( getArguments() );

        final String navigationRef = nav.getParentRef();
        final String navigationPageRef = "" + nav.getNavigationPageRef();

        boolean hideCellImage = nav.getHideCellImage();

        // Check if sections are present
        final Cursor sections = ActionLink.getSectionsCursor( getApplicationContext(), navigationRef, navigationPageRef );
        // Sections are read with column 0 as the section ref and column 1 as its title.
        final int sectionCount = sections.getCount();

        // Action links
        if ( sectionCount > 0 ) {
            while ( sections.moveToNext() ) {
                final String sectionRef = sections.getString( 0 );

                // Add the header only if the name is provided!
                final String sectionTitle = sections.getString( 1 );
                // Section "0" never gets a header, and neither does a section with an empty title;
                // its links are still added below.
                if ( sectionRef.equals( "0" ) == false && !TextUtils.isEmpty( sectionTitle ) ) {
                    final View sectionHeader = ViewUtil.MakeSectionHeaderItem.with( getApplicationContext(), sectionTitle )//
                                                                    .prefix( "action_links_" )//
                                                                    .suffix( navigationPageRef.equals( "0" ) ? "" : "_" + navigationPageRef ).getView();
                    this.mMergeAdapter.addView( sectionHeader );
                }

                addLinks( this.mMergeAdapter, navigationRef, navigationPageRef, hideCellImage, sectionRef );
            }
        }
        // No section found, add them all as flat content
        else {
            // With no sections, every link is loaded under section ref "0".
            addLinks( this.mMergeAdapter, navigationRef, navigationPageRef, hideCellImage, "0" );
        }
        sections.close();// Close the cursor

        this.getListView().setAdapter( this.mMergeAdapter );
        this.getListView().setDivider( null );

        // Custom background
        final String bgDrawableKey = "action_links_background" + ( navigationPageRef.equals( "0" ) ? "" : "_" + navigationPageRef );
        final Drawable background = Theme.DrawableBuilder.with( getApplicationContext() ).name( bgDrawableKey ).build();
        final boolean hasCustomBackground = background != null;

        // If a custom background is specified, apply it
        // Else apply the system one
        if ( hasCustomBackground ) {
            Reflect.setViewBackgroundDrawable(getListView(), background);
        }
        // The system background is applied only when no custom drawable was found, so it does not
        // cover the custom one.
        ViewUtil.applyListStyle( getActivity(), this.getListView(), hasCustomBackground == false );

        this.setListShown( true );
    }

    @Override
    protected void initListView() {
        // The list style is applied in initDataset
    }

    @Override
    public void onStart() {
        super.onStart();
        if ( this.isLocked() ) {
            if ( getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
                // mLockScreen records that this fragment forced portrait itself.
                this.mLockScreen = true;
                this.getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            }
        }
    }

    private Boolean isLocked() {
        return Settings.getBoolean( "CONIFG_lock_action_link_portrait", false );
    }

    @Override
    public void onStop() {
        super.onStop();
        if ( this.isLocked() ) {
            if ( getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
                // Orientation is released to SENSOR only when this fragment forced portrait in
                // onStart, that is when mLockScreen is true; portrait requested by others stays.
                if ( mLockScreen ) {
                    this.mLockScreen = false;
                    this.getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR );
                }
            }
        }
    }

    /**
     * Each call adds one adapter to the merge adapter and starts one loader whose id is that
     * adapter's index in mAdapters.
     */
    protected void addLinks(  MergeAdapter mergeAdapter, String navigationRef, String navigationPageRef, boolean hideCellImage, String sectionRef ) {

        // Create adapter for the links - pass to the merge adapter
        final ActionLinksAdapter actionLinksAdapter = ActionLinksAdapter.newInstance( this, //
                null, mGAPageUri, mNavIndex, hideCellImage, new OnRowSelectedListener() {
                    @Override
                    public void onRowSelected( View view ) {
                        // set up the choice mode on the list
                        ActionLinks_Fragment.this.getListView().setChoiceMode( AbsListView.CHOICE_MODE_SINGLE );
                        ActionLinks_Fragment.this.getListView().setItemChecked( ActionLinks_Fragment.this.getListView().getPositionForView( view ), true );
                    }
                } );
        mergeAdapter.addAdapter( actionLinksAdapter );
        final int adapterId = this.mAdapters.size();
        this.mAdapters.add( adapterId, actionLinksAdapter );

        // Create a loader for the content
        final Bundle args = new Bundle();
        args.putString( "sectionRef", sectionRef );
        args.putString( "parentRef", navigationRef );
        args.putString( "navigationPageRef", navigationPageRef );
        // restartLoader is used rather than initLoader so that calling initDataset again reloads
        // each id with the new arguments.
        this.getLoaderManager().restartLoader( adapterId, args, this );
    }

    @Override
    public Loader<Cursor> onCreateLoader( int id, Bundle bundle ) {

        // Parse the arguments
        final String sectionRef = bundle.getString( "sectionRef" );
        final String parentRef = bundle.getString( "parentRef" );
        final String navigationPageRef = bundle.getString( "navigationPageRef" );

        return ActionLink.getLinksCursorLoader( getApplicationContext(), sectionRef, parentRef, navigationPageRef );
    }

    @Override
    public void onLoadFinished( Loader<Cursor> cursorLoader, Cursor cursor ) {
        // The loader id picks the adapter it feeds; this depends on the id-to-index rule set in
        // addLinks.
        final ActionLinksAdapter adapter = this.mAdapters.get( cursorLoader.getId() );
        adapter.swapCursor( cursor );
        super.onLoadFinished( cursorLoader, cursor );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );
    }// end onActivityCreated

    @Override
    protected void initGA() {
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the content if the resume was after a pause and push
        // messages are enabled
        if ( this.hasPaused && this.needPushMessages() ) {
            this.initDataset();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Check if push messages are enabled
     *
     * @return true if the push service is enabled.
     */
    protected boolean needPushMessages() {
        return PushServiceAdapter.getInstance().isEnabled();
    }

}

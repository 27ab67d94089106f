/*
 * Puts an ImageSwitcher banner above the list view of AzimovList_F, inside a vertical layout. An
 * AdController for the events page drives the banner, starting on resume and stopping on pause.
 * The controller calls back with each new ad's height so the banner can be resized. Subclasses
 * fill the MergeAdapter that initDataset creates.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.LinearLayout;

import com.commonsware.cwac.merge.MergeAdapter;
import com.selbero.azimov.controllers.AdController;
import com.selbero.azimov.interfaces.AdControllerObserver;

/**
 * A list under a rotating ad banner. The banners run while the screen is resumed.
 */
public abstract class ListWithAdBanners_F extends AzimovList_F implements AdControllerObserver {

    /**
     * Replaced with a new empty adapter every time initDataset runs; subclasses add their sections
     * to it.
     */
    protected MergeAdapter mMergeAdapter;

    private ImageSwitcher mBannerSwitcher;

    /**
     * Created in onCreateView, which runs before onResume, so startAds always has a controller.
     */
    private AdController mAdController;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        // The list fragment's own content is kept, so setListShown still works
        final LinearLayout layout = new LinearLayout( getActivity() );
        layout.setOrientation( LinearLayout.VERTICAL );
        mBannerSwitcher = new ImageSwitcher( getActivity() );
        layout.addView( mBannerSwitcher, new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ) );
        // A height of 0 with weight 1 gives the list all the space left under the banner, whose
        // height wraps its content.
        layout.addView( super.onCreateView( inflater, layout, savedInstanceState ), new LinearLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, 0, 1 ) );
        // The page is fixed to events for every subclass.
        mAdController = new AdController( AdController.Page.events, mBannerSwitcher, this );
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdController.startAds();
    }

    @Override
    public void onPause() {
        // Ads are stopped before the superclass pause, the reverse of the start order in onResume.
        mAdController.stopAds();
        super.onPause();
    }

    @Override
    public void onNewAdShown( int heightPx ) {
        // Sets the banner to the new ad's height in pixels; requestLayout is needed so the new
        // height actually takes effect.
        mBannerSwitcher.getLayoutParams().height = heightPx;
        mBannerSwitcher.requestLayout();
    }

    @Override
    protected void initDataset() {
        mMergeAdapter = new MergeAdapter();
    }
}

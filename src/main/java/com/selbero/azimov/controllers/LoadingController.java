package com.selbero.azimov.controllers;

import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.RefreshDetailSections;
import com.selbero.azimov.util.ViewUtil;

/**
 * The loading overlay of a details screen. A Nav may ask for it while the screen's data is still
 * on its way; it goes when the details sections are told to refresh. Registered on the bus from
 * registerForBus() while the screen is resumed.
 */
public class LoadingController implements LifeCycleObserver {

    private final View mLoadingLayout;

    /**
     * Tells onResume to register again only for screens that asked for the bus.
     */
    private boolean mWantsBus;

    public LoadingController(ActionBarActivity activity, View loadingLayout, ViewGroup contentLayout) {
        mLoadingLayout = loadingLayout;
    }

    public void showLoadingOverlay(boolean show) {
        // Without a loading layout there is nothing to show or hide.
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(ViewUtil.getVisibility(show));
        }
    }

    public void registerForBus() {
        mWantsBus = true;
        BusProvider.register(this);
    }

    @Subscribe
    public void onRefreshDetailSections(RefreshDetailSections refresh) {
        // Any refresh of the details sections hides the overlay, such as the one posted after a
        // save.
        showLoadingOverlay(false);
    }

    /**
     * The overlay adds no menu items.
     */
    public void createMenu(Menu menu) {
    }

    @Override
    public void onResume() {
        if (mWantsBus) {
            BusProvider.register(this);
        }
    }

    @Override
    public void onPause() {
        // Unregistered on every pause, so no events arrive while paused; onResume registers again
        // if mWantsBus.
        BusProvider.unregister(this);
    }

    @Override
    public void onDestroy() {
        // Cleared so that no later resume registers again.
        mWantsBus = false;
        BusProvider.unregister(this);
    }
}

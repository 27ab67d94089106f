/*
 * Lists what details controllers and sections may ask of the screen that hosts them: its Nav,
 * activity, loader manager and callbacks, window token and liveness, and control of the tab pager
 * and bottom bar.
 */
package com.selbero.azimov.interfaces;

import android.database.Cursor;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.view.ViewGroup;

import com.selbero.azimov.pojo.Nav;

/**
 * The details screen as its controllers see it.
 */
public interface DetailsView {

    Nav getNav();

    FragmentActivity getActivity();

    LoaderManager getLoaderManager();

    void hideTabPager();

    boolean isAlive();

    IBinder getWindowToken();

    LoaderManager.LoaderCallbacks<Cursor> getCallBack();

    ViewGroup getBottomBar();

    void showBottomBar(boolean showBar);
}

package com.selbero.azimov;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

/**
 * The application: sets up the core model, and opens the screen of each Nav it is handed, or
 * that is posted on the bus, in the current MainActivity.
 */
public class Controller extends Application {

    private static final String TAG = "Controller";

    private static Controller sInstance;

    private MainActivity mMainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the core starts, so getInstance and getContext are not null from then on.
        sInstance = this;
        // opens the core: SQLite and the authorities
        com.pritelor.core.model.Model.sharedInstance();
        // Registered for the life of the application, so onNav gets every Nav posted on the bus.
        BusProvider.register(this);
    }

    public static Controller getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        // Null before onCreate has run.
        return sInstance == null ? null : sInstance.getApplicationContext();
    }

    public static Controller sharedInstance() {
        return sInstance;
    }

    void setMainActivity(MainActivity activity) {
        mMainActivity = activity;
    }

    @Subscribe
    public void onNav(Nav nav) {
        handleNav(nav);
    }

    public void handleNav(Nav nav) {
        Fragment fragment = getFragment(nav);
        // A Nav that comes while no MainActivity is set is dropped.
        if (fragment != null && mMainActivity != null) {
            mMainActivity.showFragment(fragment, nav);
        }
    }

    /**
     * A new screen for the Nav, with the Nav's Uri as its "navigation" argument, or null when no
     * screen class fits. The class is Nav.getClassName(): a fully qualified name as it is, a simple
     * name with the "_Fragment" suffix of NavigationTabs unless it names an activity.
     */
    public static Fragment getFragment(Nav nav) {
        String className = nav.getClassName();
        // "Schedule" becomes "Schedule_Fragment"; a name with a dot, one that already has the
        // suffix, or an activity's name is kept.
        if (!className.contains(".") && !className.endsWith("_Fragment") && !nav.isActivity()) {
            className = className + "_Fragment";
        }
        return newFragment(Util.getClassFromString(className), nav.toUri());
    }

    /**
     * A new instance of the screen class with the Uri as its "navigation" argument, or null.
     */
    public static Fragment newFragment(Class<?> screenClass, Uri navigation) {
        try {
            // Needs a no-argument constructor; a null class, a class that is not a Fragment or a
            // constructor that throws all end in the catch and give null.
            Fragment fragment = (Fragment) screenClass.getDeclaredConstructor().newInstance();
            Bundle args = new Bundle();
            args.putParcelable("navigation", navigation);
            fragment.setArguments(args);
            return fragment;
        } catch (Exception e) {
            Log.e(TAG, "No screen for " + navigation, e);
            return null;
        }
    }
}

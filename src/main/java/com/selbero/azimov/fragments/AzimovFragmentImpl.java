/*
 * Base screen for the host activity. It reads its Nav from the fragment arguments, takes its title
 * from that Nav, and always reports INDEPENDENT placement, no right drawer and an unconsumed back
 * press. It forwards resume, pause and destroy to any registered lifecycle observers. It also
 * tracks its own bus registration and undoes it in onDestroy.
 */
package com.selbero.azimov.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.selbero.azimov.Controller;
import com.selbero.azimov.MainActivity;
import com.selbero.azimov.enums.FragmentPlacement;
import com.selbero.azimov.interfaces.AzimovFragment;
import com.selbero.azimov.interfaces.LifeCycleObserver;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.NavUtil;

import java.util.ArrayList;

/**
 * Base of the screens that are not lists: the Nav from the arguments, title and placement for
 * the host activity, bus registration and lifecycle observers.
 */
public class AzimovFragmentImpl extends Fragment implements AzimovFragment {

    /**
     * Observers are notified in the order they were added; adding the same observer twice makes it
     * get every call twice.
     */
    private final ArrayList<LifeCycleObserver> mLifeCycleObservers = new ArrayList<>();

    /**
     * True between registerForBus and onDestroy, so the fragment is registered at most once and
     * unregistered only if it was registered.
     */
    private boolean mRegisteredForBus;

    @Override
    public Nav getNav() {
        // The Nav is parsed again from the arguments on each call rather than cached.
        return getNavFromArgs();
    }

    public Nav getNavFromArgs() {
        return NavUtil.getNavFromArgs( getArguments() );
    }

    @Override
    public Fragment getRightDrawer() {
        return null;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    @Override
    public CharSequence getTitle() {
        return getNav().getTitle();
    }

    @Override
    public Context getApplicationContext() {
        // When the fragment is detached, getActivity is null, so the application context comes
        // from the Controller singleton instead.
        return getActivity() != null ? getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext();
    }

    @Override
    public FragmentPlacement getFragmentPlacement() {
        return FragmentPlacement.INDEPENDENT;
    }

    public MainActivity getDualPanelActivity() {
        // Assumes the host activity is a MainActivity; any other host makes this cast throw.
        return ( MainActivity ) getActivity();
    }

    public ActionBar getActionBar() {
        // Only usable while attached, because the activity it relies on is null otherwise.
        return getDualPanelActivity().getSupportActionBar();
    }

    /**
     * Registers this fragment on the bus until it is destroyed.
     */
    protected void registerForBus() {
        // The flag makes repeated calls register only once.
        if ( !mRegisteredForBus ) {
            BusProvider.register( this );
            mRegisteredForBus = true;
        }
    }

    public void addLifeCycleObserver( LifeCycleObserver observer ) {
        mLifeCycleObservers.add( observer );
    }

    @Override
    public void onResume() {
        super.onResume();
        for ( LifeCycleObserver observer : mLifeCycleObservers ) {
            observer.onResume();
        }
    }

    @Override
    public void onPause() {
        for ( LifeCycleObserver observer : mLifeCycleObservers ) {
            observer.onPause();
        }
        // Observers pause before the fragment itself does, which mirrors onResume, where they
        // resume after it.
        super.onPause();
    }

    @Override
    public void onDestroy() {
        for ( LifeCycleObserver observer : mLifeCycleObservers ) {
            observer.onDestroy();
        }
        // Clearing the list means no observer gets a call after destroy and the fragment holds no
        // references to them.
        mLifeCycleObservers.clear();
        if ( mRegisteredForBus ) {
            BusProvider.unregister( this );
            mRegisteredForBus = false;
        }
        // The bus unregistration runs before the superclass destroy completes.
        super.onDestroy();
    }
}

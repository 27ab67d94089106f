package com.selbero.azimov.interfaces;

/**
 * Receives the lifecycle of the fragment it was added to (see AzimovFragmentImpl.addLifeCycleObserver).
 */
public interface LifeCycleObserver {

    void onResume();

    void onPause();

    /**
     * The last call; no resume or pause follows it.
     */
    void onDestroy();
}

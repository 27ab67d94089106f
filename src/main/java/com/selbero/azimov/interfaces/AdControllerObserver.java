package com.selbero.azimov.interfaces;

/**
 * Implemented by whoever needs the height of each newly shown banner.
 */
public interface AdControllerObserver {

    /**
     * A banner is shown at the given height in pixels.
     */
    void onNewAdShown(int heightPx);
}

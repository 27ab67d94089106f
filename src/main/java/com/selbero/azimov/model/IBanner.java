package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.util.FileCache;

/**
 * A banner the ad controller rotates.
 */
public interface IBanner {

    /**
     * Loads the picture that fits the orientation and device, and hands it to the listener.
     */
    void loadPicture(Context context, boolean isLandscape, boolean isTablet, FileCache.ListenerBitmap listener);

    /**
     * Ad returns its text column here.
     */
    String text();

    /**
     * Ad returns its url_link column here.
     */
    String url_link();
}

package com.selbero.azimov.controllers;

import android.app.Activity;
import android.view.View;

import com.selbero.azimov.interfaces.MediaPlayerController;

/**
 * Media playback of a details screen. No details section carries audio or video, so nothing is
 * ever playing to pause or release.
 */
public class MediaPlayerControllerImpl implements MediaPlayerController {

    /**
     * Neither argument is kept: there is no player to attach to the view or the activity.
     */
    public MediaPlayerControllerImpl(View root, Activity activity) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}

package com.selbero.azimov.interfaces;

/**
 * Receives the progress of a download in percent.
 */
public interface OnProgressListener {
    /**
     * Called as the download goes on, with the share done so far.
     */
    void onProgress(int percent);
}

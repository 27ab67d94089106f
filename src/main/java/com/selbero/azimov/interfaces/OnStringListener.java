package com.selbero.azimov.interfaces;

/**
 * Receives a downloaded text, or null when the download failed.
 */
public interface OnStringListener {
    /**
     * Check for null before use; it stands for a failed download.
     */
    void onString(String result);
}

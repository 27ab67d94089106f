/*
 * A lazily created singleton over the app's default shared preferences that stores int values by
 * key.
 */
package com.selbero.azimov.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.selbero.azimov.Controller;

/**
 * Small values kept on the device.
 */
public class Prefs {

    private static Prefs sInstance;

    private final SharedPreferences mPrefs;

    private Prefs() {
        // Controller's context must already be available at the first getInstance call.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(Controller.getContext());
    }

    public static synchronized Prefs getInstance() {
        if (sInstance == null) {
            sInstance = new Prefs();
        }
        return sInstance;
    }

    public int get(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void put(String key, int value) {
        // apply writes to disk in the background, and the new value can be read back at once.
        mPrefs.edit().putInt(key, value).apply();
    }
}

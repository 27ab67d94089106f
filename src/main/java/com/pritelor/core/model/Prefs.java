/*
 * Wraps one private SharedPreferences file, opened once through a lazily created singleton, with
 * typed getters and setters. Per-database values use keys built from a name, the database type's
 * uid and the pid, so each type and pid keeps its own revision and key. Setters use apply, so the
 * in-memory value changes at once while the disk write happens in the background.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.util.Util;
import com.selbero.azimov.Controller;

/**
 * User and app state kept on the device in SharedPreferences.
 */
public class Prefs {

    private static Prefs sInstance = null;

    private final SharedPreferences mPrefs;

    private Prefs(Context context) {
        mPrefs = context.getSharedPreferences("com.pritelor.core.model.Prefs", Context.MODE_PRIVATE);
    }

    public static synchronized Prefs sharedInstance() {
        if (sInstance == null) {
            sInstance = new Prefs(Controller.getContext());
        }
        return sInstance;
    }

    /**
     * The same name, type and pid always give the same key, so the getter and setter of a value
     * must pass the same three.
     */
    private static String pidKey(String name, EventbaseDB.Type type, String pid) {
        // e.g. "pid_revision:::schedule:::42"
        return name + ":::" + type.getUid() + ":::" + pid;
    }

    public boolean getAddAllFavoritesToCalendar() {
        return mPrefs.getBoolean("add_all_favorites_to_calendar", false);
    }

    public int getRemindAllFavoritesSeconds() {
        return mPrefs.getInt("remind_all_favorites_seconds", 0);
    }

    /** The attendee uids the user hid from the matches, or null */
    @Nullable
    public String[] getHiddenMatches() {
        String hidden = mPrefs.getString("hidden_matches", null);
        // An empty or missing string gives null, not an empty array. Otherwise the comma-separated
        // uids are split, so "a,b" gives two entries.
        return TextUtils.isEmpty(hidden) ? null : hidden.split(",");
    }

    /** The revision of the downloaded database file, 0 before the first download */
    public int getPidRevision(EventbaseDB.Type type, String pid) {
        return mPrefs.getInt(pidKey("pid_revision", type, pid), 0);
    }

    public void setPidRevision(EventbaseDB.Type type, String pid, int revision) {
        // The new revision is visible to getPidRevision at once. Model compares this revision with
        // the one it has open and reopens the schedule database when they differ.
        mPrefs.edit().putInt(pidKey("pid_revision", type, pid), revision).apply();
    }

    /** The stored key of the database file, in the form EventbaseDB.getEncryptionKey reads */
    @Nullable
    public String getPidEncryptionKey(EventbaseDB.Type type, String pid) {
        return mPrefs.getString(pidKey("pid_encryption_key", type, pid), null);
    }

    @Nullable
    public String getDebugConfiguration() {
        return mPrefs.getString("debug_configuration", null);
    }

    @Nullable
    public String getPreviousConfiguration() {
        return mPrefs.getString("previous_configuration", null);
    }

    public boolean getDebugMode() {
        return mPrefs.getBoolean("debug_mode", false);
    }

    public void setDebugMode(boolean debugMode) {
        mPrefs.edit().putBoolean("debug_mode", debugMode).apply();
    }

    public boolean getDebugModeOrBuild() {
        // True in debug mode or in a debug build, so setDebugMode(false) cannot turn it off in a
        // debug build.
        return getDebugMode() || Util.isDebugBuild();
    }

    /**
     * With the max below, the slider range defaults to the whole day, from 0 to 24 hours.
     */
    public int getScheduleTimesliderHourMin() {
        return mPrefs.getInt("schedule_timeslider_hour_min", 0);
    }

    public int getScheduleTimesliderHourMax() {
        return mPrefs.getInt("schedule_timeslider_hour_max", 24);
    }
}

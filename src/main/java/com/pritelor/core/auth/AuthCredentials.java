package com.pritelor.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The signed-in user's data for one credentials group, kept on the device.
 */
public class AuthCredentials {

    private static final String PREFS_NAME = "eb.AuthCredentials";

    private final String mGroup;
    /**
     * Volatile, so a value set on one thread is seen by readers on other threads.
     */
    @Nullable
    private volatile String mUserData;

    AuthCredentials(@NonNull String group, @NonNull Authority authority) {
        mGroup = group;
    }

    private SharedPreferences prefs() {
        return Auth.sharedInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    void load() {
        // Null when nothing was saved for this group.
        mUserData = prefs().getString(mGroup, null);
    }

    void save() {
        // Writes asynchronously; saving null removes the group's entry.
        prefs().edit().putString(mGroup, mUserData).apply();
    }

    void setUserData(@Nullable String userDataJson) {
        // Kept in memory only until save is called.
        mUserData = userDataJson;
    }

    /**
     * The user data JSON text, or null before sign-in.
     */
    @Nullable
    public String getUserData() {
        return mUserData;
    }
}

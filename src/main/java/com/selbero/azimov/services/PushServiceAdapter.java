package com.selbero.azimov.services;

import com.selbero.azimov.Settings;

/**
 * Plain stand-in for the push messaging service: no messages are received; it is only enabled or
 * not, as the setting CONFIG_push_enabled says.
 */
public class PushServiceAdapter {

    /**
     * One shared instance, created when the class loads.
     */
    private static final PushServiceAdapter sInstance = new PushServiceAdapter();

    public static PushServiceAdapter getInstance() {
        return sInstance;
    }

    public boolean isEnabled() {
        // The setting is read on every call, so a change takes effect at once. It counts as off
        // when the setting is absent.
        return Settings.getBoolean("CONFIG_push_enabled", false);
    }
}

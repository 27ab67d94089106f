/*
 * Resolves named settings as strings, booleans, ints or floats. Every getter goes through
 * getValue, which asks the core KV store first and falls back to the string resource of the same
 * name only when KV has no value and a Context is available. Each typed getter then turns a
 * still-missing or unparsable value into the caller's default.
 */
package com.selbero.azimov;

import android.content.Context;

import com.pritelor.core.model.KV;
import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.util.Log;

/**
 * The event's settings: the settings table of the event database (read through the core KV),
 * else the string resource of the same name.
 */
public class Settings {

    private static final String TAG = "Settings";

    private static String getValue(String key) {
        String value = KV.getKV(key);
        Context context = Controller.getContext();
        // When Controller.getContext() returns null, a key missing from KV stays null, so callers
        // get their default.
        if (value == null && context != null) {
            value = Reflect.getResourceString(context, key);
        }
        return value;
    }

    /**
     * Never null: "" when the setting is missing.
     */
    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        String value = getValue(key);
        return value == null ? def : value;
    }

    public static String getString(String key, int defaultStringResId) {
        // Unlike getValue, this needs a non-null Context, and the resource default is resolved
        // even when the key is found.
        return getString(key, Controller.getContext().getString(defaultStringResId));
    }

    public static boolean getBoolean(String key, boolean def) {
        return StringUtil.booleanValue(getValue(key), def);
    }

    public static int getInt(String key, int def) {
        return StringUtil.intValue(getValue(key), def);
    }

    public static float getFloat(String key, float def) {
        String value = getValue(key);
        try {
            // A value such as "1.5" parses to 1.5f, while "abc" throws and falls to the catch,
            // which logs and returns def.
            return value == null ? def : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, "getFloat " + key, e);
            return def;
        }
    }
}

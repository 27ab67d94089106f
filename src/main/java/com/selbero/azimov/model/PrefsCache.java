package com.selbero.azimov.model;

/**
 * Values computed from the event database, kept in Prefs per database file, so a newly downloaded
 * database gets its values computed afresh.
 */
public class PrefsCache {

    /**
     * The marker for a missing value; a computed Integer.MIN_VALUE is stored yet read back as
     * missing, so it is computed again on every call.
     */
    private static final int NONE = Integer.MIN_VALUE;

    public interface IntRunnable {
        int run();
    }

    public static int getInt(String key, IntRunnable compute) {
        // Example: key "days" gives "PrefsCache.days@" followed by the database file's path.
        final String prefKey = "PrefsCache." + key + "@" + Database.getDB().getCoreDB().getPath();
        int value = Prefs.getInstance().get(prefKey, NONE);
        if (value == NONE) {
            value = compute.run();
            Prefs.getInstance().put(prefKey, value);
        }
        return value;
    }
}

package com.selbero.azimov.util;

/**
 * Logging for the azimov classes, written through the core log.
 */
public class Log {

    /**
     * Every method forwards to the core log unchanged.
     */
    public static void e(String tag, String msg, Throwable t) {
        com.pritelor.core.util.Log.e(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        com.pritelor.core.util.Log.e(tag, msg);
    }

    /**
     * Developer logging, at debug level.
     */
    public static void dev(String tag, String msg) {
        com.pritelor.core.util.Log.d(tag, msg);
    }
}

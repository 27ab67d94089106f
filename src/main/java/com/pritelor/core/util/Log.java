package com.pritelor.core.util;

import android.support.annotation.Nullable;

import java.util.Date;

/**
 * Wraps android.util.Log. The tag may be a String, a Class or any object, whose class name is
 * used.
 */
public final class Log {

    private static String tag(@Nullable Object tagOrObject) {
        if (tagOrObject instanceof String) {
            return (String) tagOrObject;
        }
        // A null tag falls back to Log's own class.
        Class<?> cls = (tagOrObject instanceof Class ? (Class<?>) tagOrObject : tagOrObject == null ? Log.class : tagOrObject.getClass());
        // A ViewUtil tag gives "eb.ViewUtil".
        return "eb." + cls.getSimpleName();
    }

    /**
     * The name of the method that calls this one.
     */
    public static String currentMethodName() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // Index 0 is this method and 1 its caller; a shorter trace gives "".
        return trace.length > 1 ? trace[1].getMethodName() : "";
    }

    public static void d(Object tag, String msg) {
        android.util.Log.d(tag(tag), msg);
    }

    public static void i(Object tag, String msg) {
        android.util.Log.i(tag(tag), msg);
    }

    public static void e(Object tag, String msg) {
        android.util.Log.e(tag(tag), msg);
    }

    public static void e(Object tag, String msg, @Nullable Throwable t) {
        android.util.Log.e(tag(tag), msg, t);
    }

    public static void wtf(Object tag, String msg) {
        android.util.Log.wtf(tag(tag), msg);
    }

    public static void wtf(Object tag, String msg, @Nullable Throwable t) {
        android.util.Log.wtf(tag(tag), msg, t);
    }

    /**
     * Warns about code that should be gone once the day isoDate (yyyy-MM-dd) has passed.
     */
    public static void xpire(Object tag, String isoDate, String msg) {
        // A bare date parses to the local midnight that starts it, so the warning begins on that
        // day and repeats on every later call; text that cannot be parsed never warns.
        Date expiry = DateUtil.dateFromISO(isoDate);
        if (expiry != null && expiry.before(new Date())) {
            android.util.Log.w(tag(tag), "Expired " + isoDate + ": " + msg);
        }
    }
}

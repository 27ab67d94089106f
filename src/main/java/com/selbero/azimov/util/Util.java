package com.selbero.azimov.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.selbero.azimov.Settings;

import java.util.HashSet;
import java.util.Set;

public class Util {

    private static final String TAG = "Util";

    /**
     * Packages searched, in this order, for a class given by its simple name.
     */
    private static final String[] CLASS_PACKAGES = { "com.selbero.azimov.fragments", "com.selbero.instagram.view",
            "com.selbero.azimov.game", "com.pritelor.core.fragment" };

    public static <T> Set<T> intersection(Set<T> set1, Set<T> set2) {
        // This returns a new set and changes neither input. Iteration order is HashSet's.
        Set<T> result = new HashSet<T>(set1);
        result.retainAll(set2);
        return result;
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns. From other threads it runs
        // later, after this returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static int dpToPixel(int dp) {
        // System resources give the density without a Context. 8 dp at density 2.0 is 16 px; 3 dp
        // at 1.5 is 4.5, which rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * A fully qualified name, or a simple name found in CLASS_PACKAGES; null when no class exists.
     */
    public static Class<?> getClassFromString(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // Any dot means a full name, which is not looked up in CLASS_PACKAGES.
        if (className.contains(".")) {
            return forName(className);
        }
        // The first match wins, so a name found in two packages resolves to the earlier package.
        for (String pkg : CLASS_PACKAGES) {
            Class<?> cls = forName(pkg + "." + className);
            if (cls != null) {
                return cls;
            }
        }
        return null;
    }

    private static Class<?> forName(String name) {
        try {
            // Class.forName also initializes the class, running its static code.
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The class named by a setting, or defaultClass when the setting is empty or names no class.
     */
    public static Class<?> getClassFromSettings(String settingName, Class<?> defaultClass) {
        // The setting is read at each call, so a change applies to the next lookup.
        Class<?> cls = getClassFromString(Settings.getString(settingName, ""));
        return cls == null ? defaultClass : cls;
    }

    public static boolean isDebugBuild() {
        return com.pritelor.core.util.Util.isDebugBuild();
    }

    /**
     * Opens a web address in the browser.
     */
    public static class OpenWebSite {

        private Context mContext;

        private String mUrl;

        public static OpenWebSite with(Context context, String url) {
            OpenWebSite result = new OpenWebSite();
            result.mContext = context;
            result.mUrl = url;
            return result;
        }

        public void open() {
            if (TextUtils.isEmpty(mUrl)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
            // NEW_TASK lets a non-activity context, such as the application, start the browser.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "OpenWebSite " + mUrl, e);
            }
        }
    }
}

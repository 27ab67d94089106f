/*
 * Holds app-wide static helpers: build and environment checks, a version label from package info,
 * capturing a view to a JPEG file, and null-tolerant Integer comparisons. isDebugBuild reads the
 * application context through Controller, while version and takeScreenshot use the Context the
 * caller passes. isUnitTest caches its answer in two static flags after its first call.
 */
package com.pritelor.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.view.View;

import com.selbero.azimov.Controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class Util
{
    private static final String TAG = "eb.Util";
	
	/**
	 * Set once the JUnit probe has run, so Class.forName is tried only on the first isUnitTest
	 * call.
	 */
	private static boolean sUnitTestChecked = false;
	private static boolean sIsUnitTest = false;
	
	public static boolean isDebugBuild() {
	    final Context ctx = Controller.getContext();
        final PackageManager pm = ctx.getPackageManager();
        boolean isDebug = false;
        try {
            final PackageInfo info = pm.getPackageInfo(ctx.getPackageName(), 0);
            // True when the installed package has FLAG_DEBUGGABLE set; a lookup failure is logged
            // and reads as a release build.
            isDebug = (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (NameNotFoundException e) {
            Log.e(TAG, Log.currentMethodName(), e);
        }
        return isDebug;
    }
	
	public static boolean isUnitTest() {
	    if (!sUnitTestChecked) {
            try {
                // JUnit's Test annotation on the classpath is taken to mean the code runs under
                // tests; forName throws rather than returning null when the class is absent.
                Class<?> clazz = Class.forName("org.junit.Test");
                sIsUnitTest = (clazz != null);
            } catch (ClassNotFoundException e) {
                //Ignore
            }
            sUnitTestChecked = true;
        }
        return sIsUnitTest;
    }
	
	public static @Nullable String version(@Nullable Context context) {
        String version = null;
        if (context != null) {
            try {
                PackageInfo packageInfo;
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Joins versionName and versionCode, so name "2.3" and code 45 give "2.3.45"; any
                // failure leaves null.
                version = packageInfo.versionName + "." + Integer.toString(packageInfo.versionCode);
            }
            catch (Exception e) {
                Log.e(TAG, "version", e);
            }
        }
        return version;
    }
	
	public static @Nullable String takeScreenshot(@Nullable Context context, @Nullable View view) {
        String ret = null;
        
        if (context != null && view != null) {
            // The drawing cache is switched on only for the copy and then restored, so a view that
            // already used it keeps it.
            final boolean isEnabled = view.isDrawingCacheEnabled();
            
            if (!isEnabled) {
                view.setDrawingCacheEnabled(true);
            }
            
            final Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
            
            if (!isEnabled) {
                view.setDrawingCacheEnabled(false);
            }
            
            OutputStream out = null;
            try {
                File tempFile = File.createTempFile("screenshot", ".jpg", context.getCacheDir());
                out = new FileOutputStream(tempFile);
                // Written as JPEG at quality 90 to a new temp file in the cache directory; the
                // method returns null instead of a path if writing fails.
                bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                ret = tempFile.toString();
            } catch (Exception e) {
                Log.e(TAG, Log.currentMethodName(), e);
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception e) {
                        Log.e(TAG, Log.currentMethodName() + " close", e);
                    }
                }
            }
        }
        
        return ret;
    }
	
	public static boolean nullEquals(@Nullable Integer i1, @Nullable Integer i2) {
        return (i1 == null ? i2 == null : i2 != null && i1.equals(i2));
    }
	
	public static boolean nullOrZeroEquals(@Nullable Integer i1, @Nullable Integer i2) {
        // Null and 0 count as equal, so (null, 0) is true, while a non-zero value needs an equal
        // non-zero Integer.
        return ((i1 == null || i1.intValue() == 0) ? (i2 == null || i2.intValue() == 0) : (i2 != null && i2.intValue() != 0 && i1.equals(i2)));
    }

}

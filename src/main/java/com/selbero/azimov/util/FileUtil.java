package com.selbero.azimov.util;

import java.io.File;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        // Any exception from the core delete becomes false plus a log entry, so callers need not
        // catch.
        try {
            com.pritelor.core.util.FileUtil.delete(file);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "delete " + file, e);
            return false;
        }
    }
}

/*
 * Static file helpers: the app's private folder, deleting a file or a whole folder tree, and
 * reading a file fully into memory.
 */
package com.pritelor.core.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtil {

    /**
     * The app's private folder; the databases live under it.
     */
    @Nullable
    public static File getAppFolder(@Nullable Context ctx) {
        // A null context gives null instead of throwing.
        return ctx == null ? null : ctx.getFilesDir();
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void delete(@NonNull File f) throws IOException {
        // listFiles gives null for a plain file, which ends the recursion. A folder's children are
        // deleted before the folder itself because File.delete fails on a non-empty folder.
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A delete that fails while the file is already gone is not treated as an error.
        if (!f.delete() && f.exists()) {
            throw new IOException("Could not delete " + f);
        }
    }

    @NonNull
    public static byte[] read(@NonNull File f) throws IOException {
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when reading throws.
            in.close();
        }
    }
}

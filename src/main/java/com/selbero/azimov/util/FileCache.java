package com.selbero.azimov.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files downloaded by url, kept in the cache folder, and the bitmaps decoded from them, kept in
 * memory.
 */
public class FileCache {

    private static final String TAG = "FileCache";

    /**
     * At most 32 bitmaps are kept, counted per entry whatever their size. The least recently used
     * goes first.
     */
    private static final LruCache<String, Bitmap> sBitmaps = new LruCache<String, Bitmap>(32);

    public interface ListenerBitmap {
        /**
         * fromThread is true when called on a worker thread.
         */
        void resourceLoaded(String uri, Bitmap bitmap, boolean fromThread);
    }

    public static Bitmap getBitmap(String key) {
        return sBitmaps.get(key);
    }

    public static void putBitmap(String key, Bitmap bitmap) {
        sBitmaps.put(key, bitmap);
    }

    /**
     * The bitmap of the url, downloaded first if need be; null when it cannot be had. Blocks, so
     * call it off the main thread.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        Bitmap bitmap = getBitmap(url);
        if (bitmap == null) {
            File file = getFile(context, url);
            // A file that does not decode gives null. It stays on disk but is not kept in memory.
            bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) {
                putBitmap(url, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * The cached file of the url, downloaded first if need be; null when the download fails.
     */
    private static File getFile(Context context, String url) {
        // The name comes from the url's hash code in hex, so the same url maps to the same file
        // across runs.
        File file = new File(context.getCacheDir(), "filecache_" + Integer.toHexString(url.hashCode()));
        if (!file.exists()) {
            // Data is written to ".part" and renamed only after the copy loop ends without an
            // exception. A failed download therefore never appears under the final name.
            File part = new File(file.getPath() + ".part");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    connection.disconnect();
                }
                // If the rename fails there is no final file, so null is returned below.
                if (!part.renameTo(file)) {
                    Log.e(TAG, "could not keep " + url);
                }
            } catch (IOException e) {
                Log.e(TAG, "download " + url, e);
            }
            // This removes what a failed download or rename left behind. After a successful rename
            // nothing remains to delete.
            part.delete();
        }
        return file.exists() ? file : null;
    }
}

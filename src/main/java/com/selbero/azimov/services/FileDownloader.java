/*
 * Fetches a URL into a file as an HttpTask run on HttpQueue. run opens the connection, sends
 * If-Modified-Since when the file exists, treats 304 as success without touching the file, streams
 * a 200 body through download, and reports the outcome to the finish listener on the UI thread.
 * download posts a progress update each time the whole percentage changes and throws when the body
 * ends short of the announced length, after which run deletes the file. Any other status code only
 * logs and reports failure, leaving an existing file in place.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.OnFinishListener;
import com.selbero.azimov.interfaces.OnProgressListener;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a URL into a file, reporting progress in percent and the outcome on the main thread.
 * A failed download leaves no file behind.
 */
public class FileDownloader extends HttpTask {

    private static final String TAG = "FileDownloader";

    private final File mDestination;
    private final OnProgressListener mProgressListener;
    private final OnFinishListener mFinishListener;

    public FileDownloader(String destinationPath, String url, OnProgressListener onProgressListener,
                          OnFinishListener onFinishListener) {
        super(url);
        mDestination = new File(destinationPath);
        mProgressListener = onProgressListener;
        mFinishListener = onFinishListener;
    }

    /**
     * Asks the server to answer "not modified" when the file already here is current.
     */
    protected void sendValidationHeaders(HttpURLConnection connection) {
        // The local file's modification time is sent so the server can answer 304 when it has
        // nothing newer.
        if (mDestination.exists()) {
            connection.setIfModifiedSince(mDestination.lastModified());
        }
    }

    @Override
    public void run() {
        boolean success = false;
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            sendValidationHeaders(connection);
            int code = connection.getResponseCode();
            // 304 keeps the existing file and counts as success.
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
                success = true;
            } else if (code == HttpURLConnection.HTTP_OK) {
                download(connection);
                success = true;
            } else {
                Log.e(TAG, "HTTP " + code + " for " + mUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "Download failed: " + mUrl, e);
            // Any exception, including one thrown before download, deletes the destination so no
            // partly written file remains.
            mDestination.delete();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (mFinishListener != null) {
            // Copied to a final local so the Runnable posted to the UI thread can read it.
            final boolean finished = success;
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFinishListener.onFinish(finished);
                }
            });
        }
    }

    private void download(HttpURLConnection connection) throws Exception {
        File parent = mDestination.getParentFile();
        if (parent != null) {
            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream below throws.
            parent.mkdirs();
        }
        // getContentLength gives -1 when the server sends no length; any length of 0 or less turns
        // off both the progress reports and the short-body check.
        long length = connection.getContentLength();
        long done = 0;
        int lastPercent = -1;
        InputStream in = connection.getInputStream();
        OutputStream out = new FileOutputStream(mDestination);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Only a change in the whole percentage is posted: with a length of 10000 and
                // 8192-byte reads, the updates are 81 and then 100, never more than 101 in all.
                if (length > 0 && mProgressListener != null && (int) (done * 100 / length) != lastPercent) {
                    // done * 100 is computed in long, so large files do not overflow before the
                    // division.
                    lastPercent = (int) (done * 100 / length);
                    final int percent = lastPercent;
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressListener.onProgress(percent);
                        }
                    });
                }
            }
            if (length > 0 && done < length) {
                // A body shorter than announced is an error, so run deletes the file and reports
                // failure.
                throw new IOException("Got " + done + " of " + length + " bytes");
            }
        } finally {
            // Both streams are closed on success and on error.
            out.close();
            in.close();
        }
    }
}

/*
 * Fetches a URL body as text on the thread that calls run, then hands it to an optional listener
 * on the main thread. run reads the whole body into memory, and the finally block disconnects
 * before the listener is called.
 */
package com.selbero.azimov.services;

import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the text of a URL and hands it to the listener, or null when the request failed.
 */
public class StringDownloader extends HttpTask {

    private static final String TAG = "StringDownloader";

    /**
     * Null when built with the URL-only constructor; the text is then fetched but not delivered.
     */
    private final OnStringListener mListener;

    public StringDownloader(String url, OnStringListener listener) {
        super(url);
        mListener = listener;
    }

    public StringDownloader(String url) {
        this(url, null);
    }

    @Override
    public void run() {
        String result = null;
        HttpURLConnection connection = null;
        try {
            connection = openConnection();
            // Only 200 counts as success; any other status, including other 2xx codes, is logged
            // and leaves result null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                in.close();
                // Decodes the collected bytes as UTF-8, whatever charset the response declares.
                result = out.toString("UTF-8");
            } else {
                Log.e(TAG, "HTTP " + connection.getResponseCode() + " for " + mUrl);
            }
        } catch (Exception e) {
            Log.e(TAG, "Download failed: " + mUrl, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (mListener != null) {
            final String text = result;
            // From a worker thread this posts to the main looper; on the main thread the listener
            // runs before run returns.
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mListener.onString(text);
                }
            });
        }
    }
}

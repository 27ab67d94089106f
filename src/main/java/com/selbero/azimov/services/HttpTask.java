package com.selbero.azimov.services;

import com.selbero.azimov.model.XomoAPI;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request run by the HttpQueue. Results are handed to listeners on the main thread.
 */
public abstract class HttpTask implements Runnable {

    protected final String mUrl;

    protected HttpTask(String url) {
        mUrl = url;
    }

    protected HttpURLConnection openConnection() throws IOException {
        // The cast holds only for http and https addresses.
        HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
        // Every request made through this method carries the app's User-Agent.
        connection.setRequestProperty("User-Agent", XomoAPI.USER_AGENT);
        return connection;
    }
}

package com.selbero.azimov.services;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs HTTP tasks one after another on a background thread, in the order they were added.
 */
public class HttpQueue {

    /**
     * One thread, so tasks never overlap and a slow task holds up every later one.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "HttpQueue");
            // Daemon, so a queued request does not keep the process alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public static void addTask(HttpTask task) {
        sExecutor.execute(task);
    }
}

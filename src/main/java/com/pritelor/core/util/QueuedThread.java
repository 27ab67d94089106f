package com.pritelor.core.util;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs its jobs one after the other, in the order they were enqueued, on one background thread.
 */
public class QueuedThread {

    private final ExecutorService mExecutor;

    public QueuedThread(@NonNull final String name) {
        mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(@NonNull Runnable job) {
                // One thread runs every job, and it carries the queue's name.
                Thread thread = new Thread(job, name);
                // A daemon thread does not keep the process alive, so jobs still queued at exit
                // may never run.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void enqueue(@NonNull Runnable job) {
        mExecutor.execute(job);
    }
}

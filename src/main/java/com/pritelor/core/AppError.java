package com.pritelor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.Nullable;

/**
 * An error value with a message and an optional cause, passed to listeners rather than thrown.
 */
public class AppError extends Exception {

    public AppError(String message) {
        super(message);
    }

    public AppError(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Shows the error's message in an alert on the activity's UI thread.
     */
    public static void showError(@Nullable final Activity activity, @Nullable final AppError error) {
        // A null or finishing activity shows nothing, since a dialog cannot be attached to a
        // window that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Callers may report from worker threads, so the dialog is built on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null error still shows an alert, with the text "Error".
                new AlertDialog.Builder(activity)
                        .setMessage(error == null ? "Error" : error.getMessage())
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }
}

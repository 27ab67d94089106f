package com.selbero.azimov.services;

import android.app.Activity;
import android.content.Intent;

/**
 * Plain stand-in for Facebook sharing: instead of the Facebook SDK's share dialog, the post is
 * handed to the Facebook app as plain text.
 */
public class FacebookApi {

    private static FacebookApi sInstance;

    public static synchronized FacebookApi getInstance() {
        if (sInstance == null) {
            sInstance = new FacebookApi();
        }
        return sInstance;
    }

    public void shareViaFacebook(Activity activity, String name, String caption, String description, String message, String pictureUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only that app may take the intent. Without it installed, startActivity throws
        // ActivityNotFoundException.
        intent.setPackage("com.facebook.katana");
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        // The parts go on separate lines of the shared text.
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n" + description + "\n" + pictureUrl);
        activity.startActivity(intent);
    }
}

package com.selbero.azimov.services;

import android.content.Context;
import android.text.TextUtils;

/**
 * Access rules of the menu: an item with an access restriction is shown only to a signed-in
 * attendee.
 */
public class Restrictions {

    private static final Restrictions sInstance = new Restrictions();

    public static Restrictions getInstance() {
        return sInstance;
    }

    public boolean isAllowed(Context context, String accessRestriction) {
        // A null or empty restriction is open to all. Any other restriction only needs a positive
        // attendee id, whatever its text. The context is not used.
        return TextUtils.isEmpty(accessRestriction) || AttendeeApi.getInstance().getAttendeeId() > 0;
    }
}

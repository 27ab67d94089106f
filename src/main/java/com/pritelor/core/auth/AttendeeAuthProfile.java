/*
 * Reads one property of the signed-in user from the default authority's current credentials. The
 * stored user-data JSON is parsed again on every call, and one shared instance serves all callers.
 */
package com.pritelor.core.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.util.JsonUtil;
import com.pritelor.core.util.Log;

import org.json.JSONObject;

/**
 * The signed-in attendee's profile: the fields of the current credentials' user data, which
 * fill the {:user.key:} template tags.
 */
public class AttendeeAuthProfile {

    private static final AttendeeAuthProfile sInstance = new AttendeeAuthProfile();

    @NonNull
    public static AttendeeAuthProfile sharedInstance() {
        return sInstance;
    }

    @Nullable
    public String stringPropertyForKey(@Nullable String key) {
        Auth auth = Auth.sharedInstance();
        // Null when Auth is not set up or no user data is stored, as before sign-in. Both cases
        // give a null result.
        String userData = (auth == null ? null : auth.getDefaultAuthority().currentCredentials().getUserData());
        if (userData == null) {
            return null;
        }
        try {
            return JsonUtil.nullString(JsonUtil.jso(userData), key);
        } catch (Exception e) {
            Log.e(this, Log.currentMethodName(), e);
            return null;
        }
    }
}

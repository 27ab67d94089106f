package com.pritelor.core.auth;

import android.support.annotation.NonNull;

/**
 * The default authority. Registration belongs to the event's registration server, which this
 * app does not reach: a plain stand-in accepts every registration. The other actions run as in
 * Authority.
 */
public class AuthorityEventbase extends Authority {

    AuthorityEventbase() {
    }

    @Override
    protected void doPerform(@NonNull AuthAction action) throws Exception {
        // Registration succeeds at once with no server call; every other type runs through
        // Authority.
        if (action.getType() == AuthAction.Type.ACTION_REGISTER) {
            action.success();
        } else {
            super.doPerform(action);
        }
    }
}

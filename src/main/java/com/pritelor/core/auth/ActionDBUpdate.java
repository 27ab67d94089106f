package com.pritelor.core.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Brings the schedule database of a pid up to the content API's version.
 */
public class ActionDBUpdate extends AuthAction {

    private final String mPid;

    public ActionDBUpdate(@NonNull String pid, @Nullable IListener listener) {
        // No data object is involved; the pid passed in names the database to update.
        super(Type.ACTION_DB_UPDATE, null, listener);
        mPid = pid;
    }

    /**
     * Uses the given pid rather than the selected one.
     */
    @Override
    public String getAuthPid() {
        return mPid;
    }
}

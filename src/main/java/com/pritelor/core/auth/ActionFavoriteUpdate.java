/*
 * Carries a favorite change for one object through the authority queue: either a toggle flag or an
 * explicit target degree. Whoever performs the action reads these back through the two getters.
 */
package com.pritelor.core.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.model.DataObject;

/**
 * Moves an object's favorite degree one step on (toggle), or sets it to a target degree.
 */
public class ActionFavoriteUpdate extends AuthAction {

    private final boolean mToggle;
    private final int mTargetDegree;

    public ActionFavoriteUpdate(@NonNull DataObject obj, boolean toggle, @Nullable IListener listener) {
        super(Type.ACTION_FAVORITE_UPDATE, obj, listener);
        mToggle = toggle;
        // This constructor fixes the target degree at 0, so passing false here gives the same
        // state as the int constructor with 0.
        mTargetDegree = 0;
    }

    public ActionFavoriteUpdate(@NonNull DataObject obj, int targetDegree, @Nullable IListener listener) {
        super(Type.ACTION_FAVORITE_UPDATE, obj, listener);
        mToggle = false;
        mTargetDegree = targetDegree;
    }

    public boolean getToggle() {
        return mToggle;
    }

    public int getTargetDegree() {
        return mTargetDegree;
    }
}

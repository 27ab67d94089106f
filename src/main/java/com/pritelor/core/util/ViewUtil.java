package com.pritelor.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewParent;

public final class ViewUtil {

    /**
     * The view with the id if it is of the class, else null (logged).
     */
    @Nullable
    public static View checkedViewById(@NonNull View parent, int id, @NonNull Class<?> cls) {
        View view = parent.findViewById(id);
        // isInstance is false for null, so a missing view is logged and gives null as well.
        if (!cls.isInstance(view)) {
            Log.e(ViewUtil.class, Log.currentMethodName() + ": no " + cls.getSimpleName() + " with id " + id);
            return null;
        }
        return view;
    }

    /**
     * The nearest ancestor of the view that is of the class, or null.
     */
    @Nullable
    public static View getParentWithClass(@Nullable View v, @NonNull Class<?> cls) {
        ViewParent parent = (v == null ? null : v.getParent());
        while (parent != null && !cls.isInstance(parent)) {
            parent = parent.getParent();
        }
        // The result is null or an instance of cls; a cls that is not a View class makes this cast
        // fail.
        return (View) parent;
    }
}

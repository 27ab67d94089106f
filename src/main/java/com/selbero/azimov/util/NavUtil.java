package com.selbero.azimov.util;

import android.net.Uri;
import android.os.Bundle;

import com.selbero.azimov.pojo.Nav;

public class NavUtil {

    /**
     * The Nav of the "navigation" Uri in the arguments, or null.
     */
    public static Nav getNavFromArgs(Bundle args) {
        // Null arguments or a missing entry give null. A value that is not a Uri makes the cast
        // throw.
        Uri uri = args == null ? null : (Uri) args.getParcelable("navigation");
        return uri == null ? null : new Nav(uri);
    }
}

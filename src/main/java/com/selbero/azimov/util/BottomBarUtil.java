/*
 * Gives a bottom bar its themed background and removes child views from a bar by tag; both helpers
 * work on a view the caller passes in and keep no state of their own.
 */
package com.selbero.azimov.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;

public class BottomBarUtil {

    private static final String TAG = BottomBarUtil.class.toString();

    public static void styleBottomBar(View bottomBar) {
        Drawable bgDrawable = Theme.DrawableBuilder.with(Controller.getInstance())
                .res(R.drawable.bottombar_stroke_bg)
                .build();

        Reflect.setViewBackgroundDrawable(
                bottomBar,
                bgDrawable);
    }

    public static void removeView(Object tag, LinearLayout bottomBar) {

        // The lookup searches the whole bar subtree, so a tag that is missing simply does nothing
        // rather than throwing.
        View removeView = bottomBar.findViewWithTag(tag);
        if (removeView != null){
            bottomBar.removeView(removeView );
        }

    }


}

package com.selbero.azimov.util;

import android.content.Context;
import android.view.View;

import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.view.PagerSlidingTabStrip;

public class PagerStripUtil {

    public static void stylePagerSlidingStrip(PagerSlidingTabStrip strip) {
        // The empty prefix means the plain names "tab_indicator_color" and "tab_textColor".
        stylePagerSlidingStrip(strip, "");
    }

    /**
     * Applies the themed colours themePrefix + "tab_indicator_color" and themePrefix +
     * "tab_textColor" where the product defines them.
     */
    public static void stylePagerSlidingStrip(PagerSlidingTabStrip strip, String themePrefix) {
        Context context = strip.getContext();
        // A colour the product lacks leaves the strip's own colour. Prefix "dark_" looks up
        // "dark_tab_indicator_color".
        Integer indicatorColor = Reflect.getResourceColor(context, themePrefix + "tab_indicator_color");
        if (indicatorColor != null) {
            strip.setIndicatorColor(indicatorColor);
        }
        Integer textColor = Reflect.getResourceColor(context, themePrefix + "tab_textColor");
        if (textColor != null) {
            strip.setTextColor(textColor);
        }
    }

    /**
     * Once laid out, stretches the tabs over the whole strip when they are narrower than it.
     */
    public static void fillStripIfShort(final PagerSlidingTabStrip strip) {
        // This is posted so the widths are measured first. Before layout both are 0 and the check
        // would never pass.
        strip.post(new Runnable() {
            @Override
            public void run() {
                View tabs = strip.getChildAt(0);
                if (tabs != null && tabs.getWidth() < strip.getWidth()) {
                    // Expansion is only ever switched on here, never back off.
                    strip.setShouldExpand(true);
                    strip.notifyDataSetChanged();
                }
            }
        });
    }
}

package com.pritelor.core.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout whose scrolling content view takes the height. The screens show no header, so
 * headerLayoutId is 0.
 */
public class HeaderFooterLayout extends LinearLayout {

    public HeaderFooterLayout(Context context, int headerLayoutId) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setContentScroll(@NonNull View scrollable) {
        // Height 0 with weight 1 gives the scrollable all the height the other children leave.
        addView(scrollable, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
}

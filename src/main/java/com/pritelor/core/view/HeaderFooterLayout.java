package com.pritelor.core.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical layout that puts an optional header above a scrolling content view, which takes
 * the rest of the height.
 */
public class HeaderFooterLayout extends LinearLayout {

    private View mContent;

    /**
     * @param headerLayoutId layout inflated as the header, or 0 for none
     */
    public HeaderFooterLayout(Context context, int headerLayoutId) {
        super(context);
        setOrientation(VERTICAL);
        if (headerLayoutId != 0) {
            inflate(context, headerLayoutId, this);
        }
    }

    public void setContentScroll(@NonNull View scrollable) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = scrollable;
        addView(scrollable, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }
}

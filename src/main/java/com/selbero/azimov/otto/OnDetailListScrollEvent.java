package com.selbero.azimov.otto;

/**
 * Posted when the first details tab scrolls, so the header can follow it.
 */
public class OnDetailListScrollEvent {

    /**
     * The scroll offset exactly as the tab reported it.
     */
    private final int mScrollY;

    public OnDetailListScrollEvent(int scrollY) {
        mScrollY = scrollY;
    }

    public int getScrollY() {
        return mScrollY;
    }
}

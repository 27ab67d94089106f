/*
 * Builds a sideways-scrolling row of tabs from a ViewPager's adapter and keeps it in step with the
 * pager. notifyDataSetChanged rebuilds the tab views, while a PageListener added to the pager
 * records the current page and scroll fraction, scrolls the row, marks the selected tab and
 * forwards every event to the delegate listener. onDraw reads that same position and fraction to
 * slide the indicator line between two tabs. Text, caps and expand settings are read only while
 * tabs are built, so they must be set before setViewPager or be followed by notifyDataSetChanged.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.util.Util;

/**
 * The tabs of a ViewPager in a row that scrolls sideways: one tab per page, the page title or the
 * adapter's custom tab view, with a line under the current page's tab. A tap on a tab shows its
 * page; page events reach the listener given to setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * A pager adapter that supplies its own tab views.
     */
    public interface CustomTabProvider {

        /**
         * @return the tab view of the page, or null for a title tab
         */
        View getCustomTabView(ViewGroup parent, int position);
    }

    /**
     * The scroll view's only child; its child at index i is the tab of page i, an order that
     * onDraw, selectTab and the scroll step rely on.
     */
    private final LinearLayout mTabs;

    private final Paint mIndicatorPaint = new Paint();

    private ViewPager mPager;

    private ViewPager.OnPageChangeListener mDelegatePageListener;

    /**
     * Page whose tab the indicator starts from, set by onPageScrolled and when tabs are rebuilt.
     */
    private int mCurrentPosition;

    /**
     * Fraction from 0 to 1 of the way toward the next page, as the pager reports it; not reset
     * when tabs are rebuilt.
     */
    private float mCurrentPositionOffset;

    private boolean mAllCaps = true;

    private boolean mShouldExpand;

    private int mTextColor = Color.DKGRAY;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Makes sure onDraw runs, since the indicator is painted there and not by any child.
        setWillNotDraw(false);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(Color.DKGRAY);
    }

    /**
     * Must come after the text, caps and expand setters, because notifyDataSetChanged here builds
     * the tabs with whatever those fields hold at this moment.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new PageListener());
        notifyDataSetChanged();
    }

    /**
     * The delegate receives each pager event after the strip has handled it.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setAllCaps(boolean allCaps) {
        mAllCaps = allCaps;
    }

    public void setTextColor(int textColor) {
        mTextColor = textColor;
    }

    public void setIndicatorColor(int indicatorColor) {
        mIndicatorPaint.setColor(indicatorColor);
        // Repaints at once, unlike the text setters, because the paint is read on every draw.
        invalidate();
    }

    /**
     * Whether the tabs share out the strip's width when they are narrower than it; takes effect
     * with the next notifyDataSetChanged.
     */
    public void setShouldExpand(boolean shouldExpand) {
        mShouldExpand = shouldExpand;
        // Stretches the tab row to the viewport's width, so the weights given in
        // notifyDataSetChanged have spare width to share.
        setFillViewport(shouldExpand);
    }

    /**
     * Makes the tabs anew from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Cleared before the checks, so with no pager or no adapter the strip ends up with no tabs
        // at all.
        mTabs.removeAllViews();
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A CustomTabProvider may still return null for a page, and that page then falls back
            // to a title tab.
            View tab = adapter instanceof CustomTabProvider ? ((CustomTabProvider) adapter).getCustomTabView(mTabs, i) : null;
            if (tab == null) {
                TextView title = new TextView(getContext());
                title.setText(adapter.getPageTitle(i));
                title.setAllCaps(mAllCaps);
                title.setTextColor(mTextColor);
                title.setGravity(Gravity.CENTER);
                title.setSingleLine();
                int padding = Util.dpToPixel(16);
                title.setPadding(padding, 0, padding, 0);
                tab = title;
            }
            // Final copy of the index for the click listener; the loop variable itself cannot be
            // captured.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // With expanding on, every tab gets weight 1, so width left over past the wrapped
            // content is split equally; weight 0 keeps each tab at its content width.
            mTabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, mShouldExpand ? 1f : 0f));
        }
        // Syncs with the pager's page, since no page event may arrive before the first draw.
        mCurrentPosition = mPager.getCurrentItem();
        selectTab(mCurrentPosition);
    }

    /**
     * Sets the selected state on the tab at position and clears it on every other tab; an
     * out-of-range position leaves none selected.
     */
    private void selectTab(int position) {
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            mTabs.getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for a position past the last tab, e.g. when there are no tabs, and
        // then nothing is drawn.
        View tab = mTabs.getChildAt(mCurrentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View nextTab = mTabs.getChildAt(mCurrentPosition + 1);
        // Moves both edges toward the next tab by the scroll fraction: tab 0 spanning 0 to 100 and
        // tab 1 spanning 100 to 250 at offset 0.5 give an indicator from 50 to 175.
        if (nextTab != null && mCurrentPositionOffset > 0f) {
            left += (nextTab.getLeft() - left) * mCurrentPositionOffset;
            right += (nextTab.getRight() - right) * mCurrentPositionOffset;
        }
        // A band 3 dp high along the strip's bottom edge.
        canvas.drawRect(left, getHeight() - Util.dpToPixel(3), right, getHeight(), mIndicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            View tab = mTabs.getChildAt(position);
            if (tab != null) {
                // Puts the current tab's left edge, plus the scrolled share of its width, at the
                // strip's left: a tab at 300 that is 120 wide, at offset 0.25, scrolls the row to
                // 330.
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            }
            // Redraws so the indicator follows every scroll step.
            invalidate();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only the selected state changes here; the indicator's position comes from
            // onPageScrolled.
            selectTab(position);
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}

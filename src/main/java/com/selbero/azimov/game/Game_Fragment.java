/*
 * Pages the game screen by the tab list from GameApi. The list is read in onCreate and replaced
 * whenever a tabs update arrives on the bus. The count, the titles and the page fragments all read
 * the same mTabs list, so they stay in step.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.fragments.TabsPager_F;

import java.util.ArrayList;

/**
 * The game screen: one page per game tab, rebuilt when the tabs come back from the game server.
 */
public class Game_Fragment extends TabsPager_F {

    private ArrayList<GameTab> mTabs;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerForBus();
        mTabs = GameApi.getInstance().getTabs();
    }

    @Subscribe
    public void onTabsUpdated(GameApi.OnTabsUpdated onTabsUpdated) {
        mTabs = onTabsUpdated.getTabs();
        // Pages are rebuilt only once the view exists. The current page index is read before
        // initTabs and set again after it, so a rebuild keeps the user on the same index.
        if (getView() != null) {
            int current = mViewPager.getCurrentItem();
            initTabs(getView());
            mViewPager.setCurrentItem(current);
        }
    }

    @Override
    protected int getTabCount() {
        return mTabs.size();
    }

    @Override
    protected CharSequence getTabTitle(final int position) {
        return mTabs.get(position).getTitle();
    }

    @Override
    protected Fragment getCustomFragmentInstance(final int position) {
        return mTabs.get(position).instantiateTabFragment();
    }
}

package com.selbero.azimov.interfaces;

import android.view.View;

import java.util.List;

/**
 * Puts the sections of a details screen on the tabs of its pager.
 */
public interface DetailsTabController {

    void indexSections(List<? extends DetailsSection> sections);

    int getNumberOfTabs();

    /**
     * DetailsTabControllerImpl uses section ids as tab serials and falls back to the first tab.
     */
    int getPositionByTabSerial(int tabSerial);

    void onTabSelected(int position);

    View getTabViewFromCache(int position);

    CharSequence getTabName(int position);

    /**
     * headerSpacerHeight is in pixels: the room left above the tab's content for the header.
     */
    View getTabViewFor(int position, int headerSpacerHeight);
}

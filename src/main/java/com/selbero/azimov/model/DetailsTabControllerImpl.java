package com.selbero.azimov.model;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.selbero.azimov.interfaces.DetailsSection;
import com.selbero.azimov.interfaces.DetailsTabController;
import com.selbero.azimov.view.AzimovScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * One tab per details section, named by the section's title; its serial is the section id. Each
 * tab page scrolls the section below a spacer as high as the header above it, and the first page
 * tells the header how far it has scrolled.
 */
public class DetailsTabControllerImpl implements DetailsTabController {

    private final ArrayList<DetailsSection> mSections = new ArrayList<>();

    private final SparseArray<View> mTabViews = new SparseArray<>();

    /**
     * detailsType is not used.
     */
    public DetailsTabControllerImpl(String detailsType) {
    }

    @Override
    public void indexSections(List<? extends DetailsSection> sections) {
        mSections.clear();
        mSections.addAll(sections);
    }

    @Override
    public int getNumberOfTabs() {
        return mSections.size();
    }

    /**
     * The first tab when no section has the serial.
     */
    @Override
    public int getPositionByTabSerial(int tabSerial) {
        // A linear scan; sections are few.
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.get(i).getId() == tabSerial) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onTabSelected(int position) {
    }

    @Override
    public View getTabViewFromCache(int position) {
        return mTabViews.get(position);
    }

    @Override
    public CharSequence getTabName(int position) {
        return mSections.get(position).getTitle();
    }

    @Override
    public View getTabViewFor(int position, int headerSpacerHeight) {
        View tabView = mTabViews.get(position);
        // A page is built once per position; later calls return the cached view, keeping the
        // spacer height it was built with.
        if (tabView == null) {
            View sectionView = mSections.get(position).createView();
            Context context = sectionView.getContext();
            LinearLayout page = new LinearLayout(context);
            page.setOrientation(LinearLayout.VERTICAL);
            // The spacer leaves room for the header, so the section starts below it.
            page.addView(new View(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerSpacerHeight));
            page.addView(sectionView);
            // Only the first page uses AzimovScrollView, the one that reports its scroll to the
            // header.
            ScrollView scrollView = position == 0 ? new AzimovScrollView(context) : new ScrollView(context);
            // A ScrollView takes a single child, hence the LinearLayout holding spacer and
            // section.
            scrollView.addView(page);
            tabView = scrollView;
            mTabViews.put(position, tabView);
        }
        return tabView;
    }
}

package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.PagerStripUtil;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Fragment page holding tabs bound to a {@link ViewPager}.
 * 
 * <br/>
 * <br/>
 * <b>KEY_SELECTED_TAB_POSITION</b> : Integer 0..? <br/>
 * Default : 0
 */
public abstract class AbsTabsPager_F extends AzimovFragmentImpl implements ViewPager.OnPageChangeListener {
    /**
     * Set in initTabs during onViewCreated; methods reading it, such as getCurrentFragment, assume
     * the view has been created.
     */
    protected ViewPager mViewPager;
    protected PagerSlidingTabStrip mSlidingTabs;
    protected PagerAdapter mFragmentPagerAdapter;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.fragment_tabstrip_pager, null );
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        this.initTabs( view );
    }

    /**
     * Initialize the tabs
     */
    protected void initTabs( View view ) {
        // The adapter is created anew each time the view is built, so a subclass must return a
        // fresh instance from getNewPagerAdapter.
        this.mFragmentPagerAdapter = getNewPagerAdapter();
        this.mViewPager = ( ViewPager ) view.findViewById( R.id.view_pager );
        this.mViewPager.setAdapter( this.mFragmentPagerAdapter );

        // Bind the tabs to the ViewPager
        this.mSlidingTabs = ( PagerSlidingTabStrip ) getView().findViewById( R.id.tabs );
        PagerStripUtil.stylePagerSlidingStrip( this.mSlidingTabs );
        this.mSlidingTabs.setViewPager( this.mViewPager );
        // The strip takes the page listener itself, so page events reach this fragment through the
        // strip rather than from the ViewPager.
        this.mSlidingTabs.setOnPageChangeListener( this );

        // Set the arguments tab first!
        if ( getArguments() != null ) {
            if ( getArguments().containsKey( "KEY_SELECTED_TAB_POSITION" ) ) {
                // The key is checked first, so the default of 0 is never used here; a position
                // past the adapter's count is clamped by ViewPager.
                final int selectedTab = getArguments().getInt( "KEY_SELECTED_TAB_POSITION", 0 );
                this.mViewPager.setCurrentItem( selectedTab );
            }
        }

        // Check and set via the NAV
        final Nav nav = this.getNav();
        // The Nav selection runs after the argument selection, so a Nav tab of 0 or more overrides
        // KEY_SELECTED_TAB_POSITION; -1 or less keeps it.
        if ( nav != null ) {
            final int showSelectedTab = nav.getSelectedTab();
            if ( showSelectedTab > -1 ) {
                this.mViewPager.setCurrentItem( showSelectedTab );
            }
        }

        // Hide tabs if showing only one
        if ( this.mFragmentPagerAdapter.getCount() > 1 ) {
            this.mSlidingTabs.setVisibility( View.VISIBLE );
        } else {
            this.mSlidingTabs.setVisibility( View.GONE );
        }

        // Fill strip if short
        PagerStripUtil.fillStripIfShort( mSlidingTabs );
    }

    @Override
    public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
    }

    @Override
    public void onPageSelected( int position ) {
    }

    @Override
    public void onPageScrollStateChanged( int state ) {
    }

    /**
     * Get the adapter for the tabs
     *
     * @return the adapter
     */
    protected abstract PagerAdapter getNewPagerAdapter();

    /**
     * @return the fragment currently visible
     */
    public Fragment getCurrentFragment() {
        // Valid only after initTabs has run; before that mViewPager is null.
        return this.getFragmentByPosition( this.mViewPager.getCurrentItem() );
    }

    /**
     * @return the fragment at the given position
     */
    public Fragment getFragmentByPosition( int position ) {
        final Fragment visibleFragment;

        // Either use the FragmentStatePagerAdapter's callback or look the
        // fragment up by its tag
        if ( this.mFragmentPagerAdapter instanceof FragmentStatePagerAdapter ) {
            // For a FragmentStatePagerAdapter, instantiateItem returns the fragment already held
            // for that position or creates it, so this branch does not return null for a valid
            // position.
            visibleFragment = ( Fragment ) this.mFragmentPagerAdapter.instantiateItem( this.mViewPager, position );
        } else {
            // Other adapters are looked up by tag in the child fragment manager; the result is
            // null when that page has not been created yet.
            final String tagName = makeFragmentName( mViewPager.getId(), position );
            visibleFragment = this.getChildFragmentManager().findFragmentByTag( tagName );
        }

        return visibleFragment;
    }

    // Same tag format as FragmentPagerAdapter
    public static String makeFragmentName( int viewId, int index ) {
        // Builds a tag such as "android:switcher:2131:0" for view id 2131 and position 0; it has
        // to keep this exact format for the lookups to match.
        return "android:switcher:" + viewId + ":" + index;
    }
}

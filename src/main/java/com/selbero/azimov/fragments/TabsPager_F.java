/*
 * Pager whose page count, titles and page fragments all come from abstract methods of the
 * subclass. A FragmentStatePagerAdapter on the child fragment manager serves the pages, so pages
 * can be destroyed and later restored from saved state. Tabs can use a custom view from
 * getTabView, which gets a 1-based index, and page selection is forwarded to the onTabChanged
 * hook.
 */
package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.view.PagerSlidingTabStrip;

/**
 * Tabs pager whose pages, titles and optional custom tab views come from the subclass.
 */
public abstract class TabsPager_F extends AbsTabsPager_F {

    @Override
    protected PagerAdapter getNewPagerAdapter() {
        return new TabsAdapter();
    }

    @Override
    public void onPageSelected( int position ) {
        onTabChanged( position );
    }

    protected abstract int getTabCount();

    protected abstract CharSequence getTabTitle( int position );

    /**
     * @return the page fragment at the position
     */
    protected abstract Fragment getCustomFragmentInstance( int position );

    /**
     * @return a custom tab view holding a R.id.title text, or null for a plain title tab
     */
    protected View getTabView( int indexStartOne ) {
        // Returning null here leaves the tab strip to show a plain title tab.
        return null;
    }

    /**
     * Empty hook that subclasses override to react when the selected page changes.
     */
    protected void onTabChanged( int position ) {
    }

    private class TabsAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        TabsAdapter() {
            // Uses the child fragment manager because the pages are nested inside this fragment.
            super( getChildFragmentManager() );
        }

        @Override
        public Fragment getItem( int position ) {
            // The state adapter only calls this when it has no fragment for the position, so
            // subclasses must return a new instance each time.
            return getCustomFragmentInstance( position );
        }

        @Override
        public int getCount() {
            return getTabCount();
        }

        @Override
        public CharSequence getPageTitle( int position ) {
            return getTabTitle( position );
        }

        @Override
        public View getCustomTabView( ViewGroup parent, int position ) {
            // Converts the 0-based position to a 1-based index: for example, position 0 asks
            // getTabView for tab 1.
            final View tab = getTabView( position + 1 );
            // A custom view must contain a TextView with id title, which receives the page title
            // here.
            if ( tab != null ) {
                ( ( TextView ) tab.findViewById( R.id.title ) ).setText( getPageTitle( position ) );
            }
            return tab;
        }
    }
}

package com.selbero.azimov.fragments;

import android.support.v4.app.Fragment;
import android.view.View;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.DataObjectLister;
import com.pritelor.core.model.FilterSet;
import com.pritelor.core.model.Schedule;
import com.selbero.azimov.model.TopFilter;

/**
 * The schedule by top filter: an "all" tab, then one tab per top filter; the chosen tab is
 * remembered.
 */
public class Schedule_Pager_Fragment extends AbsTopFiltersPager_F {

    @Override
    protected int getTabCount() {
        // One extra tab for "all" at position 0; for example, 3 top filters give 4 tabs.
        return TopFilter.topfilter_count() + 1;
    }

    @Override
    protected CharSequence getTabTitle( int position ) {
        // Position 0 maps to the "all" serial through TopFilter_F.
        return TopFilter.getTopFilterNameBySerial( TopFilter_F.getSerialFromPosition( position ) );
    }

    @Override
    protected Fragment getNewFragment() {
        return new Page();
    }

    @Override
    protected void initTabs( View view ) {
        super.initTabs( view );
        // Without a tab asked by the arguments or the Nav, the last chosen filter is shown
        if ( mViewPager.getCurrentItem() == 0 ) {
            final int selected = TopFilter.getSelected( getApplicationContext() );
            // Starts at 1 because position 0 is "all". If several positions match the serial, the
            // last one wins.
            for ( int i = 1; i < mFragmentPagerAdapter.getCount(); i++ ) {
                if ( TopFilter_F.getSerialFromPosition( i ) == selected ) {
                    mViewPager.setCurrentItem( i );
                }
            }
        }
    }

    /**
     * The schedule items of the top filter given under TopFilter.KEY_SERIAL.
     */
    public static class Page extends DataObjectList_F {

        @Override
        protected DataObject[] getRows() {
            // Without a serial, ALL_SERIAL is used and no top filter is set.
            final int serial = getArguments().getInt( TopFilter.KEY_SERIAL, TopFilter.ALL_SERIAL );
            final FilterSet filters = new FilterSet();
            if ( serial != TopFilter.ALL_SERIAL ) {
                // The filter is an object created with the serial, as text, for its uid.
                filters.topFilter = DataObject.helperForType( DataObject.TYPE_TOP_FILTER ).createWithUid( String.valueOf( serial ) );
            }
            // Always sorted by date, whichever filter is set.
            return Schedule.helper().listForFilters( filters, DataObjectLister.Sort.SORT_DATE );
        }
    }
}

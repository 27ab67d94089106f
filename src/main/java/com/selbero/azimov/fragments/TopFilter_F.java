package com.selbero.azimov.fragments;

import com.selbero.azimov.model.TopFilter;

/**
 * Maps top-filter tabs to filters: position 0 is "all", then the filters by sort order.
 */
public class TopFilter_F {

    public static int getSerialFromPosition( int position ) {
        // Tab ids start at 1, so position 0 asks for tab id 1.
        return TopFilter.getTopFilterSerialByTabId( position + 1 );
    }
}

/*
 * Lists venues with no filters in the lister's default sort order; a tap opens the venue's
 * details.
 */
package com.selbero.azimov.fragments;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.DataObjectLister;
import com.pritelor.core.model.Venue;

public class VenueCategoryList_Fragment extends DataObjectList_F {

    @Override
    protected DataObject[] getRows() {
        return Venue.helper().listForFilters( null, DataObjectLister.Sort.SORT_DEFAULT );
    }
}

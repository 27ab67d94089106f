/*
 * Lists schedule categories with no filters in the lister's default sort order; a tap opens the
 * category's details.
 */
package com.selbero.azimov.fragments;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.DataObjectLister;
import com.pritelor.core.model.ScheduleCategory;

public class EventCategoryList_Fragment extends DataObjectList_F {

    @Override
    protected DataObject[] getRows() {
        return ScheduleCategory.helper().listForFilters( null, DataObjectLister.Sort.SORT_DEFAULT );
    }
}

/*
 * Lists index objects with no filters in the default sort order; a tap opens the tapped object's
 * details.
 */
package com.selbero.azimov.fragments;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.DataObjectLister;
import com.pritelor.core.model.Index;

public class IndexCategoryList_Fragment extends DataObjectList_F {

    @Override
    protected DataObject[] getRows() {
        return Index.helper().listForFilters( null, DataObjectLister.Sort.SORT_DEFAULT );
    }
}

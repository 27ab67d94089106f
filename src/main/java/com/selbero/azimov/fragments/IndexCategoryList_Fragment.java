package com.selbero.azimov.fragments;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.DataObjectLister;

public class IndexCategoryList_Fragment extends DataObjectList_F {

    @Override
    protected DataObject[] getRows() {
        return DataObject.helperForType( DataObject.TYPE_INDEX_CATEGORY ).listForFilters( null, DataObjectLister.Sort.SORT_DEFAULT );
    }
}

/*
 * Lists data objects supplied by subclasses through getRows, in a ListView built in code with a
 * DataObjectArrayAdapter. A tap wraps the tapped object in a Nav and posts it through
 * ReplaceInfoUtil to open that object's details.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritelor.core.adapter.DataObjectArrayAdapter;
import com.pritelor.core.model.DataObject;
import com.pritelor.core.row.DataObjectRow;
import com.selbero.azimov.R;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * A list of data objects from the core listers; a tap opens the object's details.
 */
public abstract class DataObjectList_F extends AzimovFragmentImpl {

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        final ListView list = new ListView( getActivity() );
        final DataObjectArrayAdapter adapter = new DataObjectArrayAdapter( new DataObjectRow.Factory( getActivity(), R.layout.data_object_row ) );
        // The rows are fetched once per view creation, so newer data only shows once the view is
        // created again.
        adapter.setRows( getRows() );
        list.setAdapter( adapter );
        list.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The adapter item at the tapped position is the DataObject that getRows returned
                // at that index.
                ReplaceInfoUtil.post( new Nav( ( DataObject ) adapter.getItem( position ) ) );
            }
        } );
        return list;
    }

    /**
     * @return the objects to list
     */
    protected abstract DataObject[] getRows();
}

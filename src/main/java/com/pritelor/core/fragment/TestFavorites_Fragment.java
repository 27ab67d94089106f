/*
 * Shows the favorite objects in a date-sorted list, and tapping a row navigates to that object
 * through the Controller. The rows come from Schedule.helper with a FilterSet whose favorite flag
 * is set. They are loaded once, when the view is created, and nothing here reloads them
 * afterwards.
 */
package com.pritelor.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pritelor.core.adapter.DataObjectArrayAdapter;
import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.DataObjectLister;
import com.pritelor.core.model.FilterSet;
import com.pritelor.core.model.Schedule;
import com.pritelor.core.row.DataObjectRow;
import com.pritelor.core.view.HeaderFooterLayout;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;

public class TestFavorites_Fragment extends AzimovFragmentImpl {

    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        // Runs once per fragment creation, before any view exists.
        registerForBus();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {

        Context context = getActivity();
        HeaderFooterLayout layout = new HeaderFooterLayout(context, 0);

        ListView list = new ListView(context);
        // Declared final so the click listener can look up items by position.
        final DataObjectArrayAdapter adapter = new DataObjectArrayAdapter(new DataObjectRow.Factory(context , R.layout.data_object_row));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Object rawItem = adapter.getItem(position);
                // Items that are not DataObject are ignored, so tapping them does nothing.
                if (rawItem instanceof DataObject) {

                    DataObject item = (DataObject)rawItem;
                    Controller.sharedInstance().handleNav(new Nav(item));

                }

            }
        });

        // Only the favorite flag is set; every other FilterSet field keeps its default.
        FilterSet filter = new FilterSet();
        filter.favorite = true;

        // A snapshot taken at view creation; later favorite changes appear only when the view is
        // rebuilt.
        adapter.setRows(Schedule.helper().listForFilters(filter, DataObjectLister.Sort.SORT_DATE));

        // The list goes into the layout's scrolling content area.
        layout.setContentScroll(list);

        return layout;

    }

}

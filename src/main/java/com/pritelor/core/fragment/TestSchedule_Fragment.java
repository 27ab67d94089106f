/*
 * Lists schedule objects sorted by date, and tapping a row navigates to that object through the
 * Controller. The rows load once, when the view is created, with no filter set. The fragment
 * registers for DataObjectStatus notifications, but dataObjectChanged is empty, so those
 * notifications leave the list untouched. It differs from the favorites screen only in that
 * registration and in passing a null filter.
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
import com.pritelor.core.model.DataObjectStatus;
import com.pritelor.core.model.Schedule;
import com.pritelor.core.row.DataObjectRow;
import com.pritelor.core.view.HeaderFooterLayout;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.pojo.Nav;

public class TestSchedule_Fragment extends AzimovFragmentImpl implements DataObjectStatus.IListener {

    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);

        // Makes this fragment a DataObjectStatus listener before it joins the bus; its callback is
        // dataObjectChanged below.
        DataObjectStatus.registerNotify(this);
        registerForBus();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {

        Context context = getActivity();
        HeaderFooterLayout layout = new HeaderFooterLayout(context, 0);

        ListView list = new ListView(context);
        // Declared final so the click listener can read items from it by position.
        final DataObjectArrayAdapter adapter = new DataObjectArrayAdapter(new DataObjectRow.Factory(context , R.layout.data_object_row));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Object rawItem = adapter.getItem(position);
                // Items that are not DataObject are skipped, so tapping them does nothing.
                if (rawItem instanceof DataObject) {

                    DataObject item = (DataObject)rawItem;
                    Controller.sharedInstance().handleNav(new Nav(item));

                }

            }
        });

        // Passes a null filter, where the favorites screen passes a FilterSet with favorite set;
        // the sort order is the same.
        adapter.setRows(Schedule.helper().listForFilters(null, DataObjectLister.Sort.SORT_DATE));

        layout.setContentScroll(list);

        return layout;

    }

    /**
     * Empty, so changed objects do not update the adapter; the list keeps the rows loaded in
     * onCreateView.
     */
    @Override
    public void dataObjectChanged(DataObject obj) {

    }

}

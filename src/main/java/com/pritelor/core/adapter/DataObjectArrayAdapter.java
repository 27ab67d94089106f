/*
 * Backs a list view with an array of data objects and hands each row's view to the row factory.
 * The factory receives the adapter and the position, so it can read the item back through getItem.
 */
package com.pritelor.core.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.row.IRowFactory;

/**
 * A list of data objects whose row views come from a row factory.
 */
public class DataObjectArrayAdapter extends BaseAdapter {

    private final IRowFactory mFactory;
    @NonNull
    private DataObject[] mRows = new DataObject[0];

    public DataObjectArrayAdapter(@NonNull IRowFactory factory) {
        mFactory = factory;
    }

    public void setRows(@Nullable DataObject[] rows) {
        // The array is kept by reference, not copied. A null array becomes an empty one, so
        // getCount and getItem never see null.
        mRows = (rows == null ? new DataObject[0] : rows);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.length;
    }

    @Override
    public DataObject getItem(int position) {
        return mRows[position];
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different object after setRows changes
        // the order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mFactory.getRow(this, position, convertView, parent);
    }
}

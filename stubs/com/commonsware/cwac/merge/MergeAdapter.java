/*
 * Stand-in for CWAC MergeAdapter (not served by the registries here): a ListAdapter that shows
 * its pieces, adapters and single views, one after another.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private final List<ListAdapter> mPieces = new ArrayList<ListAdapter>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(adapter);
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    /**
     * Adds a single view as one row; it is not clickable.
     */
    public void addView(final View view) {
        addAdapter(new ArrayAdapter<View>(view.getContext(), 0, new View[]{view}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }
        });
    }

    /**
     * The piece adapter that holds the row at this position, or null.
     */
    public ListAdapter getAdapter(int position) {
        for (ListAdapter piece : mPieces) {
            if (position < piece.getCount()) {
                return piece;
            }
            position -= piece.getCount();
        }
        return null;
    }

    private int offsetOf(ListAdapter adapter) {
        int offset = 0;
        for (ListAdapter piece : mPieces) {
            if (piece == adapter) {
                break;
            }
            offset += piece.getCount();
        }
        return offset;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter piece : mPieces) {
            count += piece.getCount();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Here and in getItemId, getView and isEnabled, a position past the last row throws
        // NullPointerException in this stub; CWAC's MergeAdapter gives null, -1, null and false.
        ListAdapter piece = getAdapter(position);
        return piece.getItem(position - offsetOf(piece));
    }

    @Override
    public long getItemId(int position) {
        ListAdapter piece = getAdapter(position);
        return piece.getItemId(position - offsetOf(piece));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListAdapter piece = getAdapter(position);
        return piece.getView(position - offsetOf(piece), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        int count = 0;
        for (ListAdapter piece : mPieces) {
            count += piece.getViewTypeCount();
        }
        return Math.max(count, 1);
    }

    @Override
    public int getItemViewType(int position) {
        int typeOffset = 0;
        for (ListAdapter piece : mPieces) {
            if (position < piece.getCount()) {
                int type = piece.getItemViewType(position);
                return type < 0 ? type : typeOffset + type;
            }
            position -= piece.getCount();
            typeOffset += piece.getViewTypeCount();
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        ListAdapter piece = getAdapter(position);
        return piece.isEnabled(position - offsetOf(piece));
    }
}

package com.pritelor.core.row;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Builds, or rebinds, the row view for one position of an adapter.
 */
public interface IRowFactory {

    /**
     * convertView, when not null, is an earlier row that may be reused; a view is always returned.
     */
    @NonNull
    View getRow(@NonNull BaseAdapter adapter, int position, @Nullable View convertView, ViewGroup parent);
}

/*
 * Builds a tab pager whose pages are each tied to a top-filter serial, which
 * TopFilter_F.getSerialFromPosition derives from the pager position. Each page fragment comes from
 * the subclass's getNewFragment, with arguments taken from getArgs plus that serial. When a tab
 * changes, the serial for the new position is recorded through TopFilter.select. Tab views are
 * inflated and styled from theme values keyed by the index passed in.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.model.Reflect;
import com.selbero.azimov.model.Theme;
import com.selbero.azimov.model.TopFilter;
import com.selbero.azimov.pojo.Nav;

public abstract class AbsTopFiltersPager_F extends TabsPager_F {
    @Override
    protected Fragment getCustomFragmentInstance(int position) {
        final int topFilterSerial = TopFilter_F.getSerialFromPosition(position);
        final Fragment f = getNewFragment();
        // The Bundle copy constructor copies the mappings, so the serial goes into a new bundle
        // rather than the one getArgs returned.
        final Bundle args = new Bundle(getArgs(position));
        args.putInt(TopFilter.KEY_SERIAL, topFilterSerial);
        f.setArguments(args);
        return f;
    }

    @Override
    public Nav getNavFromArgs() {
        // Returns null when there are no arguments or no Uri under "navigation".
        Nav nav = null;
        final Bundle args = this.getArguments();
        if (args != null) {
            final Uri uri = args.getParcelable("navigation");
            if (uri != null) {
                nav = new Nav(uri);
            }
        }
        return nav;
    }

    protected Bundle getArgs(int position) {
        return new Bundle();
    }

    @Override
    protected View getTabView(int indexStartOne) {
        // The index is appended to the drawable name, so index 2 looks up custom_tab_indicator_2.
        final View tab = View.inflate(getActivity(), R.layout.tab_view_top_filter, null);
        final Drawable d = Theme.getDrawableSelector(getApplicationContext(),
                "custom_tab_indicator_" + indexStartOne, true);
        // If no themed drawable exists, the tab keeps the background from its layout.
        if (d != null) {
            Reflect.setViewBackgroundDrawable(tab, d);
        }

        // The themed sp size is used when present; otherwise the R.dimen value is the fallback.
        final float textSize = Theme.getDimensionSp(getApplicationContext(), "custom_tab_indicator_textSize",
                R.dimen.custom_tab_indicator_textSize);
        final TextView tabTV = (TextView) tab.findViewById(R.id.title);
        tabTV.setTextSize(textSize);
        return tab;
    }

    @Override
    protected void onTabChanged(int position) {
        final int topFilterSerial = TopFilter_F.getSerialFromPosition(position);
        TopFilter.select(getActivity().getApplicationContext(), topFilterSerial);
    }

    /**
     * @return new instance of the fragment
     */
    protected abstract Fragment getNewFragment();
}

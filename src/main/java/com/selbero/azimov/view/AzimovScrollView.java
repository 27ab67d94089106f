package com.selbero.azimov.view;

import android.content.Context;
import android.widget.ScrollView;

import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.otto.OnDetailListScrollEvent;

/**
 * A scroll view that posts its scroll position on the bus, for the details header to follow.
 */
public class AzimovScrollView extends ScrollView {

    public AzimovScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Posts on every scroll change, so subscribers run often; t is the new vertical scroll
        // offset.
        BusProvider.getInstance().post(new OnDetailListScrollEvent(t));
    }
}

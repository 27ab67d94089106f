package com.selbero.azimov.fragments;

import com.selbero.azimov.model.otto.BusProvider;

/**
 * A screen that receives bus events while it is resumed.
 */
public class Azimov_F extends AzimovFragmentImpl {

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so no events arrive while paused.
        BusProvider.register( this );
    }

    @Override
    public void onPause() {
        BusProvider.unregister( this );
        super.onPause();
    }
}

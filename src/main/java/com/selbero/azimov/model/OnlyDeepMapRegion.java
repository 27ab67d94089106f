package com.selbero.azimov.model;

import com.selbero.azimov.interfaces.InterfaceRegion;

/**
 * The single region of a deep map whose configuration has no regions.
 */
public class OnlyDeepMapRegion implements InterfaceRegion {

    private final String mName;

    public OnlyDeepMapRegion(String name) {
        mName = name;
    }

    @Override
    public String getName() {
        return mName;
    }
}

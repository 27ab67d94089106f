/*
 * Reads a deep-map region's name from its JSON on each call. A missing name gives an empty string.
 */
package com.selbero.azimov.model;

import com.selbero.azimov.interfaces.InterfaceRegion;

import org.json.JSONObject;

/**
 * A region of the deep-map configuration.
 */
public class DeepMapRegion implements InterfaceRegion {

    private final JSONObject mRegion;

    public DeepMapRegion(JSONObject region) {
        mRegion = region;
    }

    @Override
    public String getName() {
        return mRegion.optString("name");
    }
}

package com.selbero.azimov.interfaces;

/**
 * A map region: a deep-map region or the single region of a deep map without regions.
 */
public interface InterfaceRegion {

    /**
     * DeepMapRegion returns an empty string, not null, for a region without a name.
     */
    String getName();
}

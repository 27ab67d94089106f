/*
 * A lazily created single instance that reports the deep-maps feature as disabled.
 */
package com.pritelor.core.service;

public class DeepMapsService {

    private static DeepMapsService sInstance;

    public static DeepMapsService sharedInstance() {
        // Creation is not synchronized, so concurrent first calls could each build an instance.
        if (sInstance == null) {
            sInstance = new DeepMapsService();
        }
        return sInstance;
    }

    public boolean getEnabled() {
        return false;
    }
}

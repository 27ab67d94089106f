package com.pritelor.core.util;

import android.location.Location;
import android.support.annotation.Nullable;

public final class LocationUtil {

    /**
     * A location from latitude and longitude text, or null when either is missing or not a number.
     */
    @Nullable
    public static Location fromStrings(@Nullable String lat, @Nullable String lng) {
        if (lat == null || lng == null) {
            return null;
        }
        try {
            // The provider name is left empty; only latitude and longitude are set.
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(lat));
            location.setLongitude(Double.parseDouble(lng));
            return location;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

package com.selbero.azimov.services;

import android.location.Location;

import java.util.Locale;

public class LocationService {

    /**
     * The distance between two places as "850 m" or "1.2 km", or null when either is unknown.
     */
    public static String distance(Location from, Location to) {
        if (from == null || to == null) {
            return null;
        }
        // Below 1000 m whole metres are shown, otherwise km with one decimal: 850.4 gives "850 m"
        // and 1234 gives "1.2 km". The decimal mark follows the device locale.
        float meters = from.distanceTo(to);
        return meters < 1000 ? String.format(Locale.getDefault(), "%d m", Math.round(meters))
                : String.format(Locale.getDefault(), "%.1f km", meters / 1000);
    }
}

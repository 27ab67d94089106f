/*
 * Places the device by setting a last known location on Robolectric's LocationManager shadow, then
 * reads a seeded venue's distance string. distanceFrom sets the place and loads venue 1 afresh, so
 * each reading uses the new location. The test grants fine location permission before any reading.
 */
package com.selbero.azimov.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Venue;
import com.selbero.azimov.Controller;
import com.selbero.azimov.EventDb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A venue's distance from the device's last known place. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Rule
    public EventDb mEventDb = new EventDb();

    private static String distanceFrom(double lat, double lng) {
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        LocationManager manager = (LocationManager) Model.sharedInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        // A new venue object each call, so no earlier distance is reused.
        return Venue.helper().createWithUid("1").getDistanceString();
    }

    @Test
    public void venueDistanceInMetersOrKilometers() throws Exception {
        shadowOf(Controller.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mEventDb.create().execute("INSERT INTO venue (serial, name, gps_lat, gps_long) VALUES (?, ?, ?, ?)", 1, "Grandstand", 51.0, -114.0);
        DataObject venue = Venue.helper().createWithUid("1");
        // No location has been set yet, so there is no distance.
        assertNull(venue.getDistanceString());
        // 0.002 degrees of latitude is about 0.002 × 111.2 km ≈ 222 m, shown in whole metres below
        // a kilometre.
        assertEquals("222 m", distanceFrom(51.002, -114.0));
        // 0.01 degrees is about 1112 m, shown in kilometres with one decimal.
        assertEquals("1.1 km", distanceFrom(51.01, -114.0));
        // Venue 2 has no row, so it has no distance.
        assertNull(Venue.helper().createWithUid("2").getDistanceString());
    }
}

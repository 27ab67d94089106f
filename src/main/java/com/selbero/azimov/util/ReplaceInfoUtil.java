package com.selbero.azimov.util;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.pojo.Nav;

/**
 * Asks, over the bus, for the screen of a Nav or of an object's details; the Controller opens it.
 */
public class ReplaceInfoUtil {

    public static void post(Nav nav) {
        BusProvider.post(nav);
    }

    public static void post(DataObject obj) {
        // Object details go through the same Nav path as any other screen.
        post(new Nav(obj));
    }
}

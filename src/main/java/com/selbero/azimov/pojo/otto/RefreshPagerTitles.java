package com.selbero.azimov.pojo.otto;

/**
 * Posted when the titles of the details tabs have changed.
 */
public class RefreshPagerTitles {
}

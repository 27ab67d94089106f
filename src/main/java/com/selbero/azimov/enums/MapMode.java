/*
 * Map display modes, kept in declaration order.
 */
package com.selbero.azimov.enums;

public enum MapMode {
    deepMap,
    googleMap
}

/*
 * Limits a float to the range min to max; min wins if larger.
 */
package com.selbero.azimov.util;

public class MathUtil {

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}

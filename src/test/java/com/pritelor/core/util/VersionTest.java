/*
 * Parts compare as numbers (10 above 9), missing trailing parts and non-numeric parts count as
 * zero, and comparing with a plain String yields 1.
 */
package com.pritelor.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    @Test
    public void compare() {
        assertEquals(1, new Version("1.2.10").compareTo(new Version("1.2.9")));
        assertEquals(0, new Version("1.2").compareTo(new Version("1.2.0.0")));
        assertEquals(0, new Version("1.x.3").compareTo(new Version("1.0.3")));
        assertEquals(1, new Version("9").compareTo("9"));
    }
}

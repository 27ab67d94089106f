/*
 * Checks that a Nav path names its screen class. It also checks that Controller.getFragment builds
 * the matching fragment with the path as its navigation argument, or gives null for an unknown
 * class.
 */
package com.selbero.azimov.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.IndexList_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * How a Nav names its screen, and how Controller.handleNav turns it into a fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class NavTest {

    @Test
    public void pathsNameTheirScreens() {
        assertEquals("event", new Nav("/event").getClassName()); // no serial: no object's details
        // A path naming an _Activity class counts as an activity.
        assertTrue(new Nav("/AttendeeList_Activity").isActivity());
    }

    @Test
    public void screensForClassNames() {
        Fragment list = Controller.getFragment(new Nav("/IndexList?title=Speakers"));
        assertEquals(IndexList_Fragment.class, list.getClass());
        // The argument is the parsed Uri of the whole path, query included.
        assertEquals(Uri.parse("/IndexList?title=Speakers"), list.getArguments().getParcelable("navigation"));
        // An unknown class name gives no fragment rather than an error.
        assertNull(Controller.getFragment(new Nav("/NoSuchScreen")));
    }
}

package com.selbero.azimov.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.support.v4.app.Fragment;

import com.pritelor.core.model.Venue;
import com.selbero.azimov.Controller;
import com.selbero.azimov.fragments.DetailsView_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.Schedule_Pager_Fragment;
import com.selbero.azimov.game.GameLeaderBoard_F;
import com.selbero.azimov.model.Attendee;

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
        assertEquals("Diagnostics_Fragment", new Nav("/debug").getClassName());
        assertEquals("com.pritelor.core.fragment.TestFavorites_Fragment", new Nav("/test_favorites").getClassName());
        assertEquals("DetailsView_Fragment", new Nav("/event?serial=2").getClassName());
        assertEquals("event", new Nav("/event").getClassName());
        Nav web = new Nav("https://example.org/map.png?size=2");
        assertEquals("WebView_Fragment", web.getClassName());
        assertEquals("https://example.org/map.png?size=2", web.link_url());
        assertTrue(new Nav("/AttendeeList_Activity").isActivity());
    }

    @Test
    public void objectsMakeNavsAndBack() {
        Nav venue = new Nav(new Nav("/venue?serial=3").getObj());
        assertEquals("/venue?serial=3", venue.toString());
        assertTrue(venue.getObj() instanceof Venue);
        assertEquals(4, new Nav("/attendee?serial=4").obj().serial());
        assertEquals("/attendee?serial=4", new Nav(new Attendee(4)).toString());
    }

    @Test
    public void handleNavCompletesClassNames() {
        Fragment list = Controller.getFragment(new Nav("/IndexList?title=Speakers"));
        assertEquals(IndexList_Fragment.class, list.getClass());
        assertEquals(Uri.parse("/IndexList?title=Speakers"), list.getArguments().getParcelable("navigation"));
        assertEquals(Schedule_Pager_Fragment.class,
                Controller.getFragment(new Nav("/com.selbero.azimov.fragments.Schedule_Pager_Fragment")).getClass());
        assertEquals(GameLeaderBoard_F.class, Controller.getFragment(new Nav("/leaderboard")).getClass());
        assertEquals(DetailsView_Fragment.class, Controller.getFragment(new Nav("/index?serial=1")).getClass());
        assertNull(Controller.getFragment(new Nav("/NoSuchScreen")));
    }
}

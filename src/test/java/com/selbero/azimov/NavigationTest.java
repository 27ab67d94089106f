package com.selbero.azimov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.WebView_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * J2 from the app's start: the menu lists the tabs and opens the chosen one, a link tab as a web page.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Test
    public void opensEachKindOfScreen() throws Exception {
        Screen screen = Screen.start().settle();
        RoboMenu menu = new RoboMenu(screen.activity);
        screen.activity.onCreateOptionsMenu(menu);

        assertEquals(WebView_Fragment.class, choose(screen, menu, "Site Map").getClass());
        assertTrue(shadowOf((WebView) current(screen).getView()).getLastLoadedUrl().endsWith("/images/site_map_800x600.png"));
        assertEquals(IndexList_Fragment.class, choose(screen, menu, "Speakers").getClass());
        assertTrue(screen.texts().contains("Alex Rivera"));
    }

    private static Fragment choose(Screen screen, RoboMenu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                screen.activity.onOptionsItemSelected(menu.getItem(i));
            }
        }
        return current(screen.settle());
    }

    private static Fragment current(Screen screen) {
        return screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}

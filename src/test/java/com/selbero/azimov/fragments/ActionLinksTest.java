/*
 * Starts the app on its default Home tab and follows the banner rotation through the analytics
 * hits it records. Each step notes how many hits the shared list already holds, and nextHit waits
 * for a later hit with the wanted action. The first test goes on to click a banner, pause and
 * resume the activity, switch to Partners and back, and open a row. The second writes the
 * portrait-lock setting and drives the start and stop callbacks to see when the requested
 * orientation changes.
 */
package com.selbero.azimov.fragments;

import static com.selbero.azimov.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selbero.azimov.EventDb;
import com.selbero.azimov.Screen;
import com.selbero.azimov.model.Model;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/**
 * The default tab "Home" is an action-links page with sections and rotating banners; "Partners"
 * lists its links flat. The analytics stand-in's hits are shared, so only new ones are read.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionLinksTest {

    /**
     * Maps each Home banner's label, which arrives as a hit's "&el" value, to the link a click on
     * that banner must open.
     */
    private static final Map<String, String> HOME_BANNERS = Map.of("Fair food", "https://food.example.org/",
            "Rodeo tickets", "https://tickets.example.org/rodeo");

    @Rule
    public EventDb mEventDb = new EventDb();

    private Screen screen;

    @Test
    public void homeShowsSectionsAndRotatingBannersPartnersIsFlat() throws Exception {
        // Taken before the screen starts, so that the first Impression fired by Home is counted
        // among the new hits.
        int seen = GoogleAnalytics.HITS.size();
        screen = Screen.start().settle();
        assertEquals(List.of("Explore the Fair", "Rodeo Finals", "Full Schedule", "Grandstand", "Meet the Judges",
                "Tickets and Info", "Buy Tickets", "Site Map", "Home"), screen.texts());

        // the page's banner shows and is counted; a click opens its link and is counted
        Map<String, String> shown = nextHit(seen, "Impression");
        assertTrue(HOME_BANNERS.containsKey(shown.get("&el")));
        // The category path is built from the current project id, for example
        // "/7/Advertising/Banners" when Model.getPid() returns 7.
        assertEquals("/" + Model.getPid() + "/Advertising/Banners", shown.get("&ec"));
        ImageSwitcher banner = find(screen.activity.findViewById(android.R.id.content), ImageSwitcher.class);
        assertNotNull(((ImageView) banner.getCurrentView()).getDrawable());
        // Reset just before the click, so the Click Through hit that follows cannot be mistaken
        // for one from the earlier impression.
        seen = GoogleAnalytics.HITS.size();
        banner.performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(HOME_BANNERS.get(shown.get("&el")), opened.getDataString());
        assertEquals(shown.get("&el"), nextHit(seen, "Click Through").get("&el"));

        // back from the browser, the rotation goes on with the next banner
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen.activity);
        // The pause stands in for leaving to the browser; the hit count is taken after settling,
        // so only the impression fired by the resume is read.
        screen.settle();
        seen = GoogleAnalytics.HITS.size();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen.activity);
        String next = nextHit(seen, "Impression").get("&el");
        // The resumed rotation must show a Home banner other than the one that was clicked.
        assertTrue(HOME_BANNERS.containsKey(next) && !next.equals(shown.get("&el")));

        ActionLinks_Fragment home = (ActionLinks_Fragment) screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The adapter count is noted before leaving Home, so the rebuild on return can be compared
        // against it.
        int adapters = home.mAdapters.size();
        screen.chooseTab("Partners");
        assertEquals(List.of("Ranch Supply Co.", "Prairie Radio", "Partners"), screen.texts());

        // back on Home, its rebuilt view has the adapters and loaders of one dataset; the banners
        // run again and a tapped link opens its target
        seen = GoogleAnalytics.HITS.size();
        screen.activity.onBackPressed();
        screen.settle();
        assertEquals("Home", screen.activity.getTitle().toString());
        assertEquals(adapters, home.mAdapters.size());
        // With the size check above, the test takes the absence of a loader at the id equal to the
        // adapter count as its sign that the rebuilt view did not start a second set of loaders.
        assertNull(home.getLoaderManager().getLoader(adapters));
        nextHit(seen, "Impression");
        // row() only searches the list's current children, so Grandstand has to be laid out on
        // screen at this point.
        row("Grandstand").performClick();
        screen.settle();
        assertTrue(screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof DetailsView_Fragment);
        assertTrue(screen.texts().contains("North gate"));
    }

    @Test
    public void portraitLockIsReleasedOnlyByTheScreenThatSetIt() throws Exception {
        screen = Screen.start().settle();
        // The setting is written after the screen has already started, so the pause, stop and
        // start that follow are what bring it into effect.
        mEventDb.create().execute("INSERT INTO settings VALUES ('CONIFG_lock_action_link_portrait', '1')");
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(screen.activity);
        instrumentation.callActivityOnStop(screen.activity);
        instrumentation.callActivityOnStart(screen.activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.activity.getRequestedOrientation());
        instrumentation.callActivityOnStop(screen.activity);
        // Stopping releases the lock back to SENSOR, because it was this screen that set portrait
        // on start.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, screen.activity.getRequestedOrientation());

        // portrait that the activity asked for itself stays
        screen.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Portrait was requested by the activity before this start, and the stop that follows
        // leaves it in place.
        instrumentation.callActivityOnStart(screen.activity);
        instrumentation.callActivityOnStop(screen.activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.activity.getRequestedOrientation());
    }

    /**
     * Polls through screen.waitFor and keeps the last hit after index from whose "&ea" matches the
     * action, then fails with the action's name if none appears.
     */
    private Map<String, String> nextHit(int from, String action) {
        // A one-element array, because the lambda may only capture effectively final locals but
        // has to hand the found hit back out.
        Map<String, String>[] found = new Map[1];
        screen.waitFor(() -> {
            // The scan holds the list's monitor, so appends made under that same lock cannot
            // change the list while the subList view is being walked.
            synchronized (GoogleAnalytics.HITS) {
                for (Map<String, String> hit : GoogleAnalytics.HITS.subList(from, GoogleAnalytics.HITS.size())) {
                    if (action.equals(hit.get("&ea"))) found[0] = hit;
                }
            }
            return found[0] != null;
        });
        assertNotNull(action, found[0]);
        return found[0];
    }

    /**
     * Matches the text of each child's title view against the given title and fails with that
     * title when no child matches; rows scrolled out of the list are not among its children.
     */
    private View row(String title) {
        ListView list = find(screen.activity.findViewById(android.R.id.content), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(com.selbero.azimov.R.id.title);
            if (text != null && title.contentEquals(text.getText())) return list.getChildAt(i);
        }
        throw new AssertionError(title);
    }
}

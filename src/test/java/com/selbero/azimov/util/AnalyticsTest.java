package com.selbero.azimov.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selbero.azimov.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * Screens and events go to the tracker under the pid, added where the name does not start with it.
 * Other tests' banners may send hits meanwhile, so each hit is picked by its label or type.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Measurement Protocol keys: &el the event label and &t the hit type; below, &ec is the
     * category, &ea the action, &cd the screen name.
     */
    private static final String EVENT = "&el", SCREEN = "&t";

    @Test
    public void namesArePrefixedWithThePidOnce() throws Exception {
        String pid = "/" + Model.getPid();
        Analytics analytics = Analytics.getInstance();
        // A name without the pid gets it; one already starting with it is not prefixed again.
        assertEquals(pid + "/Home", hit(() -> analytics.trackEvent("/Home", "Tap", "b"), EVENT, "b").get("&ec"));
        assertEquals(pid + "/Home", hit(() -> analytics.trackEvent(pid + "/Home", "Tap", "c"), EVENT, "c").get("&ec"));
        assertEquals(pid + "/Home", hit(() -> analytics.trackScreen(pid + "/Home"), SCREEN, "screenview").get("&cd"));
        // trackPageView adds the slash itself, so Home gives pid/Home.
        assertEquals(pid + "/Home", hit(() -> AnalyticsUtils.getInstance().trackPageView("Home"), SCREEN, "screenview").get("&cd"));

        // The value 3 is found under the label, and section and name join into the category
        // Home/Links.
        Map<String, String> event = hit(() -> AnalyticsUtils.getInstance().trackEvent("Home", "Links", "Open", 3), EVENT, "3");
        assertEquals(pid + "/Home/Links", event.get("&ec"));
        assertEquals("Open", event.get("&ea"));

        analytics.disable();
        try {
            // While disabled no hit may arrive; find then waits its full second. The finally turns
            // tracking back on for other tests.
            assertNull(find(GoogleAnalytics.HITS.size(), () -> analytics.trackEvent("Home", "Tap", "d"), EVENT, "d"));
        } finally {
            analytics.enable();
        }
    }

    private static Map<String, String> hit(Runnable call, String key, String value) throws InterruptedException {
        // The count is taken before the call, so only hits sent after it are searched.
        Map<String, String> hit = find(GoogleAnalytics.HITS.size(), call, key, value);
        assertNotNull(value, hit);
        return hit;
    }

    /** The first hit after the given count with that value, waiting up to a second for it. */
    private static Map<String, String> find(int seen, Runnable call, String key, String value) throws InterruptedException {
        call.run();
        for (int i = 0; i < 50; i++) {
            // Hits are added from other threads, so the list is read while holding its lock.
            synchronized (GoogleAnalytics.HITS) {
                for (Map<String, String> hit : GoogleAnalytics.HITS.subList(seen, GoogleAnalytics.HITS.size())) {
                    if (value.equals(hit.get(key))) return hit;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }
}

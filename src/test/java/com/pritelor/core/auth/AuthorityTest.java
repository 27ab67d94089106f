/*
 * Checks favorite degrees set through Authority's action queue and how credentials are shared
 * between pids. Each case seeds the event database with one favorites tab for events and a global
 * degree maximum, then sends ActionFavoriteUpdate actions through run, which enqueues one and
 * polls the main looper until its listener reports. The last case compares credential objects
 * across pids for a shared and a per-pid authority.
 */
package com.pritelor.core.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pritelor.core.model.DataObject;
import com.pritelor.core.model.Model;
import com.pritelor.core.model.Schedule;
import com.pritelor.core.model.Venue;
import com.selbero.azimov.EventDb;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favorite degrees through the authority's queue, registration first, and credentials per group. */
@RunWith(RobolectricTestRunner.class)
public class AuthorityTest {
    @Rule
    public EventDb eventDb = new EventDb();

    private Authority mAuthority;

    @Before
    public void setUp() throws Exception {
        // The tab config lets events have degrees below 3; the global setting of 4 applies to
        // types that have no tab.
        eventDb.create().execute("INSERT INTO settings VALUES ('CONFIG_fav_tabs', '[{\"type\":\"e\",\"sql_table\":\"event\",\"max_degree\":3}]'),"
                + " ('CONFIG_favorite_degree_max', '4')");
        mAuthority = Auth.sharedInstance().getDefaultAuthority();
    }

    /** Runs the action on the authority's queue and gives its outcome (null: it never completed) */
    private static Boolean run(DataObject obj, Integer degree) {
        // One-slot array so the lambda can write the outcome; null means the listener has not been
        // called yet.
        final Boolean[] outcome = new Boolean[1];
        AuthAction.IListener listener = (action, successful, error) -> outcome[0] = successful;
        (degree == null ? new ActionFavoriteUpdate(obj, true, listener) : new ActionFavoriteUpdate(obj, degree, listener)).enqueue();
        // Polls at most 100 times with 20 ms sleeps, about two seconds in all, idling the main
        // looper so queued callbacks run; a timeout leaves null.
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        return outcome[0];
    }

    @Test
    public void toggleCyclesThroughTheTabsDegrees() {
        DataObject event = Schedule.helper().createWithUid("911");
        // Starts from degree 0 so the toggles below have a known origin.
        assertEquals(true, run(event, 0));
        for (int expected : new int[] {1, 2, 0}) {
            // A null degree toggles: with max_degree 3 the degree steps 0, 1, 2 and wraps back to
            // 0.
            assertEquals(true, run(event, null));
            assertEquals(expected, event.getFavoriteDegree());
        }
        assertEquals(true, run(event, 2));
        assertEquals(false, run(event, 3)); // out of range: refused, the degree stays
        assertEquals(2, event.getFavoriteDegree());
        run(event, 0);
        // The event tab's max_degree of 3 gives the count.
        assertEquals(3, mAuthority.getFaveDegreeCount(event));
        assertEquals(4, mAuthority.getFaveDegreeCount(Venue.helper().createWithUid("911"))); // no tab: the config's count
    }

    @Test
    public void registrationComesFirst() {
        // Anonymous Schedule whose registration is always required.
        DataObject event = new Schedule("912") {
            @Override
            public boolean getRegistrationRequired() {
                return true;
            }
        };
        int before = event.getFavoriteDegree();
        assertEquals(true, run(event, null)); // the registration's outcome
        // The toggle went to registration, so the favorite degree is unchanged.
        assertEquals(before, event.getFavoriteDegree());
    }

    static class PerPid extends Authority {
        @Override
        public boolean loginIsPerPid() {
            return true;
        }
    }

    @Test
    public void credentialsPerGroup() throws Exception {
        Authority shared = new Authority() { };
        // Without per-pid login, any two pids get the very same credentials object.
        assertSame(shared.credentialsForPid("a"), shared.credentialsForPid("b"));
        PerPid perPid = new PerPid();
        assertNotSame(perPid.credentialsForPid("a"), perPid.credentialsForPid(Model.sharedInstance().getSelectedPid()));
        perPid.updateUserDataJso(new JSONObject("{\"name\":\"Kim\"}"), new AuthAction(AuthAction.Type.ACTION_FAVORITE_UPDATE, null));
        // User data written through one PerPid is read back by a new instance, so it is not held
        // in the instance itself.
        assertEquals("{\"name\":\"Kim\"}", new PerPid().credentialsForPid(Model.sharedInstance().getSelectedPid()).getUserData());
    }
}

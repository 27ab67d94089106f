/*
 * Checks the local Store's rules for favorites, notes, permissions, feedback, filters and server
 * matches against a small event table. Every change the store reports through DataObjectStatus
 * lands in mChanged, and changes drains it after idling the main looper, so a case can count
 * exactly which objects were reported since its last call. Calling changes once before an action
 * discards earlier notices. resetMemoryCaches is called before some reads so they come from stored
 * data rather than memory.
 */
package com.pritelor.core.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selbero.azimov.EventDb;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The local store's rules for favorites, notes, filters, permissions and matches. The store is the
 * app's own one, kept for the whole test run, so each case reads the state before it acts.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    @Rule
    public EventDb eventDb = new EventDb();

    /**
     * Objects reported changed, in the order the notifications arrived.
     */
    private final List<DataObject> mChanged = new ArrayList<>();
    /**
     * One listener instance per test object, the same one that setUp registers.
     */
    private final DataObjectStatus.IListener mListener = mChanged::add;
    private Store mStore;
    private DataObject mAlpha;
    private DataObject mBeta;

    @Before
    public void setUp() throws Exception {
        eventDb.create().execute("INSERT INTO event (serial, name) VALUES (901, 'Alpha'), (902, 'Beta'), (903, 'Gamma')");
        mStore = Model.sharedInstance().getLocalStore();
        mAlpha = Schedule.helper().createWithUid("901");
        mBeta = Schedule.helper().createWithUid("902");
        DataObjectStatus.registerNotify(mListener);
    }

    /**
     * Idles the main looper so posted notifications are delivered, then returns them and empties
     * the list.
     */
    private List<DataObject> changes() {
        shadowOf(Looper.getMainLooper()).idle();
        List<DataObject> changes = new ArrayList<>(mChanged);
        mChanged.clear();
        return changes;
    }

    @Test
    public void favoritesKeepTheirDegreeAndDropPermissions() {
        // Starts from degree 0 with permissions set, and discards the notices of that setup.
        mStore.setFavorite(mAlpha, 0, 0, null, false);
        mAlpha.setUserPermissions("{\"read\":1}");
        changes();
        mStore.setFavorite(mAlpha, 2, 0, null, false);
        // A new degree clears the permissions as well, giving one notice for each.
        assertEquals(List.of(mAlpha, mAlpha), changes()); // the permissions, then the favorite
        assertNull(mAlpha.getUserPermissions());
        mStore.setFavorite(mAlpha, 2, 0, null, false);
        // Setting the same degree again reports nothing.
        assertTrue(changes().isEmpty());
        // Clears memory caches so the reads below come from the store.
        mStore.resetMemoryCaches();
        assertEquals(2, mAlpha.getFavoriteDegree());
        assertTrue(List.of(mStore.getFavoritesWithDegree(Schedule.helper(), 2, false)).contains(mAlpha));
        assertTrue(List.of(mStore.getFavorites(Schedule.helper())).contains(mAlpha));
        mStore.setFavorite(mAlpha, 0, 0, null, false);
        assertFalse(mAlpha.isFavorite());
        assertFalse(List.of(mStore.getFavorites(Schedule.helper())).contains(mAlpha));
    }

    @Test
    public void emptyNotesAndPermissionsCountAsNone() {
        mAlpha.setUserNote("Bring a hat", null);
        assertEquals("Bring a hat", mAlpha.getUserNote());
        assertTrue(List.of(mAlpha.getUserNotes(false)).contains(mAlpha));
        // An empty note counts as no note, yet its timestamp remains.
        mAlpha.setUserNote("", null);
        assertNull(mAlpha.getUserNote());
        assertNotNull(mAlpha.getUserNoteTimestamp());
        assertFalse(List.of(mAlpha.getUserNotes(false)).contains(mAlpha));
        // A note written with the last flag true is not listed by getUserNotes(true).
        mStore.setUserNote(mBeta, "From the server", (Date) null, true);
        assertFalse(List.of(mBeta.getUserNotes(true)).contains(mBeta));

        mBeta.setUserPermissions(null);
        changes();
        // Going from null to an empty string is no change, so nothing is reported.
        mBeta.setUserPermissions("");
        assertTrue(changes().isEmpty());
        mBeta.setUserPermissions("{\"edit\":1}");
        assertEquals(List.of(mBeta), changes());
        mStore.resetMemoryCaches();
        assertEquals("{\"edit\":1}", mBeta.getUserPermissions());
        // Empty permissions read back as null even after caches are cleared.
        mBeta.setUserPermissions("");
        mStore.resetMemoryCaches();
        assertNull(mBeta.getUserPermissions());
    }

    @Test
    public void feedbackIsKeptPerObject() {
        // A fixed timestamp so the stored value can be compared exactly.
        Date when = new Date(1780000000000L);
        mStore.setFeedback(mAlpha, "q1", new String[] {"4"}, null, when, false, null, null);
        // Beta's answer to the same question leaves Alpha's answer and timestamp untouched.
        mStore.setFeedback(mBeta, "q1", new String[] {"2"}, null, null, false, null, null);
        assertEquals(when, mStore.getFeedbackTimestamp(mAlpha, "q1"));
        assertEquals("4", mStore.getFeedbackMap(mAlpha, false).get("q1"));
    }

    @Test
    public void filtersAreKeptPerContext() {
        DataObject context = Schedule.helper().createWithUid("903");
        // Clears Alpha's global filters first, since the store keeps them from earlier cases.
        mStore.resetFiltersForObj(mAlpha, null);
        mStore.setFilterOn(mAlpha, null, true);
        mStore.setFilterOn(mBeta, context, true);
        mStore.setFilterOn(Schedule.helper(), null, true); // a helper is no real object: nothing stored
        assertTrue(mStore.isFilterOn(mAlpha, Schedule.helper())); // helpers share the global context
        assertFalse(mStore.isFilterOn(mAlpha, context));
        // The global context holds only Alpha's uid.
        assertArrayEquals(new String[] {"901"}, mStore.getFiltersForObj(mAlpha, null));
        // In that context only Beta's filter is on.
        assertEquals(1, mStore.getFilterMatchCount(new DataObject[] {mAlpha, mBeta}, context));
        mStore.resetFiltersForObj(mAlpha, context);
        // Resetting one context leaves Alpha's global filter on.
        assertTrue(mStore.isFilterOn(mAlpha, null));
        mStore.resetFiltersForObj(mAlpha, null);
        assertFalse(mStore.isFilterOn(mAlpha, null));
    }

    @Test
    public void matchesComeBackInTheServersOrder() throws Exception {
        // The tag entry is skipped; only the attendee entries come back, in the server's order.
        mStore.setMatches(Schedule.helper(), new JSONArray("[{\"type\":\"attendee\",\"serial\":\"902\",\"matched_tags\":[5]},"
                + "{\"type\":\"tag\",\"serial\":\"903\"},{\"type\":\"attendee\",\"serial\":\"901\",\"matched_tags\":[6,7]}]"));
        assertArrayEquals(new DataObject[] {mBeta, mAlpha}, mStore.matches(Schedule.helper()));
    }
}

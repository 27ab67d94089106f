/*
 * Builds a fresh event database through the EventDb rule, writes favorite and note tab configs
 * into its settings as JSON, and checks the tabs Model and TabDefinition read back. It also checks
 * whether schedule objects can be favorited given those tabs. The rule puts the earlier revision
 * back after the test, so this database serves only this test.
 */
package com.pritelor.core.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.EventDb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Favorite and note tabs from the event's config, and which items they let be favorited. */
@RunWith(RobolectricTestRunner.class)
public class TabDefinitionTest {
    @Rule
    public EventDb eventDb = new EventDb();

    @Test
    public void tabsFromConfig() throws Exception {
        // With no edits the schema goes in unchanged, and the result is the schedule database
        // Model returns, so these inserts reach what getFavoriteTabs reads.
        SqliteDB db = eventDb.create();
        // The first array holds four favorite-side entries with mixed-case types, a single-string
        // type and some missing styles and degrees; the second holds one note tab. Binding both as
        // parameters keeps their quotes out of SQL escaping.
        db.execute("INSERT INTO settings VALUES ('CONFIG_fav_tabs', ?), ('CONFIG_note_tabs', ?)",
                "[{\"tab_name\":\"Mine\",\"type\":[\"E\",\"Venue\"],\"sql_table\":\"event\",\"max_degree\":1},"
                        + "{\"tab_name\":\"Jots\",\"type\":\"talk\",\"style\":\"Note\",\"sql_table\":\"event\"},"
                        + "{\"tab_name\":\"Pals\",\"type\":\"friend\",\"sql_table\":\"attendee\"},"
                        + "{\"tab_name\":\"Big\",\"type\":\"show\",\"style\":\"list\",\"sql_table\":\"venue\",\"max_degree\":4}]",
                "[{\"tab_name\":\"Notes\",\"type\":\"Session\",\"sql_table\":\"event_type\"}]");
        // Serial 941 has no display type and 942 has "talk", the type only the "Jots" entry lists;
        // the last two asserts depend on this.
        db.execute("INSERT INTO event (serial, name, details_display_type) VALUES (941, 'Plain', NULL), (942, 'Talk', 'talk')");

        TabDefinition[] tabs = Model.sharedInstance().getFavoriteTabs();
        assertEquals(3, tabs.length); // the friends tab gives way to schedule sharing
        // Types come back lowercased, a configured max_degree of 1 reads as 2, and the "event"
        // table gives the Schedule helper.
        assertArrayEquals(new String[] {"e", "venue"}, tabs[0].getTypes());
        assertEquals(2, tabs[0].getMaxFavoriteDegree());
        assertEquals(Schedule.helper(), tabs[0].getDataHelper());
        // "Jots", styled "Note", becomes a note tab with no data helper; "Big", styled "list",
        // stays a favorite tab, keeps max_degree 4 and gets no helper for "venue".
        assertEquals(TabDefinition.Type.TAB_TYPE_NOTE, tabs[1].getType());
        assertNull(tabs[1].getDataHelper());
        assertEquals(TabDefinition.Type.TAB_TYPE_FAVORITE, tabs[2].getType());
        assertEquals(4, tabs[2].getMaxFavoriteDegree());
        assertNull(tabs[2].getDataHelper());

        // Read from CONFIG_note_tabs: "Session" lowercases to "session" and the "event_type" table
        // gives the Index helper.
        TabDefinition[] notes = TabDefinition.forNotes();
        assertEquals("Notes", notes[0].getName());
        assertArrayEquals(new String[] {"session"}, notes[0].getTypes());
        assertEquals(Index.helper(), notes[0].getDataHelper());

        // A missing display type still lets an event be favorited.
        assertTrue(Schedule.helper().createWithUid("941").canBeFavorited());
        assertFalse(Schedule.helper().createWithUid("942").canBeFavorited()); // only a note tab lists "talk"
    }
}

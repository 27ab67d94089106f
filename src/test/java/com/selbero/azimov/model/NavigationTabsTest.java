/*
 * Checks how NavigationTabs turns navigation rows into tabs. Each case seeds an event database,
 * resets the NavigationTabs singleton and reads its tabs. Results are compared as one "title=tab
 * class" string per list from describe. Tests change the attendee id and debug mode, which are
 * shared preferences, so remember and restore save and put them back around each test.
 */
package com.selbero.azimov.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pritelor.core.model.Model;
import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.EventDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules by which NavigationTabs turns the navigation table into menu tabs, on small event databases
 * built from the schema.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTabsTest {

    /**
     * Shared column list; each test appends its own value tuples.
     */
    private static final String ROW = "INSERT INTO navigation (serial, title, classname, options, device, sort_order, "
            + "navigation_section_ref, link_url, access_restriction) VALUES ";

    /**
     * The expected lists show which rows are kept. Rows for device ios, for an unknown class and
     * with neither class nor link are dropped. The device matches in any case, as with 'ALL'.
     * Profile and Matches are restricted to attendees, one by column and one by options, and
     * appear only once an attendee id is set.
     */
    private static final String RULES = ROW
            + "(1, 'List', 'IndexList', '', 'android', 1, 1, NULL, NULL),"
            + "(2, 'Ios', 'IndexList', '', 'ios', 2, 1, NULL, NULL),"
            + "(3, 'Legacy', 'Events_ListToday_Activity', '', 'ALL', 3, 1, NULL, NULL),"
            + "(4, 'Game', 'Game_Activity', '', 'all', 4, 1, NULL, NULL),"
            + "(5, 'Suffixed', 'Discover_Fragment', '{\"default_selection\":\"1\"}', 'all', 5, 1, NULL, NULL),"
            + "(6, 'Map', '', '', 'all', 6, 1, 'http://example.org/map.png', NULL),"
            + "(7, 'People', '', '', 'all', 7, 1, '/AttendeeList_Activity', NULL),"
            + "(8, 'Profile', 'MyProfile', '', 'all', 8, 1, NULL, 'attendee'),"
            + "(9, 'Matches', 'Matches', '{\"access_restriction\":\"attendee\"}', 'all', 9, 1, NULL, NULL),"
            + "(10, 'Unknown', 'NoSuchScreen', '', 'all', 10, 1, NULL, NULL),"
            + "(11, 'Nothing', '', '', 'all', 11, 1, NULL, NULL),"
            + "(12, 'Other section', 'IndexList', '', 'all', 1, 2, NULL, NULL)";

    @Rule
    public final EventDb mEventDb = new EventDb();

    /**
     * Values read before each test so restore can put them back.
     */
    private int mAttendee;
    private boolean mDebug;

    @Before
    public void remember() {
        mAttendee = Prefs.getInstance().get("attendee_id", 0);
        mDebug = com.pritelor.core.model.Prefs.sharedInstance().getDebugMode();
    }

    @After
    public void restore() {
        Prefs.getInstance().put("attendee_id", mAttendee);
        com.pritelor.core.model.Prefs.sharedInstance().setDebugMode(mDebug);
    }

    @Test
    public void tabRules() throws Exception {
        String sections = "INSERT INTO navigation_section VALUES (1, 'Main', 'android', 1), (2, 'Other', 'ios', 2)";
        // Legacy's class maps to Schedule_Pager_Fragment, Game_Activity to Game_Fragment, the
        // image link to WebView_Fragment and the activity path link to Matches_Fragment.
        assertEquals("[Other section=IndexList_Fragment, List=IndexList_Fragment, Legacy=Schedule_Pager_Fragment, "
                + "Game=Game_Fragment, Suffixed=Discover_Fragment, Map=WebView_Fragment, People=Matches_Fragment]",
                describe(build(sections, RULES)));
        NavigationTabs tabs = NavigationTabs.getInstance(Model.sharedInstance().getContext());
        // The first nav is Suffixed, the row whose options carry default_selection.
        assertEquals("Suffixed", tabs.getFirstNav().getTitle());
        // Index 5 counts from Other section (0) to Map (5); the tab keeps its row's link.
        assertEquals("http://example.org/map.png", tabs.getTabs().get(5).getNav().link_url());

        // With attendee id 7 the two restricted rows are added at the end.
        Prefs.getInstance().put("attendee_id", 7);
        assertEquals("[Other section=IndexList_Fragment, List=IndexList_Fragment, Legacy=Schedule_Pager_Fragment, "
                + "Game=Game_Fragment, Suffixed=Discover_Fragment, Map=WebView_Fragment, People=Matches_Fragment, "
                + "Profile=MyProfile_Fragment, Matches=Matches_Fragment]",
                describe(build(sections, RULES)));
    }

    @Test
    public void databaseWithoutSections() throws Exception {
        // Without a section table, rows whose section ref is 0 still give tabs; only the android
        // and all-device rows remain.
        assertEquals("[List=IndexList_Fragment, Legacy=Schedule_Pager_Fragment]", describe(build(null, ROW
                + "(1, 'List', 'IndexList', '', 'android', 1, 0, NULL, NULL),"
                + "(2, 'Ios', 'IndexList', '', 'ios', 2, 0, NULL, NULL),"
                + "(3, 'Legacy', 'Events_ListToday_Activity', '', 'all', 3, 0, NULL, NULL)")));
    }

    @Test
    public void debugSection() throws Exception {
        // Debug mode appends three debug tabs after the section's own tab.
        com.pritelor.core.model.Prefs.sharedInstance().setDebugMode(true);
        List<NavigationItem> tabs = build("INSERT INTO navigation_section VALUES (4, 'Main', 'android', 1)",
                ROW + "(1, 'List', 'IndexList', '', 'all', 1, 4, NULL, NULL)");
        assertEquals("[List=IndexList_Fragment, Diagnostics=Diagnostics_Fragment, Test Schedule=TestSchedule_Fragment, "
                + "Test Favorites=TestFavorites_Fragment]", describe(tabs));
        for (NavigationItem tab : tabs) {
            // Each debug tab takes the serial of the only section, 4, and has a fragment.
            assertEquals(4, tab.getSectionSerial());
            assertNotNull(tab.getFragment());
        }
    }

    private static String describe(List<NavigationItem> tabs) {
        List<String> out = new ArrayList<String>();
        for (NavigationItem tab : tabs) {
            out.add(tab.getTitle() + "=" + tab.getTabClass().getSimpleName());
        }
        return out.toString();
    }

    /**
     * Makes the live database from the schema (without navigation_section when sections is null) and the
     * statements, and builds the tabs from it.
     */
    private List<NavigationItem> build(String sections, String rows) throws Exception {
        // The edit pair replaces the navigation_section table definition in the schema with one
        // named unused, so no table by that name exists.
        SqliteDB db = sections == null ? mEventDb.create("CREATE TABLE navigation_section", "CREATE TABLE unused")
                : mEventDb.create();
        if (sections != null) {
            db.execute(sections);
        }
        db.execute(rows);
        // getInstance keeps its instance; without the reset, the tabs from the previous build
        // would be returned.
        NavigationTabs.resetInstance();
        return NavigationTabs.getInstance(Model.sharedInstance().getContext()).getTabs();
    }
}

/*
 * Opens the Schedule tab from the start screen and reads the Schedule_Pager_Fragment's page titles
 * and the DataObject names listed on a page. The first test also checks that the chosen tab is
 * saved through TopFilter and restored when the pager is opened again. The second writes two top
 * filters and checks that tab ids and serials convert both ways, and that the all-filters cursor
 * has a colour column, empty for its "All" row.
 */
package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.ListView;

import com.pritelor.core.model.DataObject;
import com.selbero.azimov.EventDb;
import com.selbero.azimov.Screen;
import com.selbero.azimov.model.TopFilter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * From the start: the "Schedule" tab is the top-filter pager: "All", then one tab per top filter
 * listing that filter's events by date; the chosen tab is saved and shown when the pager opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulePagerTest {

    @Rule
    public EventDb mEventDb = new EventDb();

    @Test
    public void oneTabPerTopFilterAndTheChoiceIsKept() throws Exception {
        Screen screen = Screen.start().settle();
        Schedule_Pager_Fragment pager = openSchedule(screen);
        assertEquals(List.of("All", "Rodeo", "Music"), List.of(title(pager, 0), title(pager, 1), title(pager, 2)));
        assertEquals(List.of("Opening Parade", "Rodeo Finals", "Country Night", "Chuckwagon Races",
                "Heritage Cattle Show", "Winter Rodeo", "Spring Concert"), names(screen, pager, 0));
        // The Rodeo tab lists only Rodeo's events from the full list above, in the same order by
        // date.
        assertEquals(List.of("Rodeo Finals", "Chuckwagon Races", "Winter Rodeo"), names(screen, pager, 1));

        // Calling names() for position 1 selected that tab, and the saved top filter is the serial
        // that TopFilter_F maps to that position.
        assertEquals(TopFilter_F.getSerialFromPosition(1), TopFilter.getSelected(screen.activity));
        screen.open("/test_schedule");
        // A freshly opened pager starts on the saved tab instead of "All".
        assertEquals(1, openSchedule(screen).mViewPager.getCurrentItem());
    }

    @Test
    public void tabsAndSerialsMapBothWaysAndTheAllRowNamesItsColumns() throws Exception {
        // The sort orders run opposite to the serials, so the round trip below goes through the
        // sort order rather than through the insertion order.
        mEventDb.create().execute("INSERT INTO top_filter (serial, name, color, sort_order) VALUES (1, 'Rodeo', '#B03A2E', 2), (2, 'Music', '#2874A6', 1)");
        for (int tab = 1; tab <= 3; tab++) {
            // Converting a tab id to a serial and back has to give the same tab for each of tabs 1
            // to 3.
            assertEquals(tab, TopFilter.getTopFilterTabIdBySerial(TopFilter.getTopFilterSerialByTabId(tab)));
        }

        // loadInBackground runs the query right here on the test thread, so no loader manager is
        // involved.
        Cursor all = TopFilter.allCursorLoader(RuntimeEnvironment.getApplication(), true).loadInBackground();
        List<String> colors = new ArrayList<>();
        while (all.moveToNext()) colors.add(all.getString(all.getColumnIndexOrThrow("color")));
        all.close();
        // The colours are sorted before comparing, because the test does not check the cursor's
        // row order; "" is the "All" row.
        Collections.sort(colors);
        assertEquals(List.of("", "#2874A6", "#B03A2E"), colors);
    }

    private static Schedule_Pager_Fragment openSchedule(Screen screen) {
        screen.chooseTab("Schedule");
        return (Schedule_Pager_Fragment) screen.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static String title(Schedule_Pager_Fragment pager, int position) {
        return pager.mFragmentPagerAdapter.getPageTitle(position).toString();
    }

    /** Chooses the tab and reads the names its page lists */
    private static List<String> names(Screen screen, Schedule_Pager_Fragment pager, int position) {
        pager.mViewPager.setCurrentItem(position);
        // Settling lets the newly selected page build its fragment and list before they are read.
        screen.settle();
        ListView list = Screen.find(pager.getFragmentByPosition(position).getView(), ListView.class);
        List<String> names = new ArrayList<>();
        // getCount and getItemAtPosition go through the adapter, so rows that are not laid out on
        // screen are counted too.
        for (int i = 0; i < list.getCount(); i++) names.add(((DataObject) list.getItemAtPosition(i)).getName());
        return names;
    }
}

/*
 * Checks that the per-type listers honor each FilterSet field and that FilterSet builds the
 * expected time windows. setUp fills the event database with four venues in a small parent tree,
 * three events with different venues, groups, filters and times, one category link and one event
 * type. names runs a helper's listForFilters with a FilterSet shaped by a lambda and gives the
 * result names in order. The cases cover event filters and sorts, venue and index relations,
 * objects added after setUp, and FilterSet's time windows.
 */
package com.pritelor.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pritelor.core.util.DateUtil;
import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.EventDb;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

/** The per-type listers answer the FilterSet fields their callers set; FilterSet builds the time windows. */
@RunWith(RobolectricTestRunner.class)
public class ListerTest {
    @Rule
    public EventDb eventDb = new EventDb();

    @Before
    public void setUp() throws Exception {
        SqliteDB db = eventDb.create();
        // Room and Annex have main ref 1, so they are children of Hall; Hall and Field have none,
        // and only Room is a floorplan.
        db.execute("INSERT INTO venue (serial, name, venue_main_ref, is_floorplan) VALUES (1, 'Hall', 0, 0), (2, 'Room', 1, 1), (3, 'Annex', 1, 0), (4, 'Field', 0, 0)");
        // Opening is at Room with top filter 1 and event type 931, Late Show runs past midnight
        // into 5 July, and Brunch has no end time.
        db.execute("INSERT INTO event (serial, name, venue, time_start, time_stop, top_filter_ref, group_event, event_type) VALUES "
                + "(921, 'Opening', 2, '2026-07-03T10:00:00Z', '2026-07-03T12:00:00Z', 1, 'g', 931),"
                + "(922, 'Late Show', 4, '2026-07-04T23:30:00Z', '2026-07-05T01:00:00Z', 2, 'g', 0),"
                + "(923, 'Brunch', 2, '2026-07-05T09:00:00Z', NULL, 1, NULL, 0)");
        // Puts Brunch, event 923, into category 2.
        db.execute("INSERT INTO event_event_category_links VALUES (923, 2, 'Rock')");
        // The event type that Opening refers to.
        db.execute("INSERT INTO event_type (serial, name) VALUES (931, 'Speaker')");
    }

    /**
     * Names of the objects the helper lists for the filters set by the lambda, in the lister's
     * order.
     */
    private static List<String> names(DataObject helper, DataObjectLister.Sort sort, Consumer<FilterSet> filter) {
        FilterSet filters = new FilterSet();
        filter.accept(filters);
        List<String> names = new ArrayList<>();
        for (DataObject obj : helper.listForFilters(filters, sort)) names.add(obj.getName());
        return names;
    }

    private static List<String> events(Consumer<FilterSet> filter) {
        return names(Schedule.helper(), DataObjectLister.Sort.SORT_DATE, filter);
    }

    @Test
    public void scheduleFilters() {
        // With no filter every event comes back, sorted by start time.
        assertEquals(List.of("Opening", "Late Show", "Brunch"), events(f -> { }));
        // Name sort is alphabetical.
        assertEquals(List.of("Brunch", "Late Show", "Opening"), names(Schedule.helper(), DataObjectLister.Sort.SORT_NAME, f -> { }));
        // Only events whose top_filter_ref is 1 match.
        assertEquals(List.of("Opening", "Brunch"), events(f -> f.topFilter = DataObject.helperForType(DataObject.TYPE_TOP_FILTER).createWithUid("1")));
        assertEquals(List.of("Opening", "Brunch"), events(f -> f.venue = Venue.helper().createWithUid("2")));
        assertEquals(List.of("Brunch"), events(f -> f.category = ScheduleCategory.helper().createWithUid("2")));
        // Matches the events whose group_event is g; Brunch has none.
        assertEquals(List.of("Opening", "Late Show"), events(f -> f.siblingId = "g"));
        // The uids select events, but the result keeps date order rather than the order given.
        assertEquals(List.of("Opening", "Brunch"), events(f -> f.uids = new String[] {"923", "921"}));
        // Only events starting before the given stop time match; Late Show starts at 23:30 on 4
        // July.
        assertEquals(List.of("Opening"), events(f -> f.timeStop = DateUtil.dateFromISO("2026-07-04T00:00:00Z")));

        DataObject late = Schedule.helper().createWithUid("922");
        // Degree 1 makes Late Show a favorite; setting degree 0 below clears it again.
        Model.sharedInstance().getLocalStore().setFavorite(late, 1, 0, null, false);
        assertEquals(List.of("Late Show"), events(f -> f.favorite = true));
        Model.sharedInstance().getLocalStore().setFavorite(late, 0, 0, null, false);
        assertEquals(List.of(), events(f -> f.favorite = true));

        TimeZone zone = TimeZone.getDefault();
        try {
            // UTC as the default zone makes day boundaries line up with the ISO times in the data.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
            // the whole of 5 July: the late show still runs after midnight, brunch has no end
            assertEquals(List.of("Late Show", "Brunch"), events(f -> f.setSingleDay(DateUtil.dateFromISO("2026-07-05T15:30:00Z"), 0, 86399)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void venueAndIndexFilters() {
        DataObjectLister.Sort byName = DataObjectLister.Sort.SORT_NAME;
        // The venue filter gives venue 1 itself and the venues that name it as main venue.
        assertEquals(List.of("Annex", "Hall", "Room"), names(Venue.helper(), byName, f -> f.venue = Venue.helper().createWithUid("1")));
        assertEquals(List.of("Room"), names(Venue.helper(), byName, f -> f.isFloorplan = true));
        // Venues related to Room: its sibling Annex under the same main venue, without Room itself
        // or its parent Hall.
        assertEquals(List.of("Annex"), names(Venue.helper(), byName, f -> f.related = Venue.helper().createWithUid("2")));
        // Children of Hall.
        assertEquals(List.of("Annex", "Room"), names(Venue.helper(), byName, f -> f.parentObj = Venue.helper().createWithUid("1")));
        // The parent of Room.
        assertEquals(List.of("Hall"), names(Venue.helper(), byName, f -> f.childObj = Venue.helper().createWithUid("2")));
        // Index entries of event 921: the event type it refers to.
        assertEquals(List.of("Speaker"), names(Index.helper(), byName, f -> f.schedule = Schedule.helper().createWithUid("921")));
    }

    @Test
    public void loadedObjectsAndVenueSchedule() throws Exception {
        // Added after setUp, so validity must be read from the database rather than from anything
        // loaded before.
        Model.sharedInstance().getScheduleDb().execute("INSERT INTO event_category (serial, name) VALUES (2, 'Music')");
        assertTrue(ScheduleCategory.helper().createWithUid("2").isValid());

        // An event far in the future at Room; the venue's schedule list below holds only this one,
        // leaving out Room's 2026 events.
        Model.sharedInstance().getScheduleDb().execute("INSERT INTO event (serial, name, venue, time_start) VALUES (924, 'Encore', 2, '2099-07-03T10:00:00Z')");
        List<String> upcoming = new ArrayList<>();
        for (DataObject obj : ((Venue) Venue.helper().createWithUid("2")).getScheduleItemsSortedByTime()) upcoming.add(obj.getName());
        assertEquals(List.of("Encore"), upcoming);
    }

    @Test
    public void timeWindows() {
        FilterSet filters = new FilterSet();
        Date day = DateUtil.dateFromISO("2026-07-05T00:00:00Z");
        filters.setSingleDayWithGlobalTimeSlider(day); // the slider's default hours: the whole day
        assertEquals(day, filters.timeStart);
        // The default slider hours span one whole day: 24 hours from the given date.
        assertEquals(DateUtil.addHours(day, 24), filters.timeStop);
        filters.setSingleDayWithGlobalTimeSlider(null);
        assertNull(filters.timeStart);
        assertNull(filters.timeOnlyStart);

        // 600 seconds gives a window that starts ten minutes from now and lasts one hour; the
        // start is checked to within 5 seconds.
        filters.setOnNextDates(600);
        assertEquals(3600000, filters.timeStop.getTime() - filters.timeStart.getTime());
        assertEquals(600000, filters.timeStart.getTime() - Model.currentDateTime().getTime(), 5000);
        filters.setFutureDates();
        // Future dates start two hours before now rounded to 5 minutes and have no end.
        assertEquals(DateUtil.addHours(DateUtil.roundMinutes(Model.currentDateTime(), 5), -2), filters.timeStart);
        assertNull(filters.timeStop);
    }
}

package com.pritelor.core.model;

/**
 * Lists events (table event).
 */
class ScheduleLister extends DataObjectLister {

    ScheduleLister(DataObject helper) {
        super(helper);
    }

    @Override
    protected void where(Where w, FilterSet filters) {
        // The shared filters go in first, then the event ones.
        super.where(w, filters);
        if (filters.siblingId != null) {
            w.add("group_event", "t.group_event = ?", filters.siblingId);
        }
        if (filters.category != null) {
            w.add(null, "t.serial IN (SELECT event FROM event_event_category_links WHERE event_category = ?)", filters.category.getUid());
        }
        if (filters.venue != null) {
            w.add("venue", "t.venue = ?", filters.venue.getUid());
        }
        // only the events flagged for "what's on", where the table has that flag
        if (filters.showWhatson && w.has("show_whatson")) {
            w.add(null, "t.show_whatson = 1");
        }
        if (filters.topFilter != null) {
            w.add("top_filter_ref", "t.top_filter_ref = ?", filters.topFilter.getUid());
        }
        // the events that overlap the time window; an event without a stop time is an instant
        if (filters.timeStart != null) {
            // An event from 09:00 to 10:30 passes a window that starts at 10:00, because its stop
            // is compared; an event at 09:30 with no stop fails.
            w.add(null, "datetime(IFNULL(t.time_stop, t.time_start)) >= datetime(?)", filters.timeStart);
        }
        if (filters.timeStop != null) {
            // Inclusive: an event that starts exactly at timeStop is kept.
            w.add(null, "datetime(t.time_start) <= datetime(?)", filters.timeStop);
        }
    }
}

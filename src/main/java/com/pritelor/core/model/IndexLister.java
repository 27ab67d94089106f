/*
 * Adds a schedule filter to the shared ones. It keeps only the index item whose serial is the
 * event_type of the given schedule row.
 */
package com.pritelor.core.model;

/**
 * Lists index items (table event_type).
 */
class IndexLister extends DataObjectLister {

    IndexLister(DataObject helper) {
        super(helper);
    }

    @Override
    protected void where(Where w, FilterSet filters) {
        super.where(w, filters);
        if (filters.schedule != null) {
            w.add(null, "t.serial IN (SELECT event_type FROM event WHERE serial = ?)", filters.schedule.getUid());
        }
    }
}

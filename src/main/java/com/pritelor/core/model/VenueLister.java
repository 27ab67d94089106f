package com.pritelor.core.model;

/**
 * Lists venues (table venue); a venue's parent is its main venue.
 */
class VenueLister extends DataObjectLister {

    VenueLister(DataObject helper) {
        super(helper);
    }

    @Override
    protected String getParentColumn() {
        // The shared parent filters follow venue_main_ref for venues.
        return "venue_main_ref";
    }

    @Override
    protected void where(Where w, FilterSet filters) {
        super.where(w, filters);
        // the venue itself and the venues inside it
        if (filters.venue != null) {
            w.add("venue_main_ref", "(t.serial = ? OR t.venue_main_ref = ?)", filters.venue.getUid(), filters.venue.getUid());
        }
        if (filters.isFloorplan) {
            w.add("is_floorplan", "t.is_floorplan = 1");
        }
        // the other venues of the same main venue
        if (filters.related != null) {
            // "> 0" keeps venues whose venue_main_ref is 0 from all matching one another; the
            // related venue itself is left out.
            w.add("venue_main_ref", "t.venue_main_ref > 0 AND t.venue_main_ref = (SELECT venue_main_ref FROM venue WHERE serial = ?) AND t.serial != ?",
                    filters.related.getUid(), filters.related.getUid());
        }
    }
}

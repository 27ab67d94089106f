package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * The links of a navigation page (action_link), grouped by section (action_link_section). A ref of
 * 0 means none.
 */
public class ActionLink {

    /**
     * One row per section that holds links of the page: 0 the section ref ("0" for links without a
     * section), 1 its title.
     */
    public static Cursor getSectionsCursor(Context context, String parentRef, String navigationPageRef) {
        // GROUP BY makes one row per section. Links whose section has no action_link_section row
        // get a null title and null sort_order, and SQLite sorts nulls first in ascending order,
        // so they lead the list.
        return Database.getDB(context).query("SELECT l.section_ref, s.title FROM action_link AS l"
                + " LEFT JOIN action_link_section AS s ON s.serial = l.section_ref"
                + " WHERE l.parent_ref = ? AND l.navigation_page_ref = ?"
                + " GROUP BY l.section_ref ORDER BY s.sort_order, l.section_ref", parentRef, navigationPageRef);
    }

    /**
     * The links of one section of the page: _id, title, subtitle, picture_url, link_url.
     */
    public static Loader<Cursor> getLinksCursorLoader(Context context, String sectionRef, String parentRef, String navigationPageRef) {
        // serial is renamed _id because CursorAdapter needs an _id column; serial breaks ties of
        // sort_order so the order is stable.
        SqlQuery query = new SqlQuery().sqlAppend("SELECT serial AS _id, title, subtitle, picture_url, link_url FROM action_link"
                + " WHERE section_ref = ? AND parent_ref = ? AND navigation_page_ref = ? ORDER BY sort_order, serial",
                sectionRef, parentRef, navigationPageRef);
        return new SqlCursorLoader(context, query);
    }
}

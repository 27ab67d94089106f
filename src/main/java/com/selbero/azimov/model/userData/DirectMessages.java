package com.selbero.azimov.model.userData;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.Loader;

import com.pritelor.core.model.EventbaseDB;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;

/**
 * The signed-in attendee's direct messages, read from the attached attendee database.
 */
public class DirectMessages {

    /**
     * These indices follow the SELECT list: 0 _id, 1 other, 2 name, 3 body, 4 timestamp, 5 unread.
     * Reordering the columns means updating them.
     */
    public static final int COLUMN_NAME = 2;
    public static final int COLUMN_BODY = 3;
    public static final int COLUMN_UNREAD = 5;

    /**
     * One row per conversation, newest first: _id (the last message), the other attendee's serial
     * and name, the last message's body and timestamp, and the count of unread messages.
     */
    public static Loader<Cursor> getDirectMessagesInbox(Context context) {
        // The table lives in the attached attendee database, so it can only be read after
        // AttendeeApi.attachDB has attached it.
        String table = EventbaseDB.Type.ATTENDEE.getAlias() + ".direct_message";
        // ?1 binds the signed-in serial once for every use. With MAX, SQLite takes serial and body
        // from the newest row of each conversation. SUM counts the unread rows addressed to the
        // attendee. The LEFT JOIN keeps conversations with unknown attendees, whose name is then
        // null.
        SqlQuery query = new SqlQuery().sqlAppend("SELECT m._id, m.other, a.name, m.body, m.timestamp, m.unread FROM"
                + " (SELECT serial AS _id, CASE WHEN sender = ?1 THEN recipient ELSE sender END AS other, body,"
                + " MAX(timestamp) AS timestamp, SUM(recipient = ?1 AND is_read = 0) AS unread"
                + " FROM " + table + " WHERE sender = ?1 OR recipient = ?1 GROUP BY other) m"
                + " LEFT JOIN attendee a ON a.serial = m.other ORDER BY m.timestamp DESC", AttendeeApi.getInstance().getAttendeeId());
        return new SqlCursorLoader(context, query);
    }
}

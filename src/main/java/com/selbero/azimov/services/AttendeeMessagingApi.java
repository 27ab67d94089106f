/*
 * Pulls the signed-in attendee's direct messages from the messaging server into the direct_message
 * table of the attached attendee database. syncDirectMessages needs a signed-in attendee and a
 * successful attachDB, uses the highest stored serial as the "since" cursor, queues the request on
 * HttpQueue and inserts each returned message. When the server returned any, it posts
 * OnNewDirectMessagesSynced through BusProvider. url builds the server addresses used here and by
 * AttendeeApi's login.
 */
package com.selbero.azimov.services;

import android.content.Context;

import com.pritelor.core.model.EventbaseDB;
import com.pritelor.core.util.SqliteDB;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client of the messaging server: the signed-in attendee's direct messages, kept in the attendee
 * database.
 */
public class AttendeeMessagingApi {

    private static final String TAG = AttendeeMessagingApi.class.toString();

    private static AttendeeMessagingApi sInstance;

    /**
     * Posted when a conversation has been read.
     */
    public static class OnDirectMessageConversationRead {
    }

    /**
     * Posted when new direct messages were stored.
     */
    public static class OnNewDirectMessagesSynced {
    }

    public static synchronized AttendeeMessagingApi getInstance() {
        if (sInstance == null) {
            sInstance = new AttendeeMessagingApi();
        }
        return sInstance;
    }

    static String url(String path) {
        // The "messaging_server_root" setting overrides the default root plus "messaging/", and
        // the path is appended as given, query included.
        return Settings.getString("messaging_server_root", XomoAPI.buildServerRoot(Controller.getContext()) + "messaging/") + path;
    }

    /**
     * Fetches the messages newer than the last one stored and stores them.
     */
    public void syncDirectMessages(Context context) {
        final int attendeeId = AttendeeApi.getInstance().getAttendeeId();
        // Without a signed-in attendee or an attached table there is nothing to sync into, so no
        // request is sent.
        if (attendeeId <= 0 || !AttendeeApi.getInstance().attachDB(context, false)) {
            return;
        }
        final String table = EventbaseDB.Type.ATTENDEE.getAlias() + ".direct_message";
        // IFNULL turns an empty table into 0, so the first sync asks for everything; with stored
        // serials 4 and 9 it asks for since=9.
        int since = Database.getDB(context).getCoreDB().getInt("SELECT IFNULL(MAX(serial), 0) FROM " + table);
        HttpQueue.addTask(new StringDownloader(url("messages?attendee=" + attendeeId + "&since=" + since), new OnStringListener() {
            @Override
            public void onString(String result) {
                try {
                    JSONArray messages = new JSONObject(result).getJSONArray("messages");
                    SqliteDB db = Database.getDB().getCoreDB();
                    for (int i = 0; i < messages.length(); i++) {
                        JSONObject message = messages.getJSONObject(i);
                        // INSERT OR IGNORE skips a row that conflicts with one already stored
                        // instead of ending the loop with an error.
                        db.execute("INSERT OR IGNORE INTO " + table + " (serial, sender, recipient, body, timestamp, is_read)"
                                        + " VALUES (?, ?, ?, ?, ?, ?)", message.getInt("id"), message.getInt("from"),
                                message.getInt("to"), message.getString("text"), message.getString("timestamp"),
                                message.getInt("from") == attendeeId ? 1 : 0);
                    }
                    // The event is posted whenever the server returned messages, even if every
                    // insert was ignored.
                    if (messages.length() > 0) {
                        BusProvider.post(new OnNewDirectMessagesSynced());
                    }
                }
                catch (Exception e) {
                    // An error in any message stops the loop; rows inserted before it stay stored.
                    Log.e(TAG, "syncDirectMessages " + result, e);
                }
            }
        }));
    }
}

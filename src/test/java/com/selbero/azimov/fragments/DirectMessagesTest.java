package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.core.model.EventbaseDB;
import com.selbero.azimov.Screen;
import com.selbero.azimov.TestServer;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.StringDownloader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The Messages tab from the app's start, signed in through My Profile's button. The stand-in
 * server is shared, so what it holds is read before acting.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMessagesTest {

    /**
     * The table name is qualified with the attendee database alias, so the core database's queries
     * reach the stored messages.
     */
    private static final String STORED = EventbaseDB.Type.ATTENDEE.getAlias() + ".direct_message";

    private Screen screen;

    @Before
    public void start() throws Exception {
        screen = Screen.start().settle();
    }

    @Test
    public void inboxShowsEmptyMessageThenConversationsNewestFirst() throws Exception {
        screen.chooseTab("Messages");
        // Before signing in, the list holds only the empty message, read through the fallback
        // branch of rows().
        assertEquals(List.of("No messages yet"), rows());

        screen.signIn("casey", "fair2026").chooseTab("Messages");
        // one row per conversation of attendee 1, newest last message first; unread while it holds incoming messages
        Map<String, JSONObject> last = new TreeMap<>();
        // Groups the messages by the other attendee: it is the receiver when attendee 1 sent the
        // message and the sender otherwise. For each group it keeps the message with the latest
        // timestamp, and on equal timestamps the later one in the list wins because of >=. It also
        // marks the group as incoming if any message in it went to attendee 1.
        Map<String, Boolean> incoming = new TreeMap<>();
        JSONArray messages = messagesOnServer();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject m = messages.getJSONObject(i);
            String other = String.valueOf(m.getInt("from") == 1 ? m.getInt("to") : m.getInt("from"));
            JSONObject before = last.get(other);
            if (before == null || m.getString("timestamp").compareTo(before.getString("timestamp")) >= 0) last.put(other, m);
            incoming.merge(other, m.getInt("to") == 1, Boolean::logicalOr);
        }
        List<String> keys = new ArrayList<>(last.keySet());
        // Sorts newest first by comparing the timestamps as strings, which orders them by time
        // only while they share one fixed-width format.
        keys.sort((a, b) -> last.get(b).optString("timestamp").compareTo(last.get(a).optString("timestamp")));
        List<String> expected = new ArrayList<>();
        for (String other : keys) {
            String name = Database.getDB().getCoreDB().getString("SELECT name FROM attendee WHERE serial = ?", other);
            expected.add((incoming.get(other) ? "*" : "") + name + ": " + last.get(other).getString("text"));
        }
        // At least two conversations are needed for the order check below to test anything.
        assertTrue(expected.size() >= 2);
        assertEquals(expected, rows());
    }

    @Test
    public void inboxReloadsOnEachBusEvent() throws Exception {
        screen.signIn("casey", "fair2026").chooseTab("Messages");
        // The nanoTime suffix keeps this text apart from the messages left on the shared server by
        // earlier runs.
        String text = "Meet at the chuckwagon? " + System.nanoTime();
        send(4, text);
        AttendeeMessagingApi.getInstance().syncDirectMessages(screen.activity);
        screen.waitFor(() -> rows().contains("*Jamie Ortiz: " + text));
        // The message just sent is the newest one, so its conversation has to be first, shown in
        // bold as unread.
        assertEquals("*Jamie Ortiz: " + text, rows().get(0));

        Database.getDB().getCoreDB().execute("UPDATE " + STORED + " SET is_read = 1");
        // Only the database changed; posting the read event is what makes the inbox reload so that
        // the bold rows disappear.
        BusProvider.post(new AttendeeMessagingApi.OnDirectMessageConversationRead());
        screen.settle();
        assertEquals("Jamie Ortiz: " + text, rows().get(0));
        for (String row : rows()) assertTrue(row, !row.startsWith("*"));
    }

    @Test
    public void syncStoresEachMessageOnce() throws Exception {
        screen.signIn("casey", "fair2026");
        // The count is read before syncing, because the server may already hold messages from
        // other tests.
        int onServer = messagesOnServer().length();
        AttendeeMessagingApi.getInstance().syncDirectMessages(screen.activity);
        // Two syncs in a row have to leave one stored row for each message on the server, with no
        // duplicates.
        AttendeeMessagingApi.getInstance().syncDirectMessages(screen.activity);
        drainQueue();
        assertEquals(onServer, Database.getDB().getCoreDB().getInt("SELECT COUNT(*) FROM " + STORED));

        send(3, "Parade starts at nine " + System.nanoTime());
        AttendeeMessagingApi.getInstance().syncDirectMessages(screen.activity);
        drainQueue();
        // A single new message adds exactly one row.
        assertEquals(onServer + 1, Database.getDB().getCoreDB().getInt("SELECT COUNT(*) FROM " + STORED));
    }

    /** The inbox rows as "name: last message", "*" before the name while unread; or its empty message. */
    private List<String> rows() {
        screen.texts();
        // The first ListView found under the decor view is taken to be the inbox.
        List<ListView> lists = Screen.findAll(screen.activity.getWindow().getDecorView(), ListView.class, null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lists.get(0).getChildCount(); i++) {
            View row = lists.get(0).getChildAt(i);
            TextView name = row.findViewById(android.R.id.text1);
            // A row with no text1 child is the empty message, which is itself a TextView.
            if (name == null) {
                rows.add(((TextView) row).getText().toString());
            } else {
                Typeface typeface = name.getTypeface();
                // Unread is read off the bold typeface of the name, giving for example "*Jamie
                // Ortiz: hi" for an unread row.
                rows.add((typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0 ? "*" : "") + name.getText() + ": "
                        + ((TextView) row.findViewById(android.R.id.text2)).getText());
            }
        }
        return rows;
    }

    /** Waits until the HTTP tasks queued so far have run and handed on their results. */
    private void drainQueue() {
        boolean[] done = {false};
        // The callback only sets the flag; the body of the reply is ignored, and the assertion
        // fails if waitFor runs out of time.
        HttpQueue.addTask(new StringDownloader(TestServer.root() + "messaging/messages?attendee=0&since=0", result -> done[0] = true));
        assertTrue(screen.waitFor(() -> done[0]));
    }

    private static JSONArray messagesOnServer() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.root() + "messaging/messages?attendee=1&since=0").openConnection();
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("messages");
    }

    /** Adds a message to attendee 1 on the messaging stand-in. */
    private static void send(int from, String text) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestServer.root() + "messaging/send").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Sends form-encoded parameters; URLEncoder keeps spaces and '?' in the text intact.
            out.write(("from=" + from + "&to=1&text=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        }
        // The request only counts as done when the server's JSON reply has success set to true.
        assertTrue(new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getBoolean("success"));
    }
}

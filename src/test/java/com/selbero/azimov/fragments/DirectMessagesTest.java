package com.selbero.azimov.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.core.model.EventbaseDB;
import com.selbero.azimov.Screen;
import com.selbero.azimov.TestServer;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.StringDownloader;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * J8: the Messages tab from the app's start, signed in through the sign-in dialog. The stand-in
 * server is shared, so what it holds is read before acting.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMessagesTest {

    private static final String STORED = EventbaseDB.Type.ATTENDEE.getAlias() + ".direct_message";

    private Screen screen;

    @Before
    public void start() throws Exception {
        screen = Screen.start().settle();
    }

    @Test
    public void inboxShowsEmptyMessageThenConversationsNewestFirst() throws Exception {
        Prefs.getInstance().put("attendee_id", 0); // nobody signed in: the app's statics outlive a test
        openInbox();
        assertEquals(List.of("No messages yet"), rows());

        signIn();
        openInbox();
        // one row per conversation of attendee 1, newest last message first; unread while it holds incoming messages
        Map<String, JSONObject> last = new TreeMap<>();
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
        keys.sort((a, b) -> last.get(b).optString("timestamp").compareTo(last.get(a).optString("timestamp")));
        List<String> expected = new ArrayList<>();
        for (String other : keys) {
            String name = Database.getDB().getCoreDB().getString("SELECT name FROM attendee WHERE serial = ?", other);
            expected.add((incoming.get(other) ? "*" : "") + name + ": " + last.get(other).getString("text"));
        }
        assertTrue(expected.size() >= 2);
        assertEquals(expected, rows());
    }

    @Test
    public void inboxReloadsOnEachBusEvent() throws Exception {
        signIn();
        openInbox();
        String text = "Meet at the chuckwagon? " + System.nanoTime();
        send(4, text);
        AttendeeMessagingApi.getInstance().syncDirectMessages(screen.activity);
        screen.waitFor(() -> rows().contains("*Jamie Ortiz: " + text));
        assertEquals("*Jamie Ortiz: " + text, rows().get(0));

        Database.getDB().getCoreDB().execute("UPDATE " + STORED + " SET is_read = 1");
        BusProvider.post(new AttendeeMessagingApi.OnDirectMessageConversationRead());
        screen.settle();
        assertEquals("Jamie Ortiz: " + text, rows().get(0));
        for (String row : rows()) assertTrue(row, !row.startsWith("*"));
    }

    @Test
    public void syncStoresEachMessageOnce() throws Exception {
        signIn();
        int onServer = messagesOnServer().length();
        AttendeeMessagingApi.getInstance().syncDirectMessages(screen.activity);
        AttendeeMessagingApi.getInstance().syncDirectMessages(screen.activity);
        drainQueue();
        assertEquals(onServer, Database.getDB().getCoreDB().getInt("SELECT COUNT(*) FROM " + STORED));

        send(3, "Parade starts at nine " + System.nanoTime());
        AttendeeMessagingApi.getInstance().syncDirectMessages(screen.activity);
        drainQueue();
        assertEquals(onServer + 1, Database.getDB().getCoreDB().getInt("SELECT COUNT(*) FROM " + STORED));
    }

    /** Chooses "Messages" in the launcher's menu of tabs. */
    private void openInbox() {
        RoboMenu menu = new RoboMenu(screen.activity);
        screen.activity.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if ("Messages".contentEquals(item.getTitle())) screen.activity.onOptionsItemSelected(item);
        }
        screen.settle();
    }

    /** Signs in as the messaging stand-in's user through the sign-in dialog. */
    private void signIn() {
        AttendeeApi.getInstance().login(screen.activity, null);
        screen.settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<EditText> fields = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), EditText.class, fields);
        fields.get(0).setText("casey");
        fields.get(1).setText("fair2026");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(screen.waitFor(() -> AttendeeApi.getInstance().getAttendeeId() == 1));
    }

    /** The inbox rows as "name: last message", "*" before the name while unread; or its empty message. */
    private List<String> rows() {
        screen.texts();
        List<ListView> lists = new ArrayList<>();
        collect(screen.activity.getWindow().getDecorView(), ListView.class, lists);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lists.get(0).getChildCount(); i++) {
            View row = lists.get(0).getChildAt(i);
            TextView name = row.findViewById(android.R.id.text1);
            if (name == null) {
                rows.add(((TextView) row).getText().toString());
            } else {
                Typeface typeface = name.getTypeface();
                rows.add((typeface != null && (typeface.getStyle() & Typeface.BOLD) != 0 ? "*" : "") + name.getText() + ": "
                        + ((TextView) row.findViewById(android.R.id.text2)).getText());
            }
        }
        return rows;
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) out.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), type, out);
        }
    }

    /** Waits until the HTTP tasks queued so far have run and handed on their results. */
    private void drainQueue() {
        boolean[] done = {false};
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
            out.write(("from=" + from + "&to=1&text=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        }
        assertTrue(new JSONObject(new String(connection.getInputStream().readAllBytes(), "UTF-8")).getBoolean("success"));
    }
}

/*
 * Keeps the signed-in attendee's serial in Prefs and makes the attendee database usable next to
 * the event database. login shows a two-field dialog, and its OK button queues a server request on
 * HttpQueue whose text result goes to onLogin, which parses the JSON, stores "attendee_id" on
 * success and reports the outcome. attachDB finds the attendee database file for the current pid
 * and revision, builds it from the bundled schema asset through create when it is absent, and
 * attaches it under the ATTENDEE alias. Callers such as the messaging sync call attachDB before
 * querying tables like "alias.direct_message".
 */
package com.selbero.azimov.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pritelor.core.model.EventbaseDB;
import com.selbero.azimov.R;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.model.Prefs;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.ViewUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

/**
 * The signed-in attendee and the attendee database. Sign-in is a plain stand-in: a user name and
 * password checked by the messaging server, which knows one attendee.
 */
public class AttendeeApi {

    private static final String TAG = AttendeeApi.class.toString();

    private static final String PREF_ATTENDEE_ID = "attendee_id";

    private static AttendeeApi sInstance;

    /**
     * Synchronized so that two threads asking at once cannot create two instances.
     */
    public static synchronized AttendeeApi getInstance() {
        if (sInstance == null) {
            sInstance = new AttendeeApi();
        }
        return sInstance;
    }

    /**
     * @return the signed-in attendee's serial, 0 when nobody is signed in
     */
    public int getAttendeeId() {
        // Callers treat any value of 0 or less as nobody signed in; the messaging sync stops on
        // it.
        return Prefs.getInstance().get(PREF_ATTENDEE_ID, 0);
    }

    /**
     * Asks for a user name and password and signs in the attendee they belong to.
     */
    public void login(final FragmentActivity activity, final OnFinishResultListener<String> listener) {
        final EditText userET = new EditText(activity);
        userET.setHint(R.string.attendee_login_user);
        final EditText passwordET = new EditText(activity);
        passwordET.setHint(R.string.attendee_login_password);
        // The password variation is combined with the text class so typed characters are masked.
        passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(activity);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(userET);
        fields.addView(passwordET);

        new AlertDialog
                .Builder(activity)
                .setTitle(R.string.attendee_login_title)
                .setView(fields)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Uri.encode escapes both fields, so an "&" or "=" typed by the user
                        // cannot split the query string into extra parameters.
                        String url = AttendeeMessagingApi.url("login?user=" + Uri.encode(userET.getText().toString())
                                + "&password=" + Uri.encode(passwordET.getText().toString()));
                        HttpQueue.addTask(new StringDownloader(url, new OnStringListener() {
                            @Override
                            public void onString(String result) {
                                onLogin(activity, result, listener);
                            }
                        }));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void onLogin(FragmentActivity activity, String result, OnFinishResultListener<String> listener) {
        JSONObject json = null;
        // A result that is not JSON is logged and leaves json null, which the steps below treat as
        // a failed login.
        try {
            json = new JSONObject(result);
        }
        catch (Exception e) {
            Log.e(TAG, "login " + result, e);
        }
        // Success needs both parsed JSON and a true "success" field; a missing field reads as
        // false.
        boolean success = json != null && json.optBoolean("success");
        if (success) {
            // optInt yields 0 when "attendee_id" is missing, which getAttendeeId then reports as
            // nobody signed in.
            Prefs.getInstance().put(PREF_ATTENDEE_ID, json.optInt("attendee_id"));
        }
        // The null fallback keeps an absent message null rather than empty, so the checks below
        // can tell the two apart.
        String message = json == null ? null : json.optString("message", null);
        // A listener gets every outcome; without one, a server message is shown, a failure without
        // one gets the generic alert, and a success without one shows nothing.
        if (listener != null) {
            listener.onFinish(success, message);
        }
        else if (message != null) {
            ViewUtil.displayAlertMsgOnUI(activity, message);
        }
        else if (!success) {
            ViewUtil.displayGenericAlertMsgOnUI(activity);
        }
    }

    /**
     * Attaches the attendee database of the current pid to the event database, creating it first
     * when there is none.
     *
     * @param reattach detach it first, so a database created anew is attached
     */
    public boolean attachDB(Context context, boolean reattach) {
        SqliteDB db = Database.getDB(context);
        String pid = Model.getPid();
        // Without an open event database or a current pid there is nothing to attach to.
        if (db == null || pid == null) {
            return false;
        }
        EventbaseDB.Type type = EventbaseDB.Type.ATTENDEE;
        // The path depends on the pid's stored revision, so a new revision points at a different
        // file.
        File file = EventbaseDB.pathForTypePidAndRevision(context, type, pid,
                com.pritelor.core.model.Prefs.sharedInstance().getPidRevision(type, pid));
        if (file == null) {
            return false;
        }
        // The file is built before attaching so the attached alias already holds the schema's
        // tables.
        if (!file.exists()) {
            create(context, file);
        }
        // Detaching first makes the attach below open the file as it is now, not a copy attached
        // earlier.
        if (reattach) {
            db.getCoreDB().detach(type.getAlias());
        }
        return db.getCoreDB().attach(file, type.getAlias(), null);
    }

    private static void create(Context context, File file) {
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            InputStream schema = context.getAssets().open("attendee_schema.sql");
            // The "\A" delimiter makes Scanner return the whole asset as one token, which is then
            // split on ";"; blank pieces, such as the text after the last semicolon, are skipped.
            for (String statement : new Scanner(schema, "UTF-8").useDelimiter("\\A").next().split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
            schema.close();
        }
        catch (Exception e) {
            // Errors are logged and not rethrown, so attachDB still goes on to attach the file.
            Log.e(TAG, "create " + file, e);
        }
        finally {
            // The handle is closed in every case so the file is free for the event database to
            // attach.
            db.close();
        }
    }
}

package com.selbero.azimov.game;

import android.net.Uri;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.interfaces.OnFinishResultListener;
import com.selbero.azimov.interfaces.OnStringListener;
import com.selbero.azimov.model.XomoAPI;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.HttpQueue;
import com.selbero.azimov.services.StringDownloader;
import com.selbero.azimov.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Client of the game server: the player's tabs and points, code triggers and the leaderboard.
 * Fresh tabs and leaders are posted on the bus.
 */
public class GameApi {

    private static final String TAG = GameApi.class.toString();

    /**
     * Created lazily; getInstance is synchronized so that only one instance is made.
     */
    private static GameApi sInstance;

    /**
     * Replaced whole on each answer and never changed in place.
     */
    private ArrayList<GameTab> mTabs = new ArrayList<>();

    private ArrayList<GameLeader> mLeaders = new ArrayList<>();

    /**
     * Zero until the first tabs answer arrives, and likewise mRank.
     */
    private int mPoints;

    private int mRank;

    /**
     * Bus event posted when the tabs, points and rank come back from the game server.
     */
    public static class OnTabsUpdated {

        private final ArrayList<GameTab> mTabs;

        OnTabsUpdated(ArrayList<GameTab> tabs) {
            mTabs = tabs;
        }

        public ArrayList<GameTab> getTabs() {return mTabs;}
    }

    private interface OnJsonListener {
        void onJson(JSONObject json);
    }

    public static synchronized GameApi getInstance() {
        if (sInstance == null) {
            sInstance = new GameApi();
        }
        return sInstance;
    }

    public int getPoints() {return mPoints;}

    public int getRank() {return mRank;}

    /**
     * @return the tabs loaded so far; fresh ones are fetched and posted as {@link OnTabsUpdated}
     */
    public ArrayList<GameTab> getTabs() {
        get("tabs?attendee=" + AttendeeApi.getInstance().getAttendeeId(), new OnJsonListener() {
            @Override
            public void onJson(JSONObject json) {
                // With no answer, the previous tabs, points and rank are kept and nothing is
                // posted.
                if (json == null) {
                    return;
                }
                JSONArray tabsJson = json.optJSONArray("tabs");
                ArrayList<GameTab> tabs = new ArrayList<>();
                // A missing tabs array gives an empty list, which then replaces the old tabs.
                for (int i = 0; tabsJson != null && i < tabsJson.length(); i++) {
                    // Every tab is built as GameTabActions, which the cast in getGameActionByKey
                    // expects.
                    tabs.add(new GameTabActions(tabsJson.optJSONObject(i)));
                }
                mTabs = tabs;
                mPoints = json.optInt("points");
                mRank = json.optInt("rank");
                // Posted after the fields are set, so subscribers already see the new points and
                // rank.
                BusProvider.post(new OnTabsUpdated(tabs));
            }
        });
        return mTabs;
    }

    public GameAction getGameActionByKey(String key) {
        GameAction action = null;
        // Stops at the first tab that has the key; gives null if none has it or no tabs are
        // loaded.
        for (int i = 0; action == null && i < mTabs.size(); i++) {
            action = ((GameTabActions) mTabs.get(i)).getAvailableActions().get(key);
        }
        return action;
    }

    /**
     * Sends the trigger with its data; the listener gets the server's verdict and message, or a
     * null verdict when no answer came.
     */
    public void triggerAction(GameActionType type, HashMap<String, Object> data, final OnFinishResultListener<String> listener) {
        // For example, CODE with data {code=AB 1} gives
        // trigger?type=code&code=AB%201&attendee=<id>.
        StringBuilder query = new StringBuilder("trigger?type=").append(type.name().toLowerCase(Locale.US));
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Keys and values are URL-encoded, and a null value is sent as the text "null".
            query.append('&').append(Uri.encode(entry.getKey())).append('=').append(Uri.encode(String.valueOf(entry.getValue())));
        }
        query.append("&attendee=").append(AttendeeApi.getInstance().getAttendeeId());
        get(query.toString(), new OnJsonListener() {
            @Override
            public void onJson(JSONObject json) {
                // With no answer, the verdict and the message are both null; a missing success
                // field reads as false.
                listener.onFinish(json == null ? null : json.optBoolean("success"), json == null ? null : json.optString("message"));
            }
        });
    }

    /**
     * @return the leaders loaded so far; fresh ones are fetched and posted as {@link OnLeaderboardUpdated}
     */
    public ArrayList<GameLeader> getLeaderboard() {
        get("leaderboard", new OnJsonListener() {
            @Override
            public void onJson(JSONObject json) {
                // With no answer, the previous leaders are kept and nothing is posted.
                if (json == null) {
                    return;
                }
                JSONArray leadersJson = json.optJSONArray("leaders");
                ArrayList<GameLeader> leaders = new ArrayList<>();
                // A missing leaders array gives an empty list, which then replaces the old
                // leaders.
                for (int i = 0; leadersJson != null && i < leadersJson.length(); i++) {
                    leaders.add(new GameLeader(leadersJson.optJSONObject(i)));
                }
                mLeaders = leaders;
                BusProvider.post(new OnLeaderboardUpdated(leaders));
            }
        });
        return mLeaders;
    }

    /**
     * Fetches a path under the game server root; the listener gets null when no answer came.
     */
    private static void get(String path, final OnJsonListener listener) {
        // A game_server_root setting overrides the default, which is the API root plus "game/".
        String root = Settings.getString("game_server_root", XomoAPI.buildServerRoot(Controller.getContext()) + "game/");
        HttpQueue.addTask(new StringDownloader(root + path, new OnStringListener() {
            @Override
            public void onString(String result) {
                JSONObject json = null;
                try {
                    // A null result means no answer; a body that is not JSON is logged and also
                    // passed on as null.
                    json = result == null ? null : new JSONObject(result);
                }
                catch (Exception e) {
                    Log.e(TAG, "Bad game server answer: " + result, e);
                }
                // Called exactly once per fetch, with null in place of JSON on any failure.
                listener.onJson(json);
            }
        }));
    }
}

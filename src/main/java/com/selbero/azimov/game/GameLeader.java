/*
 * Holds one leaderboard row read from the server's JSON: attendee id, name, points and rank.
 */
package com.selbero.azimov.game;

import org.json.JSONObject;

/**
 * One row of the game leaderboard.
 */
public class GameLeader {

    private final int mAttendeeSerial;
    private final String mName;
    private final int mPoints;
    private final int mRank;

    /**
     * optInt and optString give 0 or an empty string for a missing key instead of throwing.
     */
    public GameLeader(JSONObject leaderJson) {
        mAttendeeSerial = leaderJson.optInt("attendee_id");
        mName = leaderJson.optString("name");
        mPoints = leaderJson.optInt("points");
        mRank = leaderJson.optInt("rank");
    }

    public int getAttendeeSerial() {return mAttendeeSerial;}

    public String getName() {return mName;}

    public int getPoints() {return mPoints;}

    public int getRank() {return mRank;}
}

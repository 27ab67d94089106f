package com.selbero.azimov.game;

import java.util.ArrayList;

/**
 * Bus event posted by {@link GameApi} with the leaderboard fresh from the game server.
 */
public class OnLeaderboardUpdated {

    private final ArrayList<GameLeader> mLeaders;

    public OnLeaderboardUpdated(ArrayList<GameLeader> leaders) {
        // The list is kept as given, not copied.
        mLeaders = leaders;
    }

    public ArrayList<GameLeader> getLeaders() {return mLeaders;}
}

package com.selbero.azimov.game;

/**
 * The kinds of trigger sent to the game server.
 */
public enum GameActionType {
    /**
     * Sent lowercased as the trigger type; for example, CODE becomes "code".
     */
    CODE
}

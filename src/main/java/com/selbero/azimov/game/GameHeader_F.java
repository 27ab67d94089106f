/*
 * Shows the player's points and rank in a padded text view built in code. The fragment registers
 * on the event bus in onCreate, calls GameApi.getTabs(), and redraws the text whenever a tabs
 * update arrives. The points and rank always come from GameApi's current values, so a tabs update
 * is what refreshes them.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovFragmentImpl;
import com.selbero.azimov.util.Util;

/**
 * The player's points and rank, refreshed with the game tabs.
 */
public class GameHeader_F extends AzimovFragmentImpl {

    private TextView mPointsTV;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerForBus();
        GameApi.getInstance().getTabs();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mPointsTV = new TextView(getActivity());
        int padding = Util.dpToPixel(16);
        mPointsTV.setPadding(padding, padding, padding, padding);
        showPoints();
        return mPointsTV;
    }

    @Subscribe
    public void onTabsUpdated(GameApi.OnTabsUpdated onTabsUpdated) {
        // Updates can arrive before onCreateView builds the text view, because the fragment joins
        // the bus in onCreate; without this check showPoints would dereference a null view.
        if (mPointsTV != null) {
            showPoints();
        }
    }

    private void showPoints() {
        GameApi gameApi = GameApi.getInstance();
        // The points count does two jobs: it chooses the plural form and it is the number
        // formatted into it. For example, 1 gives the singular string and 5 the plural.
        String points = getResources().getQuantityString(R.plurals.game_action_details_value_points, gameApi.getPoints(), gameApi.getPoints());
        mPointsTV.setText(getString(R.string.game_header_rank, points, gameApi.getRank()));
    }
}

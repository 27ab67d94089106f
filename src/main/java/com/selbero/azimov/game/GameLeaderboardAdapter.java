/*
 * Feeds a list view with leaderboard rows on the platform's two-line item. The first line shows
 * the rank and name, and the second shows the points in the plural form that fits the count.
 * setLeaders only swaps the list, so the list view redraws only after the adapter is notified.
 */
package com.selbero.azimov.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selbero.azimov.R;

import java.util.ArrayList;

/**
 * Leaderboard rows: rank and name, then the points.
 */
public class GameLeaderboardAdapter extends BaseAdapter {

    private ArrayList<GameLeader> mLeaders;

    public GameLeaderboardAdapter(ArrayList<GameLeader> leaders) {
        mLeaders = leaders;
    }

    public ArrayList<GameLeader> getLeaders() {return mLeaders;}

    public void setLeaders(ArrayList<GameLeader> leaders) {mLeaders = leaders;}

    @Override
    public int getCount() {
        return mLeaders.size();
    }

    @Override
    public GameLeader getItem(final int position) {
        return mLeaders.get(position);
    }

    /**
     * The attendee serial serves as the row id, so the id belongs to the leader and not to the
     * position.
     */
    @Override
    public long getItemId(final int position) {
        return getItem(position).getAttendeeSerial();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Context context = parent.getContext();
        // Recycled rows are reused as they are and only new ones are inflated. attachToRoot is
        // false because the list view adds the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        GameLeader leader = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(
                context.getString(R.string.game_leader_name, leader.getRank(), leader.getName()));
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                context.getResources().getQuantityString(R.plurals.game_action_details_value_points, leader.getPoints(), leader.getPoints()));
        return convertView;
    }
}

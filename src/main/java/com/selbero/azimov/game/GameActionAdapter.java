/*
 * Adapts a list of game actions to grid cells inflated from game_action_cell. Each cell shows the
 * action's picture with a generic placeholder, its label and its count badge, and cell views are
 * reused when the grid passes one in.
 */
package com.selbero.azimov.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.R;
import com.selbero.azimov.util.ImageUtil;
import com.selbero.azimov.util.ViewUtil;

import java.util.ArrayList;

/**
 * Grid cells of game actions: picture, label and count badge.
 */
public class GameActionAdapter extends BaseAdapter {

    private final ArrayList<GameAction> mActions;

    public GameActionAdapter(ArrayList<GameAction> actions) {
        // Keeps the caller's list as it is; the list must not be null, because getCount calls size
        // on it.
        mActions = actions;
    }

    @Override
    public int getCount() {
        return mActions.size();
    }

    @Override
    public GameAction getItem(final int position) {
        return mActions.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The position doubles as the item id, so ids are not stable if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            // A new cell is inflated only when there is no view to reuse; reused cells have every
            // field set again below, so no value from an earlier action is left behind.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_action_cell, parent, false);
        }
        GameAction action = getItem(position);
        // getPictureUrl already picks the locked picture while the action is still locked.
        ImageUtil.PopulateImageView
                .with(parent.getContext(), (ImageView) convertView.findViewById(R.id.game_action_picture), action.getPictureUrl())
                .placeholder(ViewUtil.PLACEHOLDER_TYPE.GENERIC)
                .run();
        ((TextView) convertView.findViewById(R.id.game_action_label)).setText(action.getLabel());
        ((TextView) convertView.findViewById(R.id.game_action_count_badge)).setText(action.getCountBadge());
        return convertView;
    }
}

/*
 * Shows the actions of one game tab in a three-column grid. The tab travels in the fragment
 * arguments as a Parcelable, so it is still available when the fragment is recreated. Tapping an
 * action posts a Nav to "/game_action" whose serial is the action's key.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.ReplaceInfoUtil;

/**
 * Grid of the actions of one game tab; an action opens its details.
 */
public class GameActions_F extends Fragment {

    /**
     * Argument key under which newInstance stores the tab and onCreateView reads it back.
     */
    private static final String KEY_TAB = "tab";

    /**
     * Always create this fragment through here, because onCreateView needs the tab in the
     * arguments.
     */
    public static GameActions_F newInstance(GameTabActions tab) {
        GameActions_F fragment = new GameActions_F();
        Bundle args = new Bundle();
        args.putParcelable(KEY_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        GameTabActions tab = getArguments().getParcelable(KEY_TAB);
        GridView gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setAdapter(new GameActionAdapter(tab.getGameActions()));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The grid's item at the tapped position is the GameAction from the adapter.
                GameAction gameAction = (GameAction) parent.getItemAtPosition(position);
                Nav nav = new Nav("/game_action");
                // The serial carries the action key, the same key GameApi.getGameActionByKey looks
                // actions up by.
                nav.setSerial(gameAction.getKey());
                ReplaceInfoUtil.post(nav);
            }
        });
        return gridView;
    }
}

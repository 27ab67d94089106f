/*
 * Lists leaderboard entries from GameApi under a child header fragment and opens an attendee when
 * a row is tapped. The fragment registers on the Otto bus in onViewCreated and unregisters in
 * onDestroyView, so onLeaderboardUpdated can swap the adapter's leaders while the view exists.
 */
package com.selbero.azimov.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.squareup.otto.Subscribe;
import com.selbero.azimov.R;
import com.selbero.azimov.fragments.AzimovList_F;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.otto.BusProvider;
import com.selbero.azimov.util.ReplaceInfoUtil;

import java.util.ArrayList;

public class GameLeaderBoard_F extends AzimovList_F {

    private GameLeaderboardAdapter mLeaderBoardAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_leaderboard, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered with each view and unregistered in onDestroyView, so a view rebuilt on the same
        // instance gets the updates again.
        BusProvider.register(this);

        GameHeader_F headerFragment = new GameHeader_F();
        // replace puts the header into R.id.game_header in place of any fragment already held
        // there.
        getChildFragmentManager().beginTransaction().replace(R.id.game_header, headerFragment).commit();

    }

    @Override
    protected void initDataset() {
        // Builds the adapter from the current leaderboard. The click listener indexes the
        // adapter's own list, so a position still maps to the leader shown in that row after
        // updates.
        ArrayList<GameLeader> leaders = GameApi.getInstance().getLeaderboard();
        mLeaderBoardAdapter = new GameLeaderboardAdapter(leaders);
        setListAdapter(mLeaderBoardAdapter);
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                GameLeader gameLeader = mLeaderBoardAdapter.getLeaders().get(position);
                ReplaceInfoUtil.post(new Attendee(gameLeader.getAttendeeSerial()));
            }
        });
    }

    @Subscribe
    public void onLeaderboardUpdated(OnLeaderboardUpdated onLeaderboardUpdated) {

        // Replaces the adapter's list and redraws it; mLeaderBoardAdapter must already exist, and
        // initDataset creates it.
        mLeaderBoardAdapter.setLeaders(onLeaderboardUpdated.getLeaders());
        mLeaderBoardAdapter.notifyDataSetChanged();

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        BusProvider.unregister(this);
        super.onDestroyView();
    }
}

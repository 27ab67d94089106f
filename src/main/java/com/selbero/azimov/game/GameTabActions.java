/*
 * Parses a game tab's actions array into two collections: the visible top-level actions in JSON
 * order for display, and a key map of every top-level action plus its direct children for lookup.
 * Each action also receives the tab's locked picture URL. The class is Parcelable: it writes its
 * superclass fields, then the list, then the map, and reads them back in that order.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameTabActions extends GameTab implements Parcelable {

    public static final Parcelable.Creator<GameTabActions> CREATOR = new Parcelable.Creator<GameTabActions>() {
        public GameTabActions createFromParcel(Parcel source) {return new GameTabActions(source);}

        public GameTabActions[] newArray(int size) {return new GameTabActions[size];}
    };

    private ArrayList<GameAction> mGameActions;

    /**
     * Holds hidden actions too, so a lookup by key finds actions that are not displayed; when a
     * key repeats, the last action put wins.
     */
    private Map<String, GameAction> mAvailableActions;

    public GameTabActions(JSONObject tabJSONObject) {
        super(tabJSONObject);
        JSONArray actionsJSONArray = tabJSONObject.optJSONArray("actions");
        String lockedPictureUrl = tabJSONObject.optString("locked_picture_url");

        // Without an actions array both collections are empty rather than null; null entries in
        // the array are skipped.
        if (actionsJSONArray != null) {
            mGameActions = new ArrayList<>(actionsJSONArray.length());
            mAvailableActions = new HashMap<>(actionsJSONArray.length());
            for (int i = 0; i < actionsJSONArray.length(); i++) {
                JSONObject gameActionJSONObject = actionsJSONArray.optJSONObject(i);
                if (gameActionJSONObject != null) {
                    GameAction gameAction = new GameAction(gameActionJSONObject, lockedPictureUrl);
                    if (gameAction.isVisible()) {
                        mGameActions.add(gameAction);
                    }
                    mAvailableActions.put(gameAction.getKey(), gameAction);
                    // Only direct children are indexed here, not their own children.
                    if (gameAction.getChildren() != null) {
                        for (GameAction child : gameAction.getChildren()) {
                            mAvailableActions.put(child.getKey(), child);
                        }
                    }
                }
            }
        }
        else {
            mGameActions = new ArrayList<>();
            mAvailableActions = new HashMap<>();
        }
    }

    public ArrayList<GameAction> getGameActions() {
        return mGameActions;
    }

    public Map<String, GameAction> getAvailableActions() {return mAvailableActions;}

    @Override
    public Fragment instantiateTabFragment() {
        return GameActions_F.newInstance(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        // The display list, then the key map with the hidden actions and the children.
        dest.writeTypedList(mGameActions);
        dest.writeMap(mAvailableActions);
    }

    private GameTabActions(final Parcel in) {
        // Read order must match writeToParcel: superclass fields first, then the action list and
        // the key map.
        super(in);
        // readTypedList fills an existing list
        mGameActions = new ArrayList<>();
        in.readTypedList(mGameActions, GameAction.CREATOR);
        mAvailableActions = new HashMap<>();
        // The class loader lets readMap rebuild the GameAction values.
        in.readMap(mAvailableActions, GameAction.class.getClassLoader());
    }
}

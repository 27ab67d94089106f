package com.selbero.azimov.game;

import android.os.Parcel;
import android.support.v4.app.Fragment;

import org.json.JSONObject;

/**
 * A tab of the game screen: the fields every tab JSON has, and the fragment showing it.
 */
public abstract class GameTab {

    private String mTitle;

    public GameTab(JSONObject tabJson) {
        mTitle = tabJson.optString("title");
    }

    /**
     * Reads in the order writeToParcel writes; a subclass writes its fields after
     * super.writeToParcel and reads them after super(in).
     */
    public GameTab(Parcel in) {
        mTitle = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitle);
    }

    public String getTitle() {return mTitle;}

    /**
     * Called for each page, so it should return a new fragment each time.
     */
    public abstract Fragment instantiateTabFragment();
}

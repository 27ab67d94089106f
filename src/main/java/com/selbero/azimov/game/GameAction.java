/*
 * Builds one game action, and its child actions recursively, from a JSON object. The tab's locked
 * picture URL is passed down to every child. The Parcelable form writes the fields in a fixed
 * order that the Parcel constructor reads back in the same order. getPictureUrl chooses between
 * the locked and normal picture, and getVisibleChildren filters the children.
 */
package com.selbero.azimov.game;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One game action of a tab, parsed from the game server's JSON, with its child actions.
 */
public class GameAction implements Parcelable {

    /**
     * The Parcelable contract requires this creator, and the Parcel constructor also uses it to
     * rebuild the child list.
     */
    public static final Parcelable.Creator<GameAction> CREATOR = new Parcelable.Creator<GameAction>() {
        public GameAction createFromParcel(Parcel source) {return new GameAction(source);}

        public GameAction[] newArray(int size) {return new GameAction[size];}
    };

    private String mKey;
    private String mLabel;
    private String mDescription;
    private String mPictureUrl;
    private String mLockedPictureUrl;
    /**
     * Kept as an Integer so a missing "points" key stays null and is not confused with 0.
     */
    private Integer mPointsValue;
    private boolean mVisible;
    private boolean mUnlocked;
    private String mCountBadge;
    private ArrayList<GameAction> mChildren;

    public GameAction(JSONObject actionJson, String lockedPictureUrl) {
        // optString gives an empty string for a missing key, so none of these text fields ends up
        // null when parsed from JSON.
        mKey = actionJson.optString("key");
        mLabel = actionJson.optString("label");
        mDescription = actionJson.optString("description");
        mPictureUrl = actionJson.optString("picture_url");
        mLockedPictureUrl = lockedPictureUrl;
        // For example, {"points":0} gives 0 and no "points" key gives null; a value that is not a
        // number gives 0.
        mPointsValue = actionJson.has("points") ? actionJson.optInt("points") : null;
        // A missing key makes the action visible by default, but the unlocked flag below defaults
        // to false.
        mVisible = actionJson.optBoolean("visible", true);
        mUnlocked = actionJson.optBoolean("unlocked");
        mCountBadge = actionJson.optString("count_badge");
        JSONArray childrenJson = actionJson.optJSONArray("children");
        // Without a "children" array the children stay null, and this is distinct from an empty
        // array, which gives an empty list.
        if (childrenJson != null) {
            mChildren = new ArrayList<>();
            for (int i = 0; i < childrenJson.length(); i++) {
                JSONObject childJson = childrenJson.optJSONObject(i);
                // Entries that are not objects are skipped, so the array [{...}, "x"] gives one
                // child.
                if (childJson != null) {
                    mChildren.add(new GameAction(childJson, lockedPictureUrl));
                }
            }
        }
    }

    private GameAction(Parcel in) {
        mKey = in.readString();
        mLabel = in.readString();
        mDescription = in.readString();
        mPictureUrl = in.readString();
        mLockedPictureUrl = in.readString();
        // Reads the nullable points value written by writeValue, so a null written there comes
        // back as null.
        mPointsValue = (Integer) in.readValue(Integer.class.getClassLoader());
        // Booleans travel as 1 for true and 0 for false.
        mVisible = in.readInt() == 1;
        mUnlocked = in.readInt() == 1;
        mCountBadge = in.readString();
        // Gives null when a null list was written, which keeps the difference between no children
        // and no visible children.
        mChildren = in.createTypedArrayList(CREATOR);
    }

    /**
     * The write order must stay in step with the Parcel constructor's read order; any reordering
     * corrupts every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mKey);
        dest.writeString(mLabel);
        dest.writeString(mDescription);
        dest.writeString(mPictureUrl);
        dest.writeString(mLockedPictureUrl);
        dest.writeValue(mPointsValue);
        dest.writeInt(mVisible ? 1 : 0);
        dest.writeInt(mUnlocked ? 1 : 0);
        dest.writeString(mCountBadge);
        dest.writeTypedList(mChildren);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getKey() {return mKey;}

    public String getLabel() {return mLabel;}

    public String getDescription() {return mDescription;}

    /**
     * While locked the tab's locked picture is shown, when the tab has one.
     */
    public String getPictureUrl() {
        // For example, with unlocked false and a non-empty locked URL the locked URL is returned;
        // when the action is unlocked, or the locked URL is empty, picture_url is returned.
        return !mUnlocked && !TextUtils.isEmpty(mLockedPictureUrl) ? mLockedPictureUrl : mPictureUrl;
    }

    public Integer getPointsValue() {return mPointsValue;}

    public boolean isVisible() {return mVisible;}

    public boolean isUnlocked() {return mUnlocked;}

    public String getCountBadge() {return mCountBadge;}

    public ArrayList<GameAction> getChildren() {return mChildren;}

    public ArrayList<GameAction> getVisibleChildren() {
        // Returns null when the action has no children array, but an empty list when all of its
        // children are hidden.
        if (mChildren == null) {
            return null;
        }
        ArrayList<GameAction> visible = new ArrayList<>();
        for (GameAction child : mChildren) {
            if (child.isVisible()) {
                visible.add(child);
            }
        }
        return visible;
    }
}

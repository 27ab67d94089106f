/*
 * Builds the list of favorites and notes tabs from the JSON tab config. Each array entry becomes
 * one immutable TabDefinition holding a tab type, lowercased item types, a name, an optional data
 * helper and a maximum favorite degree. Entries that are not objects are skipped. For favorites,
 * the style and type strings decide the tab kind and whether a helper is picked. Friend entries
 * are dropped when schedule sharing is supported.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.auth.AuthAction;
import com.pritelor.core.util.JsonUtil;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// TabDefinition: one configured favorites or notes tab, with its types,
// name and the data helper used to list its items.

public class TabDefinition extends DataObject {
	/**
	 * The kind of tab; it is set once at construction and never changes.
	 */
	enum Type {
		TAB_TYPE_FAVORITE, TAB_TYPE_NOTE, TAB_TYPE_FRIEND,
	}
	private static final String TAG = "eb.TabDefinition";
	private final Type mType;
	private final String[] mTypes;
	private final String mName;
	private final DataObject mDataHelper;
	/**
	 * Favorites tabs always hold 2 or more; notes tabs and uid-built tabs hold 0.
	 */
	private final int mMaxFavoriteDegree;

	@NonNull
	public DataObject createWithUid(String uid) {
		return new TabDefinition(uid);
	}


	/**
	 * Builds a favorite tab with no types, name or helper; it is created through createWithUid.
	 */
	protected TabDefinition(String uid) {
		super(uid, null);
		mType = Type.TAB_TYPE_FAVORITE;
		mTypes = null;
		mName = null;
		mDataHelper = null;
		mMaxFavoriteDegree = 0;
		// Marked as hydrated because all state comes from the constructor; there is no row to
		// load.
		mHydrated = true;
	}

	private TabDefinition(Type type, String[] types, String name, DataObject dataHelper, int maxFavoriteDegree) {
		super(null, null);
		mType = type;
		mTypes = types;
		mName = name;
		mDataHelper = dataHelper;
		mMaxFavoriteDegree = maxFavoriteDegree;
		mHydrated = true;
	}

	@Override
	public String toString() {
		// Tabs built with the uid constructor have no types.
		return mName + " (" + (mTypes == null ? "" : TextUtils.join(",", mTypes)) + ")";
	}

	@SuppressWarnings("unused")
	@NonNull
	public Type getType() {
		return mType;
	}

	@NonNull
	public String[] getTypes() {
		// Returns a shared empty array instead of null, so callers can loop without a null check.
		return (mTypes == null) ? StringUtil.EMPTY_ARRAY : mTypes;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Nullable
	public DataObject getDataHelper() {
		return mDataHelper;
	}

	public int getMaxFavoriteDegree() {
		return mMaxFavoriteDegree;
	}

	@NonNull
	public static TabDefinition[] forFavorites(Context context) {
		ArrayList<TabDefinition> result = new ArrayList<TabDefinition>();
		// The outer for runs at most once. It binds the config array and leaves through the break,
		// so a null config yields an empty array.
		for (JSONArray jsa = KV.CONFIG_fav_tabs(); jsa != null;) {
			for (int i = 0, count = jsa.length(); i < count; i++) {
				JSONObject jso = jsa.optJSONObject(i);
				if (jso == null) { continue; }
				String name = JsonUtil.nullString(jso, "tab_name");
				// A single string or an array of strings both become a String array.
				String[] types = StringUtil.arrayValue(JsonUtil.nullObj(jso, "type")); // format: "Session"|["Session","Note"]
				for (int j = types.length; j-- > 0; ) { types[j] = types[j].toLowerCase(); } // lowercase
				// typeStr is set only for a single type, so type-based rules below ignore entries
				// that list several types.
				String typeStr = (types.length == 1) ? types[0] : null;
				String styleStr = JsonUtil.nullString(jso, "style");
				styleStr = (styleStr == null) ? null : styleStr.toLowerCase();
				int maxDegree = jso.optInt("max_degree", 2);
				// max_degree defaults to 2, and smaller values are raised to 2. For example, 1
				// becomes 2 and 5 stays 5.
				if (maxDegree < 2) { Log.e(TAG, "max_degree should not be less than 2"); maxDegree = 2; }
				DataObject dataHelper = null;
				// A helper is picked only when the style is absent, starts with "fav" or is
				// "meeting". A table name outside the four known ones leaves the helper null.
				if (styleStr == null || styleStr.startsWith("fav") || styleStr.equals("meeting")) {
					String table = JsonUtil.nullString(jso, "sql_table"); //  "event"|"event_type"|"venue"|"attendee"
					if ("event".equalsIgnoreCase(table)) {
						dataHelper = Schedule.helper();
					} else if ("event_type".equalsIgnoreCase(table)) {
						dataHelper = Index.helper();
					} else if ("venue".equalsIgnoreCase(table)) {
						dataHelper = Venue.helper();
					} else if ("attendee".equalsIgnoreCase(table)) {
						dataHelper = Attendee.helper();
					}
				}
				Type type = Type.TAB_TYPE_FAVORITE; // default type is favorite, not note
				if ("note".equals(typeStr) || "note".equals(styleStr)) {
					type = Type.TAB_TYPE_NOTE;
				}
				// This check runs after the note check, so a friend type or style overrides a note
				// style.
				if ((typeStr != null && typeStr.startsWith("friend"))
						|| (styleStr != null && styleStr.startsWith("friend"))) {
					// friend tabs are skipped when schedule sharing is supported
					if ((new AuthAction(AuthAction.Type.ACTION_SHARE_MY_SCHEDULE, null)).supported()) {
						// continue skips only this entry; the remaining entries are still read.
						continue;
					}
					type = Type.TAB_TYPE_FRIEND;
				}
				result.add(new TabDefinition(type, types, name, dataHelper, maxDegree));
			}
			break;
		}
		return result.toArray(new TabDefinition[result.size()]);
	}

	@NonNull
	public static TabDefinition[] forNotes() {
		ArrayList<TabDefinition> result = new ArrayList<TabDefinition>();
		// Runs at most once, as in forFavorites. Every entry becomes a note tab with max degree 0,
		// and the helper is chosen from sql_table whatever the style.
		for (JSONArray jsa = KV.CONFIG_note_tabs(); jsa != null;) {
			for (int i = 0, count = jsa.length(); i < count; i++) {
				JSONObject jso = jsa.optJSONObject(i);
				if (jso == null) { continue; }
				String name = JsonUtil.nullString(jso, "tab_name");
				String[] types = StringUtil.arrayValue(JsonUtil.nullObj(jso, "type")); // format: "Session"|["Session","Note"]
				for (int j = types.length; j-- > 0; ) { types[j] = types[j].toLowerCase(); } // lowercase
				DataObject dataHelper = null;
				String table = JsonUtil.nullString(jso, "sql_table"); //  "event"|"event_type"|"venue"|"attendee"
				if ("event".equalsIgnoreCase(table)) {
					dataHelper = Schedule.helper();
				} else if ("event_type".equalsIgnoreCase(table)) {
					dataHelper = Index.helper();
				} else if ("venue".equalsIgnoreCase(table)) {
					dataHelper = Venue.helper();
				} else if ("attendee".equalsIgnoreCase(table)) {
					dataHelper = Attendee.helper();
				}
				result.add(new TabDefinition(Type.TAB_TYPE_NOTE, types, name, dataHelper, 0));
			}
			break;
		}
		return result.toArray(new TabDefinition[result.size()]);
	}
}

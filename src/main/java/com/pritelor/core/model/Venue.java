/*
 * Represents a venue loaded lazily from the schedule database. The cached getters call hydrate on
 * first use. hydrate builds one SELECT by serial, adds left_image_url when that column exists and
 * a geo_mapping join when deep maps are enabled, and fills the fields. Related lists such as
 * floorplans, children, index items and schedule items are built by filling a FilterSet and
 * passing it to listForFilters on this object or on the Schedule helper. Favorite and feedback
 * rights come from the store or the shared Auth instance.
 */
package com.pritelor.core.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.auth.Auth;
import com.pritelor.core.service.DeepMapsService;
import com.pritelor.core.util.LocationUtil;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;

import java.util.Date;

public class Venue extends ScheduleDBObject {
	private static final String TAG = "eb.Venue";
	private static final String TABLE_NAME = "venue";

	/**
	 * Filled only by hydrate; read them through the getters so the row is loaded first.
	 */
	private String mSubtitle;
	private String mPinPictureUrl;
	private String mLeftImageUrl;
	private Location mLocation;

	@NonNull
	@Override
	public DataObject createWithUid(String uid) {
		return new Venue(uid);
	}

	protected Venue(String uid) {
		super(uid);
	}

	// helper
	@NonNull
	public static DataObject helper() {
		return helper(Venue.class);
	}

	@Override
	@Nullable
	public String getDbTableName() {
		return TABLE_NAME;
	}
	@Override
	@Nullable
	public String getDbTypeName() {
		return TYPE_VENUE;
	}
	@Override
	@Nullable
	public String[] getAccessScope() {
		return new String[] { TABLE_NAME };
	}

	@Override
	@Nullable
	public String getCellSubtitle() {
		String subtitle = getSubtitle();
		// Falls back to the short address when the subtitle is null or empty.
		return (subtitle == null || subtitle.length() <= 0) ? getAddressShort() : subtitle;
	}

	@Override
	public boolean canBeFavorited() {
		// Without a store no venue can be favorited, so the favorite cell is hidden as well.
		Store store = (mStore == null) ? null : mStore.get();
		return (store != null) && store.canFavorite(this);
	}

	@Override
	public boolean canEditFavorite() {
		return Auth.sharedInstance().canEditFavorite(this);
	}

	@Override
	public boolean canFeedback() {
		return Auth.sharedInstance().canFeedback(this);
	}

	@Override
	public boolean getCellShowFavorite() {
		return canBeFavorited();
	}

	@Override
	@Nullable
	public String getSubtitle() {
		if (!mHydrated) {
			hydrate();
		}
		return mSubtitle;
	}

	@Override
	@Nullable
	public String getPictureUrl() {
		if (!mHydrated) {
			hydrate();
		}
		return mPictureUrl;
	}

	@Override
	@Nullable
	public String getLeftImageUrl() {
		if (!mHydrated) {
			hydrate();
		}
		return mLeftImageUrl;
	}

	@Override
	@Nullable
	public Location getLocation() {
		if (!mHydrated) {
			hydrate();
		}
		return mLocation;
	}

	@Override
	@Nullable
	public String getPinPictureUrl() {
		if (!mHydrated) {
			hydrate();
		}
		return mPinPictureUrl;
	}

	@Override
	@Nullable
	public String getDetailsDisplayType() {
		if (!mHydrated) {
			hydrate();
		}
		return mDetailsDisplayType;
	}

	@Override
	@Nullable
	public String getDataExtensionsTableName() {
		return "v";
	}

	@Override
	protected void hydrate() {
		if (!mHydrated) {
			// mValid becomes true only when the row is found; a missing row, missing database or
			// SQL error leaves it false.
			mValid = false;
			SqliteDB db = getDb();
			if (db == null) {
				Log.e(TAG, "hydrate no db");
				// Marked hydrated even without a database so the getters do not retry on every
				// call.
				mHydrated = true;
				return;
			}
			final String tableName = getDbTableName();
			boolean haveLeftImageUrl;
			String sql = "SELECT v.name, v.picture_url, v.pin_picture_url, v.details_display_type, v.gps_lat, v.gps_long, v.subtitle";
			Log.xpire(this, "2016-04-01", "Should have left_image_url by now");
			// Column presence is checked at runtime so older databases without left_image_url
			// still load.
			if ((haveLeftImageUrl = db.columnExists(tableName, "left_image_url"))) {
				sql += ", v.left_image_url";
			}
			boolean useDeepMap = DeepMapsService.sharedInstance().getEnabled();
			if (useDeepMap) {
				sql += ", gm.geo_id";
			}
			sql += " FROM " + tableName + " AS v";
			if (useDeepMap) {
				// A LEFT JOIN keeps the venue row when there is no mapping or no original_serial;
				// the geo_id column is then null.
				sql += " LEFT JOIN geo_mapping AS gm ON v.original_serial IS NOT NULL AND gm.legacy_id = v.original_serial";
			}
			sql += " WHERE v.serial=?";
			Cursor cursor = null;
			try {
				cursor = db.query(sql, mUid);
				if (cursor.moveToNext()) {
					mName = SqliteDB.string(cursor, 0, null);
					mPictureUrl = StringUtil.validHttpUrlOrKey(cursor.getString(1));
					mPinPictureUrl = StringUtil.validHttpUrlOrKey(cursor.getString(2));
					mDetailsDisplayType = SqliteDB.string(cursor, 3, null);
					mLocation = LocationUtil.fromStrings(SqliteDB.string(cursor, 4, null), SqliteDB.string(cursor, 5, null));
					mSubtitle = SqliteDB.string(cursor, 6, null);
					// Column 7 is read only when left_image_url was added right after the seven
					// fixed columns.
					mLeftImageUrl = (haveLeftImageUrl) ? StringUtil.validHttpUrlOrKey(cursor.getString(7)) : null;
					mValid = true;
				} else {
					// if venue is not found in venue table, use the fallback_venue_name
					mName = KV.SEMANTICS_venue_name_fallback();
				}
			} catch (SQLiteException e) {
				Log.e(TAG, Log.currentMethodName() + " " + sql, e);
			} finally {
				try {
					if (cursor != null) {
						cursor.close();
					}
				} catch (SQLiteException e) {
					Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
				}
			}
			// Reached after a caught SQLiteException too, so a failed load is not retried.
			mHydrated = true;
		}
	}

	@Override
	public boolean hasCategories() {
		SqliteDB db = getDb();
		// Both counts are needed: categories may come from the link table or from the venue's own
		// venue_category_ref column.
		return db != null && (db.getInt("SELECT COUNT(*) FROM "+TABLE_NAME+"_venue_category_links") > 0
				|| db.getInt("SELECT COUNT(*) FROM "+TABLE_NAME+" WHERE venue_category_ref IS NOT NULL AND venue_category_ref != ''") > 0);
	}

	@Override
	@NonNull
	public DataObject[] getFloorplans() {
		FilterSet filters = new FilterSet();
		filters.isFloorplan = true;
		return listForFilters(filters, DataObjectLister.Sort.SORT_NAME);
	}

	@Override
	@NonNull
	public DataObject[] getChildren() {
		FilterSet filters = new FilterSet();
		filters.parentObj = this;
		return listForFilters(filters, DataObjectLister.Sort.SORT_DEFAULT);
	}

	public boolean isFloorplan() {
		return getColumn("is_floorplan", false);
	}

	@Override
	@Nullable
	public DataObject getVenue() {
		return this;
	}

	private int getVenueMainRef() {
		return getColumn("venue_main_ref", 0);
	}

	/**
	 * Returns the venue named by venue_main_ref, but not when the ref is 0 or less or points back
	 * to this venue. For example, uid "12" with ref 5 gives venue "5", and ref 12 gives null.
	 */
	@Nullable
	public DataObject getMainParentVenue() {
		int ref = getVenueMainRef();
		return (ref > 0 && ref != StringUtil.intValue(mUid, 0)) ? createWithUid(Integer.toString(ref)) : null;
	}

	@Override
	@NonNull
	public DataObject[] getIndexItems() {
		FilterSet filters = new FilterSet();
		filters.venue = this;
		return listForFilters(filters, DataObjectLister.Sort.SORT_NAME);
	}

	@Override
	@NonNull
	public DataObject[] getParticipants() {
		// Participants are the same list as index items: items filtered to this venue and sorted
		// by name.
		return getIndexItems();
	}

	@Override
	@NonNull
	public DataObject[] getRelated() {
		FilterSet filters = new FilterSet();
		filters.related = this;
		return listForFilters(filters, DataObjectLister.Sort.SORT_NAME);
	}

	@Override
	@NonNull
	public DataObject[] getScheduleItems() {
		FilterSet filters = new FilterSet();
		filters.venue = this;
		filters.showWhatson = KV.CONFIG_venue_filter_show_whatson();
		// Future-only filtering is skipped when the config shows all events or the event is over.
		boolean showAll = KV.CONFIG_venue_show_all_events() || Model.sharedInstance().isEventOver();
		if (!showAll) {
			filters.setFutureDates();
		}
		DataObject[] items = Schedule.helper().listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
		// When no future items exist, the start filter is cleared and the query runs again, so
		// past items still show.
		if (items.length == 0 && !showAll) {
			filters.timeStart = null;
			items = Schedule.helper().listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
		}
		return items;
	}

	@NonNull
	public DataObject[] getScheduleItemsSortedByTime() {
		FilterSet filters = new FilterSet();
		filters.venue = this;
		filters.showWhatson = KV.CONFIG_venue_filter_show_whatson();
		boolean showAll = KV.CONFIG_venue_show_all_events() || Model.sharedInstance().isEventOver();
		if (!showAll) {
			// Unlike getScheduleItems, this limits items to those from now on by setting the start
			// time to now.
			filters.timeStart = new Date();
		}
		DataObject[] items = Schedule.helper().listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
		if (items.length == 0 && !showAll) {
			// When no future items exist, the start filter is cleared so past items still show.
			filters.timeStart = null;
			items = Schedule.helper().listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
		}
		return items;
	}

	// master index that spawned this venue
	@Nullable
	public DataObject getMasterIndex() {
		SqliteDB db = getDb();
		String uid;
		// The index item at this venue that has the venue's name.
		if (db != null &&
				(uid = db.getString("SELECT et.serial FROM event_type AS et LEFT JOIN venue AS v on v.serial = et.venue_ref WHERE v.serial = ? AND v.name = et.name", mUid)) != null &&
				!uid.isEmpty()) {
			return Index.helper().createWithUid(uid);
		}
		return null;
	}

	@Override
	@Nullable
	public DataObject getEvent() {
		return getCurrentEvent();
	}

	public int getMaxZoomLevel() {
		return getColumn("max_zoom", 0);
	}

	public int getMinZoomLevel() {
		return getColumn("min_zoom", 0);
	}

	@Nullable
	@Override
	public DataObject getMapRegion() {
		DataObject[] overlays = getMapOverlays();
		// The first overlay is the region; with no overlays the result is null.
		return overlays.length == 0 ? null : overlays[0];
	}

	/**
	 * @param offset offset (in seconds) to add to the current time for comparing against the current event windows
	 * @return current event within venue
	 */
	@Nullable
	public DataObject getCurrentEvent(int offset) {
		FilterSet filters = new FilterSet();
		filters.venue = this;
		filters.setOnNowDates(offset);
		DataObject[] found = Schedule.helper().listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
		DataObject result = (found.length == 0) ? null : found[0];
		if (result == null && KV.CONFIG_beacon_current_event_upcoming()) {
			filters.setOnNextDates(offset);
			found = Schedule.helper().listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
			result = (found.length == 0) ? null : found[0];
		}
		return result;
	}
}

/*
 * Represents one row of the event table and loads its core fields lazily. Each getter runs hydrate
 * once, and hydrate builds a SELECT whose trailing optional columns depend on which columns the
 * local table has, then fills the cached fields from the single matching row. Related objects such
 * as venue, master type, participants, siblings, children and parents are not cached: they are
 * rebuilt on every call, either by uid through another type's helper or by FilterSet listings.
 * Favoriting and feedback permissions are delegated to the held Store and the shared Auth
 * instance. Several display texts fall back through a chain of sources when the first one is
 * empty.
 */
package com.pritelor.core.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.auth.Auth;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

public class Schedule extends ScheduleDBObject {
    private static final String TAG = "eb.Schedule";

    private static final String TABLE_NAME = "event";

    /**
     * Fields from here on are set only by hydrate, so they stay null or false until then, and also
     * when the row is missing or the column is absent from the schema.
     */
    private String mPrice;
    private Date mTimeStart, mTimeStop;
    private String mVenueUid;
    private String mTimeDisplay, mDisplayStyle, mTicketsUrl;
    private boolean mIgnoreTimeStop;
    private String mSubtitle;
    private String mLeftImageUrl, mTopRightImageUrl, mTopRightImageBigUrl;
    private String mNameIndex;
    private boolean mIsTba;

    /**
     * Returns a new unhydrated instance for the uid, so no database read happens until one of its
     * getters runs.
     */
    @Override
    @NonNull
    public DataObject createWithUid(String uid) {
        return new Schedule(uid);
    }

    protected Schedule(String uid) {
        super(uid);
    }

    @NonNull
    public static DataObject helper() {
        return helper(Schedule.class);
    }

    @Override
    @Nullable
    public String getDbTableName() {
        return TABLE_NAME;
    }

    @Override
    @Nullable
    public String getDbTypeName() {
        return TYPE_EVENT;
    }

    /**
     * Falls back to the master type's name when the stored name is null or empty. If there is no
     * master type, the result is null even when the stored name was an empty string.
     */
    @Override
    @Nullable
    public String getName() {
        String result = super.getName();
        if (result == null || result.length() == 0) {
            DataObject masterType = getMasterType();
            if (masterType == null) {
                result = null;
            } else {
                result = masterType.getName();
            }
        }
        return result;
    }

    /**
     * Prefers the stored subtitle. When it is empty, category names are used only if the product
     * check is false and the config flag allows category subtitles; otherwise the result is null.
     */
    @Override
    @Nullable
    public String getSubtitle() {
        String s = null;
        if (!mHydrated) hydrate();

        if (mSubtitle != null && mSubtitle.length() > 0) {
            s = mSubtitle;
        } else if (!Product.getInstance().isGartner() && KV.CONFIG_show_details_subtitle_categories()) {
            s = getCategoriesNames();
        }

        return s;
    }

    /**
     * Each getter below hydrates on first use, so the first call performs the single database read
     * and later calls return the cached field.
     */
    @Override
    @Nullable
    public String getVenueUid() {
        if (!mHydrated) {hydrate();}
        return mVenueUid;
    }

    @Override
    @Nullable
    public Date getTimeStart() {
        if (!mHydrated) {hydrate();}
        return mTimeStart;
    }

    @Override
    @Nullable
    public Date getTimeStop() {
        if (!mHydrated) {hydrate();}
        return mTimeStop;
    }

    @Override
    @Nullable
    public String getTimeDisplay() {
        if (!mHydrated) {hydrate();}
        return mTimeDisplay;
    }

    @Override
    @Nullable
    public String getDisplayStyle() {
        if (!mHydrated) {hydrate();}
        return mDisplayStyle;
    }

    @Override
    @Nullable
    public String getTicketsUrl() {
        if (!mHydrated) {hydrate();}
        return mTicketsUrl;
    }

    @Override
    @Nullable
    public String getPrice() {
        if (!mHydrated) {hydrate();}
        return mPrice;
    }

    /**
     * False when the row is missing, because the field then keeps its default.
     */
    @Override
    public boolean getIgnoreTimeStop() {
        if (!mHydrated) {hydrate();}
        return mIgnoreTimeStop;
    }

    @Override
    @Nullable
    public String getLeftImageUrl() {
        if (!mHydrated) {hydrate();}
        return mLeftImageUrl;
    }

    @Override
    @Nullable
    public String getTopRightImageUrl() {
        if (!mHydrated) {hydrate();}
        return mTopRightImageUrl;
    }

    @Override
    @Nullable
    public String getTopRightImageBigUrl() {
        if (!mHydrated) {hydrate();}
        return mTopRightImageBigUrl;
    }

    @Override
    @Nullable
    public String getNameIndex() {
        if (!mHydrated) {hydrate();}
        return mNameIndex;
    }

    /**
     * Also false whenever the table lacks an is_tba column, since hydrate then never reads it.
     */
    public boolean isTba() {
        if (!mHydrated) {hydrate();}
        return mIsTba;
    }

    @Override
    protected void hydrate() {
        if (!mHydrated) {
            // Cleared first so that every early exit or query failure leaves the object marked
            // invalid.
            mValid = false;
            SqliteDB db = getDb();
            if (db == null) {
                Log.e(TAG, "hydrate no db");
                mHydrated = true;
            } else {
                String table = getDbTableName();
                // These twelve base columns are read below by fixed indexes 0 to 11, so reordering
                // this list means changing those indexes too.
                String sql = "SELECT name, venue, time_start, time_stop, picture_url, subtitle, time_display, display_style, tickets_url, price, ignore_time_stop, details_display_type";

                Log.xpire(TAG, "2015-06-01", "Should have left_image_url by now");
                // Each optional column is appended only when the table has it, so older schemas
                // still query without error. The matching boolean later decides whether a cursor
                // index is consumed for that column.
                boolean haveLeftImageUrl = db.columnExists(table, "left_image_url");
                if (haveLeftImageUrl) {sql += ", left_image_url";}

                Log.xpire(TAG, "2015-06-01", "Should have top_right_image_url by now");
                boolean haveTopRightImageUrl = db.columnExists(table, "top_right_image_url");
                if (haveTopRightImageUrl) {sql += ", top_right_image_url";}

                boolean haveTopRightImageBigUrl = db.columnExists(table, "top_right_image_big_url");
                if (haveTopRightImageBigUrl) {sql += ", top_right_image_big_url";}

                Log.xpire(TAG, "2015-08-01", "Should have name_index by now");
                boolean haveNameIndex = db.columnExists(table, "name_index");
                if (haveNameIndex) {sql += ", name_index";}

                Log.xpire(TAG, "2016-02-16", "Should have is_tba by now");
                boolean haveIsTba = db.columnExists(table, "is_tba");
                if (haveIsTba) {sql += ", is_tba";}

                // The serial is bound as a parameter from mUid rather than concatenated into the
                // SQL.
                sql += " FROM " + table + " WHERE serial = ?";

                Cursor cursor = null;
                try {
                    cursor = db.query(sql, mUid);
                    if (cursor.moveToNext()) {
                        mName = SqliteDB.string(cursor, 0, null);
                        // A venue id of 0 is treated as no venue and gives a null uid; for
                        // example, 42 becomes "42".
                        int venueId = SqliteDB.integer(cursor, 1);
                        mVenueUid = venueId == 0 ? null : Integer.toString(venueId);
                        mTimeStart = SqliteDB.date(cursor, 2);
                        mTimeStop = SqliteDB.date(cursor, 3);
                        mPictureUrl = StringUtil.validHttpUrlOrKey(cursor.getString(4));
                        mSubtitle = SqliteDB.string(cursor, 5, null);
                        mTimeDisplay = SqliteDB.string(cursor, 6, null);
                        mDisplayStyle = SqliteDB.string(cursor, 7, null);
                        mTicketsUrl = StringUtil.validHttpUrl(SqliteDB.string(cursor, 8, null));
                        mPrice = SqliteDB.string(cursor, 9, null);
                        mIgnoreTimeStop = SqliteDB.bool(cursor, 10, false);
                        mDetailsDisplayType = SqliteDB.string(cursor, 11, null);
                        // Optional columns follow in the order they were appended to the query
                        int i = 12;
                        // The index advances only for columns that were selected. For example,
                        // with left and big columns present but top-right missing, the left URL
                        // reads index 12 and the big URL reads index 13.
                        mLeftImageUrl = haveLeftImageUrl ? StringUtil.validHttpUrlOrKey(cursor.getString(i++)) : null;
                        mTopRightImageUrl = haveTopRightImageUrl ? StringUtil.validHttpUrlOrKey(cursor.getString(i++)) : null;
                        mTopRightImageBigUrl = haveTopRightImageBigUrl ? StringUtil.validHttpUrlOrKey(cursor.getString(i++)) : null;
                        // With no separate big image, the regular top-right URL is reused, so
                        // getTopRightImageBigUrl returns the smaller image instead of null.
                        if (mTopRightImageBigUrl == null) {
                            mTopRightImageBigUrl = mTopRightImageUrl;
                        }
                        mNameIndex = haveNameIndex ? SqliteDB.string(cursor, i++, null) : null;
                        mIsTba = haveIsTba ? SqliteDB.bool(cursor, i++, false) : false;
                        mValid = true;
                    }
                } catch (SQLiteException e) {
                    // On an SQLite error the full SQL is logged. Fields assigned before the
                    // failure keep their values, and mValid stays false.
                    Log.e(TAG, Log.currentMethodName() + " " + sql, e);
                } finally {
                    // The cursor is null when the query itself threw. A failure while closing is
                    // logged separately and does not undo the loaded fields.
                    if (cursor != null) {
                        try {
                            cursor.close();
                        } catch (SQLiteException e) {
                            Log.e(TAG, Log.currentMethodName() + " close " + sql, e);
                        }
                    }
                }
                mHydrated = true;
            }
        }
    }

    /**
     * Asks the owning store, if it is still reachable, to reset its polls for this event; with no
     * store nothing happens.
     */
    @Override
    protected void doResetTable() {
        Store store = mStore == null ? null : mStore.get();
        if (store != null) {
            store.resetPolls(this);
        }
    }

    @Override
    public String[] getAccessScope() {
        return new String[]{"event"};
    }

    /**
     * Read through getColumn instead of hydrate, so it does not depend on the hydrated fields.
     */
    @Override
    @Nullable
    public String getRegistrationRequirement() {
        return getColumn("registration_requirement");
    }

    /**
     * When the subtitle is empty, the venue name is shown, joined with its parent's name when
     * there is one. For example, venue "Hall A" with parent "Center" gives "Hall A - Center". The
     * result is null when there is neither a subtitle nor a venue.
     */
    @Override
    @Nullable
    public String getCellSubtitle() {
        String result = getSubtitle();
        if (result == null || result.length() == 0) {
            DataObject venue = getVenue();
            if (venue != null) {
                if (venue.getParentObj() != null) {
                    result = venue.getName() + " - " + venue.getParentObj().getName();
                } else {
                    result = venue.getName();
                }
            }
        }
        return result;
    }

    /**
     * False when no store is held or it is no longer reachable.
     */
    @Override
    public boolean canBeFavorited() {
        Store store = mStore == null ? null : mStore.get();
        return store == null ? false : store.canFavorite(this);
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
        return this.canBeFavorited();
    }

    @Override
    public String getDataExtensionsTableName() {
        return "e";
    }

    /**
     * Defaults to "e" when the stored type is null or empty.
     */
    @Override
    public String getDetailsDisplayType() {
        if (!mHydrated) {
            hydrate();
        }
        if (mDetailsDisplayType == null || mDetailsDisplayType.length() == 0) {
            return "e";
        } else {
            return mDetailsDisplayType;
        }
    }

    /**
     * Keeps the siblings that have a non-empty price or a valid tickets URL. Siblings include this
     * event itself when it has no group, and each check may hydrate that sibling.
     */
    @Override
    @NonNull
    public DataObject[] getEventsWithTickets() {
        DataObject[] siblings = getSiblings();
        int count = siblings.length;
        ArrayList<DataObject> result = new ArrayList<DataObject>(count);
        for (int ii = 0; ii < count; ii++) {
            DataObject sibling = siblings[ii];
            if (!TextUtils.isEmpty(sibling.getPrice()) || StringUtil.isValidUrl(sibling.getTicketsUrl())) {
                result.add(sibling);
            }
        }
        return result.toArray(new DataObject[result.size()]);
    }

    /**
     * Only the exact string "0" or "free" in any letter case counts as free, so "0.00" or a null
     * price does not.
     */
    @Override
    public boolean isFree() {
        String price = getPrice();
        return price != null && ("0".equals(price) || "free".equalsIgnoreCase(price));
    }

    @Override
    @Nullable
    public String getHashtag() {return getColumn("hashtag");}

    @Override
    public int getTicketsAvailable() {
        return 0;
    }

    /**
     * Builds a new Venue object on every call from the uid alone, without checking that the venue
     * row exists.
     */
    @Override
    @Nullable
    public DataObject getVenue() {String venueUid = getVenueUid(); return venueUid == null ? null : Venue.helper().createWithUid(venueUid);}

    @Override
    @NonNull
    public String[] getKmlUrls() {
        return StringUtil.arrayValue(getDataExtensionForKey("kml_url"));
    }

    /**
     * Flattens the per-entity map; the order across keys follows HashMap iteration and is
     * therefore unspecified.
     */
    @Override
    @NonNull
    public DataObject[] getParticipants() {
        HashMap<String, DataObject[]> map = getParticipantsByEntity();
        ArrayList<DataObject> result = new ArrayList<DataObject>(map.size());
        for (DataObject[] arr : map.values()) {result.addAll(Arrays.asList(arr));}
        return result.toArray(new DataObject[result.size()]);
    }

    /**
     * An event_type that parses to 1 or more means the event is one index entry. That entry is
     * returned alone under the participants title, or under the default index header when that
     * title is empty. Otherwise participants are looked up through Index. For example, event_type
     * "7" gives one key mapped to index 7, while a missing type falls to the 0 default and uses
     * the lookup.
     */
    @Override
    @NonNull
    public HashMap<String, DataObject[]> getParticipantsByEntity() {
        String eventType = getColumn("event_type");
        HashMap<String, DataObject[]> result;
        if (StringUtil.intValue(eventType, 0) < 1) {
            result = Index.getParticipantsForEvent(this);
        } else {
            DataObject index = Index.helper().createWithUid(eventType);
            String key = getDetailsDisplayTitleForStyle("participants");
            if (key == null || key.length() == 0) {
                key = KV.SEMANTICS_search_index_header_M();
            }
            result = new HashMap<String, DataObject[]>();
            result.put(key, new DataObject[]{index});
        }
        return result;
    }

    /**
     * Joins the distinct group names longer than one character with ", ". With no db or no such
     * names, it returns the generic event header text.
     */
    @Override
    @NonNull
    public String getGroupedCategoryNames() {
        SqliteDB db = getDb();
        if (db != null) {
            String[] names = getDb().getStrings("SELECT DISTINCT group_name FROM event_event_category_links WHERE event = ? AND LENGTH(group_name) > 1", mUid);
            if (names.length > 0) {
                return TextUtils.join(", ", names);
            }
        }
        return KV.SEMANTICS_search_event_header_M();
    }

    @Override
    @NonNull
    public DataObject[] getChildren() {
        FilterSet filters = new FilterSet();
        filters.parentObj = this;
        return listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
    }

    /**
     * Without a group_event value the event is its own only sibling; otherwise it lists every
     * event in that group, sorted by date.
     */
    @Override
    @NonNull
    public DataObject[] getSiblings() {
        FilterSet filters = new FilterSet();
        filters.siblingId = getColumn("group_event");
        return filters.siblingId == null ? new DataObject[]{this} : listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
    }

    /**
     * The related_events column is split into uids. An empty list returns EMPTY_ARRAY without
     * running a query.
     */
    @Override
    @NonNull
    public DataObject[] getRelated() {
        FilterSet filters = new FilterSet();
        filters.uids = StringUtil.arrayValue(getColumn("related_events"));
        return filters.uids.length == 0 ? EMPTY_ARRAY : listForFilters(filters, DataObjectLister.Sort.SORT_DATE);
    }

    @Override
    @NonNull
    public DataObject[] getParentObjs() {
        FilterSet filters = new FilterSet();
        filters.childObj = this;
        return listForFilters(filters, DataObjectLister.Sort.SORT_DEFAULT);
    }

    /**
     * Uses the same positive-integer test as getParticipantsByEntity: a positive event_type names
     * the index directly. Otherwise the first index linked to this schedule is used, or null when
     * there is none.
     */
    @Override
    @Nullable
    public DataObject getMasterType() {
        String uid = getColumn("event_type");
        DataObject object;
        if (StringUtil.intValue(uid, 0) > 0) {
            object = Index.helper().createWithUid(uid);
        } else {
            FilterSet filters = new FilterSet();
            filters.schedule = this;
            DataObject[] objs = Index.helper().listForFilters(filters, DataObjectLister.Sort.SORT_NONE);
            object = objs.length > 0 ? objs[0] : null;
        }
        return object;
    }

    /**
     * True only when a valid master type exists, the event has exactly one participant, and the
     * config flag does not force the detailed event view.
     */
    @Override
    public boolean shouldShowMasterType() {
        boolean result = true;
        DataObject masterType = getMasterType();
        if (masterType == null || !masterType.isValid()) {
            result = false;
        } else {
            DataObject[] participants = getParticipants();
            if (participants.length != 1 || KV.CONFIG_force_detail_event_view()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Queries the whole event table, ignoring any filters. In SQLite, rows with a NULL time_start
     * sort first in ascending order. The result is null when there is no db or the table is empty.
     */
    @Override
    @Nullable
    public DataObject getFirstByTimeStart() {
        DataObject object = null;
        SqliteDB db = getDb();
        String uid = db == null ? null : db.getString("SELECT serial FROM event ORDER BY time_start LIMIT 1");
        if (uid != null) {object = createWithUid(uid);}
        return object;
    }

    /**
     * Same query in descending order, so rows with a NULL time_start come last here.
     */
    @Override
    @Nullable
    public DataObject getLastByTimeStart() {
        DataObject object = null;
        SqliteDB db = getDb();
        String uid = db == null ? null : db.getString("SELECT serial FROM event ORDER BY time_start DESC LIMIT 1");
        if (uid != null) {object = createWithUid(uid);}
        return object;
    }
}

/*
 * Represents one row of the event_category table and loads its name and image fields once, on
 * first access, through hydrate. Optional columns are selected only when the table has them. The
 * cell-display overrides present categories as single-line rows without images, whose title can
 * include the number of events in the category. Child categories, categorized events and the
 * grandchildren check come from FilterSet listings or direct SQL, and the count and grandchildren
 * flag are cached in fields after their first computation.
 */
package com.pritelor.core.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;

public class ScheduleCategory extends ScheduleDBObject {
    private static final String TAG = "eb.ScheduleCategory";

    private static final String TABLE_NAME = "event_category";

    /**
     * The two boxed fields use null to mean "not computed yet" and are filled on first call of
     * their getters.
     */
    private String mLeftImageUrl, mTopRightImageUrl, mBackgroundColorUrl;
    private Integer mCategorizedCount;
    private Boolean mSupportsGrandchildren;

    @Override
    @NonNull
    public DataObject createWithUid(String uid) {return new ScheduleCategory(uid);}

    protected ScheduleCategory(String uid) {super(uid);}

    @NonNull
    public static DataObject helper() {return helper(ScheduleCategory.class);}

    @Override
    @Nullable
    public String getDbTableName() {return TABLE_NAME;}

    @Override
    @Nullable
    public String getDbTypeName() {return TYPE_EVENT_CATEGORY;}

    @Override
    protected void hydrate() {
        // This loads only once. mHydrated is set even on a missing db or a query error, so
        // failures are not retried. mValid is set only when the row is found.
        if (!mHydrated) {
            mValid = false;
            SqliteDB db = getDb();
            if (db == null) {
                Log.e(TAG, "hydrate no db");
                mHydrated = true;
            } else {
                String table = getDbTableName();
                String sql = "SELECT name, picture_url";

                Log.xpire(TAG, "2015-11-01", "Does not have left_image_url on 2015-05-01 in democonf, check again in 6 months");
                // Each optional column is added only when present, so the positional reads below
                // stay aligned with the selected columns.
                boolean haveLeftImageUrl =  db.columnExists(table, "left_image_url");
                if (haveLeftImageUrl) {sql += ", left_image_url";}

                Log.xpire(TAG, "2015-11-01", "Does not have top_right_image_url on 2015-05-01 in democonf, check again in 6 months");
                boolean haveTopRightImageUrl = db.columnExists(table, "top_right_image_url");
                if (haveTopRightImageUrl) {sql += ", top_right_image_url";}

                Log.xpire(TAG, "2015-12-01", "Should have background_color by now");
                boolean haveBackgroundColor = db.columnExists(table, "background_color");
                if (haveBackgroundColor) {sql += ", background_color";}

                Log.xpire(TAG, "2016-02-16", "Should have is_tba by now");
                boolean haveIsTba = db.columnExists(table, "is_tba");
                if (haveIsTba) {sql += ", is_tba";}

                sql += " FROM " + table + " WHERE serial = ?";

                Cursor cursor = null;
                try {
                    cursor = db.query(sql, mUid);
                    if (cursor.moveToNext()) {
                        mName = SqliteDB.string(cursor, 0, null);
                        mPictureUrl = StringUtil.validHttpUrlOrKey(cursor.getString(1));
                        // Optional columns follow in the order they were appended to the query
                        int i = 2;
                        mLeftImageUrl = haveLeftImageUrl ? StringUtil.validHttpUrlOrKey(cursor.getString(i++)) : null;
                        mTopRightImageUrl = haveTopRightImageUrl ? StringUtil.validHttpUrlOrKey(cursor.getString(i++)) : null;
                        // Stored as the raw column value, without the URL validation applied to
                        // the image columns.
                        mBackgroundColorUrl = haveBackgroundColor ? cursor.getString(i++) : null;
                        mValid = true;
                    }
                } catch (SQLiteException e) {
                    Log.e(TAG, Log.currentMethodName() + " " + sql, e);
                } finally {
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

    @Override
    @Nullable
    public String getCellTitle() {
        // For example, it gives "Talks (12)" unless config hides the count. Building the count
        // lists every categorized event once and then caches the number.
        return KV.CONFIG_sub_category_event_records_amt_in_cell_hide() ? getName() : getName() + " (" + getCategorizedCount() + ")";
    }

    @Override
    @Nullable
    public String getCellSubtitle() {return null;}

    @Override
    public boolean getCellShowImage() {return false;}

    @Override
    public boolean getCellShowLeftImage() {return false;}

    @Override
    public boolean getCellShowTopRightImage() {return false;}

    @Override
    public int getCellTitleLines() {return 1;}

    @Override
    public int getCellSubtitleLines() {return 1;}

    @Override
    @Nullable
    public String getPictureUrl() {if (!mHydrated) {hydrate();} return mPictureUrl;}

    @Override
    @Nullable
    public String getLeftImageUrl() {if (!mHydrated) {hydrate();} return mLeftImageUrl;}

    @Override
    @Nullable
    public String getTopRightImageUrl() {if (!mHydrated) {hydrate();} return mTopRightImageUrl;}

    /**
     * Returns the same value as the top-right URL, since categories keep no separate big image
     * field.
     */
    @Override
    @Nullable
    public String getTopRightImageBigUrl() {if (!mHydrated) {hydrate();} return mTopRightImageUrl;}

    @Override
    @Nullable
    public String getBackgroundColorUrl() {if (!mHydrated) {hydrate();} return mBackgroundColorUrl;}

    /**
     * The result is cached after the first computation, and the config flag forces true. With no
     * db, it returns false without caching, so a later call tries again.
     */
    @Override
    public boolean supportsGrandchildren() {
        if (mSupportsGrandchildren == null) {
            if (KV.CONFIG_force_multi_level_event_categories()) {
                mSupportsGrandchildren = true;
            } else {
                SqliteDB db = getDb();
                if (db == null) {return false;}

                // The left joins keep every category, and the WHERE clause keeps only those whose
                // parent also has a parent, that is, a third level. LIMIT 1 stops at the first
                // match, and any match means true.
                String sql = "SELECT ec.serial FROM event_category ec LEFT JOIN event_category ec_parent ON ec_parent.serial = ec.parent_ref LEFT JOIN event_category ec_grandparent ON ec_grandparent.serial = ec_parent.parent_ref WHERE ec_grandparent.serial IS NOT NULL LIMIT 1";
                String found = db.getString(sql);
                mSupportsGrandchildren = found == null ? false : true;
            }
        }
        return mSupportsGrandchildren;
    }

    @Override
    @NonNull
    public DataObject[] getChildren() {
        FilterSet filters = new FilterSet();
        filters.parentObj = this;
        // Child categories use the default sort, unlike event children, which are sorted by date.
        return listForFilters(filters, DataObjectLister.Sort.SORT_DEFAULT);
    }

    /**
     * Computed once per instance, so events categorized afterwards are not reflected in the cached
     * count.
     */
    @Override
    public int getCategorizedCount() {
        if (mCategorizedCount == null) {
            mCategorizedCount = getCategorized().length;
        }
        return mCategorizedCount;
    }

    @Override
    @NonNull
    public DataObject[] getCategorized() {
        FilterSet filters = new FilterSet();
        filters.category = this;
        return Schedule.helper().listForFilters(filters, DataObjectLister.Sort.SORT_DEFAULT);
    }
}

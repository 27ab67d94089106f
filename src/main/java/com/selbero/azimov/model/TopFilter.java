/*
 * Models one row of the top_filter table as a DataObject whose name, picture URLs and color load
 * lazily through HYDRATION_QUERY when hydrate() runs. Static helpers read the table directly to
 * list names or serials (ordered by sort_order or by name), count rows and find a serial by name
 * or by tab position. The serial ALL_SERIAL stands for a synthetic "all" entry that has no table
 * row, and each helper special-cases it before touching the database. The selected filter's serial
 * is kept in Prefs under PREF_NAME, with tab ids running from 1 for "all" and then following
 * sort_order.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.util.DateUtil;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.SqlCursorLoader;
import com.selbero.azimov.util.SqlQuery;
import com.selbero.azimov.util.SqliteDB;

import java.util.Date;

import net.sqlcipher.DatabaseUtils;
import net.sqlcipher.SQLException;

public class TopFilter extends DataObject {

    /**
     * Serial of the synthetic "all" filter; it equals the -1 default of getSerialFromPrefs, so
     * with no stored selection "all" is selected.
     */
    public static final int ALL_SERIAL = -1;

    /**
     * Type name
     */
    private static final String TYPE = "top_filter";
    private static final String TABLE_NAME = TYPE;
    private static final String TAG = "TopFilter";

    // Selection data
    public static final String PREF_NAME = "com.selbero.azimov.model.TopFilter.PREF_NAME";
    public static final String SENDER_CLASSNAME = "com.selbero.azimov.model.TopFilter.SENDER_CLASSNAME";
    public static final String KEY_SERIAL = "com.selbero.azimov.model.TopFilter.KEY_SERIAL";
    public static final String KEY_NAME = "com.selbero.azimov.model.TopFilter.KEY_NAME";
    /**
     * Intent action name to subscribe changing topfilter event
     */
    public static final String INTENT_ACTION_URI = "com.selbero.azimov.model.TopFilter.INTENT_URL";

    public static class TopFilterChanged {
    }

    public static void broadcastChange() {
    }

    /**
     * Stays "" until hydration; onRow also stores "" for a NULL color column, so one isEmpty check
     * in getColor covers both cases.
     */
    private String mColor = "";

    /**
     * Default constructor
     *
     * @param serial Object serial
     */
    public TopFilter(int serial) {
        super(serial);
    }

    /**
     * Return color value or default one if color is not set
     *
     * @return color value
     */
    public int getColor() {
        // -1 is the result when the color is unset or unparsable; as an Android color int it is
        // 0xFFFFFFFF, opaque white, the same value a stored "#FFFFFF" gives.
        int color = -1;
        if (mSerial == ALL_SERIAL) {
            return Theme.GetColor.with(Controller.getContext()).res(R.color.topfilter_all_color).getColor();
        } else {
            // Loads mColor from the row before it is read; the "all" branch never touches the
            // database.
            hydrate();
            if (!TextUtils.isEmpty(mColor)) {
                try {
                    // Accepts forms such as "#RRGGBB" or "#AARRGGBB", e.g. "#FF0000" gives
                    // 0xFFFF0000; anything else throws and is logged, leaving -1.
                    color = Color.parseColor(mColor);
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "INVALID color = " + mColor, e);
                }
            }
        }
        return color;
    }

    /**
     * Return selected top filter serial
     *
     * @param context Context to use
     * @return Selected top filter serial
     */
    public static int getSelected(Context context) {
        return getSerialFromPrefs(context);
    }

    /**
     * Select top filter by its serial
     *
     * @param context Context to use
     * @param serial  Top filter serial to select
     */
    public static void select(Context context, int serial) {
        saveSerialToPrefs(context, serial);
    }

    /**
     * Return selected serial from shared preferences
     *
     * @return Selected top filter serial or -1
     */
    public static int getSerialFromPrefs(Context context) {
        return Prefs.getInstance().get(PREF_NAME, -1);
    }

    /**
     * Save selection data to preferences;
     *
     * @param context Context to use
     * @param topFilterSerial Top filter serial to save
     */
    public static void saveSerialToPrefs(Context context, int topFilterSerial) {
        Prefs.getInstance().put(PREF_NAME, topFilterSerial);
    }

    /**
     * Return true in case top_filter table of local db is empty
     */
    public static boolean isEmpty() {
        return topfilter_count() == 0;
    }

    public static int topfilter_count() {
        final String key = "topfilter_count";

        // PrefsCache is asked for an int under this key, and the runnable supplies the value from
        // SQL.
        return PrefsCache.getInt(key, new PrefsCache.IntRunnable() {

            @Override
            public int run() {
                String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
                // 0.0 is passed as the fallback value, and intValue truncates the double count.
                return db_double(sql, 0.0d).intValue();
            }
        });
    }

    /**
     * Returns cursor of all top filters
     **/
    public static Cursor all() {
        Cursor c = null;
        try {
            SqliteDB db = Database.getDB();
            // The Android-specific picture columns are optional in the schema, so their presence
            // is checked at run time before choosing the query.
            boolean hasTopFilterAndroid = SqliteDB.fieldExists(db, TABLE_NAME, "picture_url_android");
            if (hasTopFilterAndroid) {
                // Serial is aliased _id because Android cursor adapters require an _id column;
                // each CASE turns an empty Android URL into NULL so COALESCE falls back to the
                // generic one, e.g. '' and 'a.png' gives 'a.png'.
                c = db.query("SELECT serial as _id, name, " +
                        "COALESCE(CASE picture_url_android WHEN '' THEN null ELSE picture_url_android END, picture_url) AS picture_url, " +
                        "COALESCE(CASE picture_thumb_url_android WHEN '' THEN null ELSE picture_thumb_url_android END, picture_thumb_url) AS picture_thumb_url " +
                        "FROM " + TABLE_NAME);
            } else {
                c = db.query("SELECT serial as _id, name, picture_url, picture_thumb_url FROM " + TABLE_NAME);
            }

        } catch (Throwable t) {
        }
        // Null when the query threw, since the exception is swallowed; callers must null-check and
        // close the cursor.
        return c;
    }

    public static SqlCursorLoader allCursorLoader(Context c, boolean all) {
        SqlCursorLoader loader = null;
        try {
            SqlQuery query = new SqlQuery();
            if (all) {
                // The synthetic "all" row uses _id -1 to match ALL_SERIAL; its name is bound as a
                // parameter and its columns are named, since a compound select takes the names of
                // its first select. UNION also drops duplicate rows and may reorder the result.
                query.sqlAppend("SELECT -1 as _id, ? as name, '' as color, '' as picture_url UNION ", c.getString(R.string.all));
            }
            query.sqlAppend("SELECT serial as _id, name, color, picture_url FROM " + TABLE_NAME);
            loader = new SqlCursorLoader(c, query);
        } catch (Throwable t) {
        }
        // Null when building the query or loader threw.
        return loader;
    }

    @Override
    public String name() {
        if (mSerial == ALL_SERIAL) {
            return Controller.getContext().getString(R.string.all);
        }
        return super.name();
    }

    public static String getTopFilterNameBySerial(long serial) {
        if (serial == ALL_SERIAL) {
            return Controller.getContext().getString(R.string.all);
        } else {
            // The numeric serial is concatenated into the SQL; null is passed as the fallback for
            // a missing row.
            return db_ascii("SELECT name FROM " + TABLE_NAME + " WHERE serial = " + serial, null);
        }
    }

    /**
     * Tab ids are 1-based with tab 1 for "all"; tab n reads index n-1 of the name list that has
     * "all" at index 0, so tab 2 is the first filter by sort_order. A tabId below 1 or past the
     * list throws, and a failed name query leaves a null array.
     */
    public static int getTopFilterSerialByTabId(int tabId) {
        if (tabId == 1) {
            return ALL_SERIAL;
        } else {
            String[] tfn = getTopFilterNamesOrderBySort(true);
            // The name is turned back into a serial, so two filters sharing a name resolve to the
            // same serial.
            return getTopFilterSerialByName(tfn[tabId - 1]);
        }
    }

    /**
     * Serials here are ordered by sort_order, as the names in getTopFilterSerialByTabId, so the two
     * mappings agree.
     */
    public static int getTopFilterTabIdBySerial(int serial) {
        // returns 1 for the "all" serial, and 0 when the serial is not found
        if (serial == ALL_SERIAL) return 1;
        // Index 0 holds ALL_SERIAL, so position i maps to tab i+1; e.g. serials [-1, 7, 3] give
        // tab 3 for serial 3.
        int[] tfs = getTopFilterSerials(true);
        for (int i = 0; i < tfs.length; i++) {
            if (tfs[i] == serial) {
                return i + 1;
            }
        }
        return 0;
    }

    public static int getTopFilterSerialByName(String topFilterName) {
        if (Controller.getContext().getString(R.string.topfilter_all).equals(topFilterName)) {
            return ALL_SERIAL;
        } else {
            // The name must match exactly; the first matching row wins, and -1 is returned when
            // none match.
            return db_int("SELECT serial FROM " + TABLE_NAME + " WHERE name = " +
                    DatabaseUtils.sqlEscapeString(topFilterName), -1);
        }
    }

    public static int[] getTopFilterSerials(boolean includeAll) {
        return getTopFilterSerials(includeAll, TABLE_NAME);
    }

    /**
     * tableName is concatenated into the SQL as given. With includeAll every row shifts one slot
     * right; e.g. two rows give [-1, s0, s1].
     */
    public static int[] getTopFilterSerials(boolean includeAll, String tableName) {
        // An empty array is the result when the query itself fails.
        int[] result = new int[0];
        Cursor cur = null;
        try {
            cur = Database.getDB().query("SELECT name, serial FROM " + tableName + " ORDER BY sort_order");
            if (includeAll) {
                result = new int[cur.getCount() + 1];

                result[0] = ALL_SERIAL;
                while (cur.moveToNext()) {
                    result[cur.getPosition() + 1] = cur.getInt(1);
                }
            } else {
                result = new int[cur.getCount()];
                while (cur.moveToNext()) {
                    result[cur.getPosition()] = cur.getInt(1);
                }
            }
        } catch (Throwable t) {
            // A failure after allocation returns the partly filled array, with unfilled slots left
            // at 0.
            Log.e(TAG + ".getTopFilterSerials(" + includeAll + ")", t.toString());
        } finally {
            if (cur != null) {
                // The cursor is closed on every path, including failures.
                cur.close();
            }
        }
        return result;
    }

    public static String[] getTopFilterNamesOrderBySort(boolean includeAll) {
        return getTopFilterNames(includeAll, TABLE_NAME, "ORDER BY sort_order");
    }

    public static String[] getTopFilterNamesOrderedByName(boolean includeAll) {
        return getTopFilterNames(includeAll, TABLE_NAME, "ORDER BY name");
    }

    /**
     * order is raw SQL appended after the table name, e.g. "ORDER BY name".
     */
    public static String[] getTopFilterNames(boolean includeAll, String tableName, String order) {
        Cursor cur = null;
        String[] result = null;
        try {
            cur = Database.getDB().query("SELECT name, serial FROM " + tableName + " " + order);

            if (includeAll) {
                result = new String[cur.getCount() + 1];

                // "all" takes slot 0 and the rows follow from slot 1, matching the layout of
                // getTopFilterSerials.
                result[0] = Controller.getContext().getString(R.string.topfilter_all);
                while (cur.moveToNext()) {
                    result[cur.getPosition() + 1] = cur.getString(0);
                }
            } else {
                result = new String[cur.getCount()];
                while (cur.moveToNext()) {
                    result[cur.getPosition()] = cur.getString(0);
                }
            }
        } catch (Throwable t) {
            Log.e(TAG + ".getTopFilterNames(context, " + includeAll + ")", t.toString());
            // Null on failure, unlike getTopFilterSerials, which returns an array; callers that
            // index the result directly will throw.
            result = null;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    protected void do_hydrate() {

        HYDRATION_QUERY.run(this);

    }

    /**
     * The object's serial binds to ?1; onRow reads columns by index, so the select order here and
     * the indexes in onRow must change together.
     */
    protected static DataObject.RowQuery HYDRATION_QUERY = new DataObject.RowQuery("SELECT name, picture_url, picture_thumb_url,color" + " FROM " + TABLE_NAME + " WHERE " + "serial" + " = ?1") {
        protected String signature(DataObject object) {
            return "hydrate( " + object.serial() + " )";
        }

        protected void onRow(DataObject object, Cursor cursor) throws SQLException {
            TopFilter instance = (TopFilter) object;

            // Missing name and picture URLs become null, while a missing color becomes "".
            instance.mName = SqliteDB.string(cursor, 0, null);

            instance.mPicture_url = SqliteDB.string(cursor, 1, null);

            instance.mPicture_big_url = SqliteDB.string(cursor, 2, null);

            instance.mColor = SqliteDB.string(cursor, 3, "");
        }

    };

    /**
     * The earliest time_start among events referencing this filter, truncated to midnight by
     * DateUtil.
     */
    public final Date first_day() {
        String sql =
                "SELECT MIN(time_start) FROM event WHERE top_filter_ref = " + serial();
        return DateUtil.midnight(Database.getDB().get_datetime(sql));
    }

    /**
     * The latest time_start among this filter's events, truncated to midnight the same way as
     * first_day.
     */
    public final Date last_day() {
        String sql =
                "SELECT MAX(time_start) FROM event WHERE top_filter_ref = " + serial();
        return DateUtil.midnight(Database.getDB().get_datetime(sql));
    }
}

/*
 * Resolves settings keys to string values from the settings table of the current schedule
 * database. Each answer, null included, is kept in a static map. The typed helpers wrap getKV with
 * defaults: string falls back to the given text, bool and the int accessor parse through
 * StringUtil, and jsa parses a JSON array. Each public accessor names one key.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Server-supplied configuration and strings, read from the settings table of the schedule database.
 * Values are cached until another database is opened.
 */
public final class KV {

    /**
     * Maps each key to its value, null values included, so a missing key costs one query per
     * database.
     */
    private static final HashMap<String, String> sValues = new HashMap<String, String>();
    /**
     * The database the cache was filled from. It is compared by identity to spot that Model has
     * opened another one.
     */
    private static SqliteDB sValuesDb = null;

    /**
     * @return the value stored under the key, or null
     */
    @Nullable
    public static String getKV(@Nullable String key) {
        // the database is fetched outside the lock, since Model holds its own lock while reading KV
        SqliteDB db = Model.sharedInstance().getScheduleDb();
        synchronized (sValues) {
            // When Model swaps in a new revision, or the database becomes null, the identity check
            // fails and the whole cache is dropped.
            if (db != sValuesDb) {
                sValues.clear();
                sValuesDb = db;
            }
            // The check uses containsKey rather than get, so a cached null is not queried again. A
            // null key or a missing database is cached as null without a query.
            if (!sValues.containsKey(key)) {
                sValues.put(key, db == null || key == null ? null : db.getString("SELECT value FROM settings WHERE key = ?", key));
            }
            return sValues.get(key);
        }
    }

    @NonNull
    private static String string(String key, @NonNull String defaultValue) {
        String value = getKV(key);
        // Only a null value takes the default. An empty string stored in settings is returned as
        // it is.
        return value == null ? defaultValue : value;
    }

    private static boolean bool(String key, boolean defaultValue) {
        // StringUtil.booleanValue decides how the stored text maps to true or false, and receives
        // the default.
        return StringUtil.booleanValue(getKV(key), defaultValue);
    }

    @Nullable
    private static JSONArray jsa(String key) {
        String value = getKV(key);
        try {
            // A value that is not a valid JSON array is logged with its key and read as absent.
            return value == null ? null : new JSONArray(value);
        } catch (Exception e) {
            Log.e(KV.class, Log.currentMethodName() + " " + key, e);
            return null;
        }
    }

    public static boolean CONFIG_beacon_current_event_upcoming() {
        return bool("CONFIG_beacon_current_event_upcoming", false);
    }

    @NonNull
    public static String CONFIG_download_app_url() {
        return string("CONFIG_download_app_url", "");
    }

    @Nullable
    public static JSONArray CONFIG_fav_tabs() {
        return jsa("CONFIG_fav_tabs");
    }

    /** The number of favorite degrees for types without a favorites tab, 2 (off and on) by default */
    public static int CONFIG_favorite_degree_max() {
        return StringUtil.intValue(getKV("CONFIG_favorite_degree_max"), 2);
    }

    public static boolean CONFIG_force_detail_event_view() {
        return bool("CONFIG_force_detail_event_view", false);
    }

    public static boolean CONFIG_force_multi_level_event_categories() {
        return bool("CONFIG_force_multi_level_event_categories", false);
    }

    @Nullable
    public static JSONArray CONFIG_note_tabs() {
        return jsa("CONFIG_note_tabs");
    }

    @Nullable
    public static String CONFIG_scanner_capture_regex() {
        return getKV("CONFIG_scanner_capture_regex");
    }

    public static boolean CONFIG_show_details_subtitle_categories() {
        return bool("CONFIG_show_details_subtitle_categories", false);
    }

    public static boolean CONFIG_start_stop_time_display() {
        return bool("CONFIG_start_stop_time_display", false);
    }

    public static boolean CONFIG_sub_category_event_records_amt_in_cell_hide() {
        return bool("CONFIG_sub_category_event_records_amt_in_cell_hide", false);
    }

    public static boolean CONFIG_venue_filter_show_whatson() {
        return bool("CONFIG_venue_filter_show_whatson", false);
    }

    public static boolean CONFIG_venue_show_all_events() {
        return bool("CONFIG_venue_show_all_events", false);
    }

    /** The details display type of voting items, "" when none is set */
    @NonNull
    public static String CONFIG_voting_details_display_type() {
        return string("CONFIG_voting_details_display_type", "");
    }

    @NonNull
    public static String SEMANTICS_search_event_header_M() {
        return string("SEMANTICS_search_event_header_M", "");
    }

    @NonNull
    public static String SEMANTICS_search_index_header_M() {
        return string("SEMANTICS_search_index_header_M", "");
    }

    @Nullable
    public static String SEMANTICS_venue_name_fallback() {
        return getKV("SEMANTICS_venue_name_fallback");
    }
}

/*
 * Keeps per-user state about data objects (favorites, feedback answers, notes, ratings, filters,
 * matches, permissions and access) in SQLite tables that are created on first use and named from
 * the object's table prefix plus a TableType suffix. A subclass picks a Type, which fixes the file
 * name under the app's databases folder, and supplies migrate(); open() runs it before asyncOpen()
 * starts on its own thread. Most methods take a DataObject helper only to choose the table and the
 * uid. Reads of favorites, permissions, access and registration go through in-memory maps that
 * mirror rows or Auth answers. Many writes update both the row and the map, then call
 * notifyChanged() when the stored value changed.
 */
package com.pritelor.core.model;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pritelor.core.auth.Auth;
import com.pritelor.core.auth.AuthAction;
import com.pritelor.core.util.FileUtil;
import com.pritelor.core.util.JsonUtil;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;
import com.pritelor.core.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Superclass for handling interactions with sqlite DBs inside of Eventbase.
 */
public abstract class Store extends SqliteDB {
    /**
     * Bound as the kv_key that isFeedbackSubmitted leaves out of its count of synced answers.
     */
    public static final int FEEDBACK_ENTRY_STATUS = -1;
    public static final int FEEDBACK_ENTRY_ATTENDANCE_PENDING = 0;
    public static final int FEEDBACK_ENTRY_ATTENDANCE_PRESENT = 1;
    public static final int FEEDBACK_ENTRY_ATTENDANCE_ABSENT = -1;
    /**
     * Filter context used when no real context object is given, so unscoped filters share one
     * bucket.
     */
    private static final String GLOBAL_CONTEXT = "__global__";

    /**
     * Chooses which database file a store uses. The uid goes into the file name and, with the name
     * and alias, is passed to the SqliteDB constructor.
     */
    public static enum Type {
        MASTER("master", "Master", "master_db"),
        LOCAL("local", "Local", "local_db");

        private String mUid;
        private String mName;
        private String mAlias;

        /**
         * Each constant fixes its uid, display name and alias at declaration.
         */
        private Type(String uid, String name, String alias) {
            mUid = uid;
            mName = name;
            mAlias = alias;
        }

        public String getUid() {
            return mUid;
        }

        public String getName() {
            return mName;
        }

        public String getAlias() {
            return mAlias;
        }
    }

    /**
     * Suffix for each lazily created table. toString returns the SQL name, so string concatenation
     * in dynamicTable uses that name rather than the constant's name.
     */
    public static enum TableType {
        BEACON_FOOTFALL("beacon_footfall"),
        BEACON_TRIGGER("beacon_trigger"),
        BEACON_UA_TAG("beacon_ua_tag"),
        DEEPMAPS_BEACON_CONFIG("beacon_deepmaps_config"),
        FAVORITE("favorite"),
        FEEDBACK("user_feedback"),
        FILTER("user_filter"),
        LEAD("lead"),
        LEAD_DATA_EXTENSIONS("lead_data_extensions"),
        MATCHES("matches"),
        MESSAGE("message"),
        POLL("user_poll"),
        QUIZ("quiz"),
        REMOTE_ANNOTATIONS("remote_annotations"),
        SESSION_LIVE("session_live"),
        TICKETS("event_tickets"),
        USER_NOTE("user_note"),
        USER_PERMISSIONS("user_permissions"),
        USER_RATING("user_rating");

        private String mName;

        private TableType(String name) {
            mName = name;
        }

        /**
         * Returning mName means "prefix_" + type yields, for example, "main_user_feedback" for
         * FEEDBACK, not "main_FEEDBACK".
         */
        public String toString() {
            return mName;
        }
    }

    /**
     * In-memory copy of one FAVORITE row, kept per uid by favoriteCacheEntry and setFavorite. Only
     * the calendar identifier can change after construction, through setCalendarEventIdentifier.
     */
    private static class FaveCacheEntry {
        private final Date mTimestamp;
        private final int mDegree;
        private final int mRegistrationStatus;
        private final String mReason;
        /**
         * Not final, because setCalendarEventIdentifier patches it in place after an UPDATE so the
         * cached entry does not need reloading.
         */
        private String mCalendarEventIdentifier;

        public FaveCacheEntry(Date timestamp, int degree, int registrationStatus, String reason, String calendarEventIdentifier) {
            mTimestamp = timestamp;
            mDegree = degree;
            mRegistrationStatus = registrationStatus;
            mReason = reason;
            mCalendarEventIdentifier = calendarEventIdentifier;
        }
    }

    //
    // static methods
    //

    @Nullable
    public static File folder(Context context) {
        // Builds "<app folder>/databases/" and creates it when missing. The result is null when
        // the app folder is unavailable or mkdirs fails, and every caller here checks for that
        // null.
        File dirFile = FileUtil.getAppFolder(context);
        if (null != dirFile) {
            dirFile = new File(dirFile.getAbsolutePath() + File.separator + "databases" + File.separator);
            if (!dirFile.exists() && !dirFile.mkdirs()) {
                Log.e(Store.class, Log.currentMethodName() + " could not create " + dirFile);
                dirFile = null;
            }
        }

        return dirFile;
    }

    /**
     * Computes the database file for a type. MASTER files, and any file with a null pid, carry no
     * pid prefix, so several pids can share one master file while each gets its own local file.
     */
    @Nullable
    public static File pathForTypeAndPid(Context context, Type type, @Nullable String pid) {
        File dirFile = folder(context);
        if (null == dirFile) {
            return null;
        }

        // Example: LOCAL with pid "42" gives "<folder>/42_local" + FILE_EXT. MASTER with the same
        // pid gives "<folder>/master" + FILE_EXT.
        return new File(dirFile.getAbsolutePath() + File.separator +
                        (Type.MASTER == type || null == pid ? "" : pid + "_") +
                        type.getUid() + FILE_EXT);
    }

    /**
     * Deletes every entry in the databases folder. A failure on one file is logged and the loop
     * goes on to the rest.
     */
    public static void removeAllFiles(Context context) {
        final File folder = folder(context);
        if (null != folder) {
            final File[] files = folder.listFiles();
            int fileIndex = files.length;
            // Walks the array from the last index down to 0. The post-decrement makes the first
            // pass use files.length - 1.
            while (fileIndex-- > 0) {
                final File file = files[fileIndex];
                try {
                    FileUtil.delete(file);
                } catch (Exception e) {
                    Log.e(Store.class, Log.currentMethodName(), e);
                }
            }
        }
    }

    //
    // instance data
    //

    private final Type mType;
    private final String mPid;
    /**
     * Names of dynamic tables. The map also serves as the monitor that dynamicTable, reset and
     * clear share, so no table is created while the database is being reset or cleared.
     */
    private final HashMap<String, String> mDynamicTables = new HashMap<String, String>();
    /**
     * Object cache: db type name, then uid, then object. It is guarded by its own monitor and
     * resetMemoryCaches does not empty it; clearObjectCache does.
     */
    private final HashMap<String, HashMap<String, DataObject>> mObjectCaches = new HashMap<String, HashMap<String, DataObject>>();
    /**
     * Favorite entries: table name, then uid, then entry. A uid mapped to null means the table was
     * checked and had no row.
     */
    private final HashMap<String, HashMap<String, FaveCacheEntry>> mFavoritesCache = new HashMap<String, HashMap<String, FaveCacheEntry>>();
    /**
     * Maps favoritable object types to their tab. It stays null until canFavorite first builds it,
     * and resetMemoryCaches sets it back to null to force a rebuild.
     */
    private HashMap<String, TabDefinition> mCanFavoriteCache = null;
    /**
     * Permissions by table and uid. An empty string marks "no permissions stored", while a missing
     * key means not loaded yet.
     */
    private final HashMap<String, HashMap<String, String>> mUserPermissionsCache = new HashMap<String, HashMap<String, String>>();
    /**
     * For each table, the last helper that was granted non-zero access. resetAllAccess uses it to
     * find which tables to reset.
     */
    private final HashMap<String, DataObject> mAccessObjects = new HashMap<String, DataObject>();
    /**
     * Access levels by table and uid. A key present with a null value records a denied (0) answer,
     * so Auth is not asked again.
     */
    private final HashMap<String, HashMap<String, Integer>> mAccessCache = new HashMap<String, HashMap<String, Integer>>();
    /**
     * Auth's registration-required answers, cached by table and uid.
     */
    private final HashMap<String, HashMap<String, Boolean>> mRegistrationRequiredCache = new HashMap<String, HashMap<String, Boolean>>();
    /**
     * Registration spot counts by table and uid. They live only in memory and are guarded by the
     * mRegistrationRequiredCache monitor.
     */
    private final HashMap<String, HashMap<String, Integer>> mRegistrationSpotsCache = new HashMap<String, HashMap<String, Integer>>();
    private final HashMap<String, String> mDistanceCache = new HashMap<String, String>();
    private final HashMap<String, JSONObject> mTicketsAvailableCache = new HashMap<String, JSONObject>();
    private final HashMap<String, HashMap<String, Integer>> mUserRadarCache = new HashMap<String, HashMap<String, Integer>>();
    /**
     * Favorite modes from Auth, keyed by class simple name and details display type.
     */
    private final HashMap<String, Integer> mFavouriteModeCache = new HashMap<String, Integer>();

    /**
     * One feedback row as read by getAllFeedbackEntries. The value holds the parsed elements of
     * the JSON array stored in kv_value.
     */
    private static class FeedbackEntry {
        @NonNull
        private final String mKey;
        @Nullable
        private final String[] mValue;
        @Nullable
        private final Date mTimestamp;
        @Nullable
        private final String mEntityUid;
        @Nullable
        private final String mSetUid;

        public FeedbackEntry(@NonNull String key, @Nullable String[] value, @Nullable Date timestamp, @Nullable String entityUid, @Nullable String setUid) {
            mKey = key;
            mValue = value;
            mTimestamp = timestamp;
            mEntityUid = entityUid;
            mSetUid = setUid;
        }

        public String toString() {
            return getClass().getSimpleName() + ":" + mKey + ":" + (null == mValue ? "" : TextUtils.join(",", mValue) + ":" + mSetUid);
        }

        /**
         * Compares key, values and set uid only. Two entries that differ just in timestamp or
         * entity uid are equal.
         */
        public boolean equals(Object other) {
            boolean result = false;
            if (other instanceof FeedbackEntry) {
                FeedbackEntry fe = (FeedbackEntry) other;
                result = mKey.equals(fe.mKey) &&
                        StringUtil.nullOrEmptyEquals(mValue, fe.mValue) &&
                        StringUtil.nullOrEmptyEquals(mSetUid, fe.mSetUid);
            }
            return result;
        }
    }

    /**
     * Passes the type's uid, name and alias to SqliteDB together with the file path and key. The
     * pid is only kept for getPid.
     */
    protected Store(Type type, File path, String encryptionKey, @Nullable String pid) {
        super(type.getUid(), type.getName(), type.getAlias(), path, encryptionKey);
        mType = type;
        mPid = pid;
    }

    public String getPid() {
        return mPid;
    }

    /**
     * Drops the per-table maps so later reads go back to the tables or to Auth. It does not lock
     * each map, so callers here hold the mDynamicTables monitor around it.
     */
    void resetMemoryCaches() {
        mDynamicTables.clear();
        mCanFavoriteCache = null;
        mFavoritesCache.clear();
        mUserPermissionsCache.clear();
        mAccessObjects.clear();
        mAccessCache.clear();
        mRegistrationRequiredCache.clear();
        mRegistrationSpotsCache.clear();
        mUserRadarCache.clear();
        mFavouriteModeCache.clear();
    }

    /**
     * Resets the database through SqliteDB.resetDb and then the maps, under the same monitor
     * dynamicTable uses, so tables are recreated lazily afterwards.
     */
    void reset() {
        synchronized (mDynamicTables) {
            resetDb();
            resetMemoryCaches();
        }
    }

    /**
     * Empties all tables through clearAllTables while keeping the database, then drops the maps,
     * under the dynamicTable monitor.
     */
    void clear() {
        synchronized (mDynamicTables) {
            clearAllTables();
            resetMemoryCaches();
        }
    }

    // overridden by subclasses
    protected void asyncOpen() {
    }

    /**
     * Order matters: the database is opened, then migrate() runs on the calling thread, and only
     * then does asyncOpen() start on a new thread. Subclass work in asyncOpen therefore always
     * sees a migrated schema but runs concurrently with callers.
     */
    public void open() {
        super.open();
        migrate();
        new Thread(new Runnable() {
            @Override
            public void run() {
                asyncOpen();
            }
        }).start();
    }

    /**
     * Logs an error and does not call super.close(), so the connection stays open for the life of
     * this object.
     */
    @Override
    public void close() {
        Log.e(this, "Do not close me, reallocate instead and I will close when I go out of memory");
    }

    /**
     * Returns the table name for a helper and table type, creating the table and its indexes if
     * tableExists reports it missing. A null helper uses the "main" prefix.
     */
    @NonNull
    public String dynamicTable(@Nullable DataObject objHelper, @NonNull TableType type) {
        final String prefix = null == objHelper ? "main" : objHelper.getDbTableName();
        // Example: a helper whose getDbTableName() is "x" with FAVORITE gives "x_favorite", and a
        // null helper with FILTER gives "main_user_filter".
        final String tableName = prefix + "_" + type;

        synchronized(mDynamicTables) {
            // Names already in the map skip the switch. Otherwise each case still checks
            // tableExists first, so a repeat call does not try to create an existing table.
            if (!mDynamicTables.containsKey(tableName)) {
                switch (type) {
                    case MATCHES :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (attendee INTEGER NOT NULL,tag INTEGER NOT NULL,sort_order INTEGER)");
                            execute("CREATE INDEX " + tableName + "_att_idx ON " + tableName + "(attendee)");
                            execute("CREATE INDEX " + tableName + "_tag_idx ON " + tableName + "(tag)");
                        }
                        break;
                    case FEEDBACK :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR NOT NULL," +
                                    "kv_key VARCHAR NOT NULL," +
                                    "kv_value VARCHAR DEFAULT NULL," +
                                    "timestamp TIME DEFAULT NULL," +
                                    "synced VARCHAR DEFAULT '0'," +
                                    "entity_uid VARCHAR DEFAULT 0," +
                                    "feedback_set_id VARCHAR DEFAULT 0" +
                                    ")");
                            // One row per uid and key: setFeedback's REPLACE INTO overwrites the
                            // earlier answer instead of adding a row. entity_uid is not part of
                            // the key.
                            execute("CREATE UNIQUE INDEX " + tableName + "_unique ON " + tableName + "(uid,kv_key)");
                        }
                        break;
                    case FILTER :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "context VARCHAR NOT NULL," +
                                    "uid VARCHAR NOT NULL" +
                                    ")");
                            // Makes a context and uid pair unique, so setFilterOn can REPLACE
                            // without duplicating rows.
                            execute("CREATE UNIQUE INDEX " + tableName + "_unique ON " + tableName + "(context,uid)");
                        }
                        break;
                    case POLL :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL UNIQUE," +
                                    "ref_uid VARCHAR DEFAULT NULL," +                       // uid with which the poll is associated
                                    "question VARCHAR DEFAULT NULL," +                      // text describing the poll
                                    "choices VARCHAR DEFAULT NULL," +                       // json array of choices
                                    "type VARCHAR DEFAULT NULL," +                          // type of poll
                                    "results VARCHAR DEFAULT NULL," +                       // poll results
                                    "answers VARCHAR DEFAULT NULL," +                       // answers the user has given
                                    "users_count VARCHAR DEFAULT NULL," +                   // result counts by choice
                                    "timestamp TIME DEFAULT NULL," +                        // timestamp
                                    "synced VARCHAR DEFAULT '0'," +                         // true once synced
                                    "version VARCHAR DEFAULT NULL," +                       // version of the poll
                                    "time_start TIME DEFAULT NULL," +                       // start of the active period
                                    "time_stop TIME DEFAULT NULL," +                        // end of the active period
                                    "active VARCHAR DEFAULT '1'," +                         // true if this poll is active
                                    "group_uid VARCHAR DEFAULT NULL," +                     // group uid
                                    "layout VARCHAR DEFAULT NULL," +                        // layout information specific to this poll
                                    "pvalue TEXT DEFAULT NULL" +
                            ")");
                            execute("CREATE INDEX " + tableName + "_ref_uid ON " + tableName + "(ref_uid)");
                            execute("CREATE INDEX " + tableName + "_group_uid ON " + tableName + "(group_uid)");

                        }
                        break;
                    case SESSION_LIVE :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL," +               // uid that we track on
                                    "joined INTEGER DEFAULT 0" +
                                    ")");
                        }
                        break;
                    case LEAD :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL," +               // uid that we track on
                                    "active INTEGER DEFAULT 1," +                       // is this lead's entry active?
                                    "met_date DATETIME DEFAULT NULL," +                 // datetime of lead retrieval
                                    "pulled_private VARCHAR DEFAULT '0'," +             // was this lead pulled with private permissions or not
                                    "badge_id VARCHAR DEFAULT NULL," +                  // badge id
                                    "synced VARCHAR DEFAULT '0'" +                      // true once synced
                            ")");
                        }
                        break;
                    case REMOTE_ANNOTATIONS :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL," +               // uid that we track on
                                    "latitude VARCHAR," +                               // geolocation latitude
                                    "longitude VARCHAR," +                              // geolocation longitude
                                    "object_uid VARCHAR," +                             // uid of related dataobject
                                    "timestamp TIME DEFAULT NULL" +
                            ")");
                        }
                        break;
                    case LEAD_DATA_EXTENSIONS :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR NOT NULL," +                           // uid that we track on
                                    "key TEXT NOT NULL," +                              // key of extension
                                    "value TEXT" +                                      // value of extension
                            ")");
                            // One extension value per uid and key.
                            execute("CREATE UNIQUE INDEX " + tableName + "_unique ON " + tableName + "(uid,key)");
                        }
                        break;
                    case BEACON_FOOTFALL :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL," +               // uid that we track on
                                    "level VARCHAR," +                                  // location level
                                    "latitude VARCHAR," +                               // geolocation latitude
                                    "longitude VARCHAR," +                              // geolocation longitude
                                    "accuracy VARCHAR," +                               // geolocation accuracy
                                    "beacon_major VARCHAR," +
                                    "timestamp TIME DEFAULT NULL" +
                            ")");
                        }
                        break;
                    case DEEPMAPS_BEACON_CONFIG :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL," +               // uid that we track on
                                    "level VARCHAR," +                                  // location level
                                    "latitude VARCHAR," +                               // geolocation latitude
                                    "longitude VARCHAR," +                              // geolocation longitude
                                    "beacon_major VARCHAR" +
                            ")");
                        }
                        break;
                    case BEACON_TRIGGER :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "context VARCHAR PRIMARY KEY," +
                                    "until TIME DEFAULT NULL" +
                            ")");
                        }
                        break;
                    case BEACON_UA_TAG :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "tag VARCHAR PRIMARY KEY" +
                            ")");
                        }
                        break;
                    case USER_NOTE :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL," +               // uid that we track on
                                    "note VARCHAR DEFAULT NULL," +                      // note text
                                    "timestamp TIME DEFAULT NULL," +
                                    "synced VARCHAR DEFAULT '0'" +                      // true once synced
                            ")");
                        }
                        break;
                    case USER_RATING :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL," +               // uid that we track on
                                    "rating INTEGER DEFAULT NULL" +
                            ")");
                        }
                        break;
                    case USER_PERMISSIONS :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL," +               // uid that we track on
                                    "permissions VARCHAR NOT NULL" +                    // serialized permissions
                            ")");
                        }
                        break;
                    case FAVORITE :
                        if (!tableExists(tableName)) {
                            // uid is the primary key, so REPLACE INTO in setFavorite deletes and
                            // reinserts the whole row. Columns it does not list, such as status
                            // and evb_synced, return to their defaults of 0 and '0'.
                            execute("CREATE TABLE " + tableName + " (" +
                                    "uid VARCHAR PRIMARY KEY NOT NULL," +               // uid that we track on
                                    "timestamp TIME NOT NULL," +                        // date of the last change
                                    "status INTEGER DEFAULT 0," +
                                    "reason VARCHAR DEFAULT NULL," +
                                    "synced VARCHAR DEFAULT '0'," +                     // true once synced
                                    "calendar_event_identifier VARCHAR DEFAULT NULL," +
                                    "degree INTEGER DEFAULT NULL," +
                                    "registration_status INTEGER DEFAULT NULL," +
                                    "evb_synced VARCHAR DEFAULT '0'" +                  // true once synced with eventbase
                            ")");
                        }
                        break;
                    case MESSAGE :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "master_type VARCHAR NOT NULL," +                   // uid of master db type
                                    "uid VARCHAR NOT NULL," +                           // uid that we track on
                                    "type INTEGER DEFAULT 0," +
                                    "sender VARCHAR DEFAULT NULL," +
                                    "recipient VARCHAR DEFAULT NULL," +
                                    "subject VARCHAR DEFAULT NULL," +                   // subject of the message
                                    "body VARCHAR DEFAULT NULL," +                      // body of the message
                                    "status INTEGER DEFAULT 0," +
                                    "moderation INTEGER DEFAULT 0," +
                                    "timestamp TIME DEFAULT NULL," +
                                    "visible BOOL DEFAULT 1," +
                                    "synced VARCHAR DEFAULT '0'," +                     // true once synced
                                    "parent_uid BOOL DEFAULT NULL," +                   // parent item within a conversation
                                    "anonymous BOOL DEFAULT 0" +
                            ")");
                            // A uid is unique only within its master_type, so the same uid can
                            // appear under different master types.
                            execute("CREATE UNIQUE INDEX " + tableName + "_unique ON " + tableName + "(master_type,uid)");
                            execute("CREATE INDEX " + tableName + "_parent_uid ON " + tableName + "(parent_uid)");
                        }
                        break;
                    case QUIZ :
                        if (!tableExists(tableName)) {
                            execute("CREATE TABLE " + tableName + " (" +
                                    "quiz_uid INTEGER NOT NULL," +                      // uid of the object attempted
                                    "question_uid INTEGER NOT NULL," +                  // uid of the question object
                                    "answer_uid INTEGER NOT NULL," +                    // uid of the answer object
                                    "timestamp TIME NOT NULL," +                        // date of the interaction
                                    "attempt INTEGER" +
                            ")");
                        }
                        break;
                    // TICKETS has no case above and ends up here. The error is logged, no table is
                    // created and the name is still returned.
                    default :
                        Log.e(this, Log.currentMethodName() + ": Unrecognized table type: " + type);
                }
            }
            return tableName;
        }
    }

    /**
     * Qualifies the table name with getAlias(), for use in statements that reach this database
     * through an attached alias. Example: with alias "local_db", the result is
     * "local_db.main_favorite".
     */
    @Nullable
    public String attachedDynamicTable(@Nullable DataObject helper, @NonNull TableType type) {
        final String name = dynamicTable(helper, type);
        return getAlias() + "." + name;
    }

    /**
     * Brings an existing file's schema up to date. open() calls it before asyncOpen starts.
     */
    protected abstract void migrate();

    //
    // object cache
    //

    @Nullable
    DataObject getCachedObject(@Nullable String uid, @Nullable String dbTypeName) {
        // Returns null for a null uid or type name, or when nothing is cached under them.
        DataObject result = null;
        if (null != uid && null != dbTypeName) {
            synchronized( mObjectCaches ) {
                final HashMap<String, DataObject> dbHash = mObjectCaches.get(dbTypeName);
                if (null != dbHash) {
                    result = dbHash.get(uid);
                }
            }
        }
        return result;
    }

    /**
     * Files the object under its db type name and uid, replacing any earlier object with the same
     * uid. The per-type map is created on first use.
     */
    void setCachedObject(@Nullable DataObject helper) {
        if (null != helper) {
            synchronized( mObjectCaches ) {
                HashMap<String, DataObject> dbHash = mObjectCaches.get(helper.getDbTypeName());
                if (null == dbHash) {
                    dbHash = new HashMap<String, DataObject>();
                    mObjectCaches.put(helper.getDbTypeName(), dbHash);
                }
                dbHash.put(helper.getUid(), helper);
            }
        }
    }

    /**
     * Removes just this object's uid from its type map. Other objects of the same type stay
     * cached.
     */
    void removeCachedObject(@Nullable DataObject helper) {
        if (null != helper) {
            synchronized (mObjectCaches) {
                final HashMap<String, DataObject> dbHash = mObjectCaches.get(helper.getDbTypeName());
                if (null != dbHash) {
                    dbHash.remove(helper.getUid());
                }
            }
        }
    }

    void clearObjectCache() {
        synchronized (mObjectCaches) {
            mObjectCaches.clear();
        }
    }

    /**
     * Empties only the map for the helper's db type. The map itself stays registered.
     */
    void clearObjectCache(@Nullable DataObject helper) {
        if (null != helper) {
            synchronized (mObjectCaches) {
                final HashMap<String, DataObject> dbHash = mObjectCaches.get(helper.getDbTypeName());
                if (null != dbHash) {
                    dbHash.clear();
                }
            }
        }
    }

    //
    // favorites
    //

    @NonNull
    private HashMap<String, FaveCacheEntry> favoritesCache(@NonNull DataObject objHelper) {
        // Returns the uid-to-entry map for the helper's table, creating it on first use.
        synchronized (mFavoritesCache) {
            HashMap<String, FaveCacheEntry> cache;
            final String typeName = objHelper.getDbTableName();
            // Without a table name there is no key to file the map under. A fresh map is returned
            // and not stored, so nothing put into it is kept.
            if (null == typeName) {
                Log.e(this, Log.currentMethodName() + ": getDbTableName is null");
                cache = new HashMap<String, FaveCacheEntry>();
            } else {
                cache = mFavoritesCache.get(typeName);
                if (null == cache) {
                    cache = new HashMap<String, FaveCacheEntry>();
                    mFavoritesCache.put(typeName, cache);
                }
            }
            return cache;
        }
    }

    /**
     * Loads and caches the favorite row for the helper's uid. The result is null when the uid is
     * null, when no row exists, or when the query fails.
     */
    @Nullable
    private FaveCacheEntry favoriteCacheEntry(@NonNull DataObject objHelper) {
        FaveCacheEntry result = null;
        final String uid = objHelper.getUid();
        if (null == uid) {
            Log.e(this, Log.currentMethodName()+ ": Object doesn't have an uid");
        } else {
            synchronized(mFavoritesCache) {
                final HashMap<String, FaveCacheEntry> cache = favoritesCache(objHelper);
                // containsKey, not a null test, is what detects the cached "no row" answer. A
                // stored null means the table was already checked.
                if (cache.containsKey(uid)) {
                    result = cache.get(uid);
                } else {
                    Cursor cursor = null;
                    try {
                        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
                        final String query = "SELECT timestamp, degree, registration_status, reason, calendar_event_identifier FROM " + tableName + " WHERE uid = ?";
                        cursor = query(query, uid);
                        // A missing row leaves result null, and that null is cached below, so
                        // later lookups for this uid skip the query until setFavorite or a reset.
                        if (cursor.moveToNext()) {
                            result = new FaveCacheEntry(
                                    date(cursor, 0),
                                    integer(cursor, 1),
                                    integer(cursor, 2),
                                    string(cursor, 3, null),
                                    string(cursor, 4, null)
                            );
                        }
                        // Skipped when the query throws, so a failed read is retried on the next
                        // call instead of being remembered as "no row".
                        cache.put(uid, result);
                    } catch (SQLiteException e) {
                        Log.e(this, Log.currentMethodName(), e);
                    } finally {
                        if (null != cursor) {
                            try {
                                cursor.close();
                            } catch (SQLiteException e) {
                                Log.e(this, Log.currentMethodName() + " close", e);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * True when the object's details display type appears in a favorite tab that is not a note
     * tab. A later tab listing the same type replaces the earlier one, but only key presence is
     * tested.
     */
    public boolean canFavorite(@NonNull DataObject objHelper) {
        // cache tab definitions to check cheaply; the map is published only once it is filled
        HashMap<String, TabDefinition> canFavoriteCache = mCanFavoriteCache;
        if (null == canFavoriteCache) {
            canFavoriteCache = new HashMap<String, TabDefinition>();
            for (TabDefinition tabDef : Model.sharedInstance().getFavoriteTabs()) {
                if (TabDefinition.Type.TAB_TYPE_NOTE != tabDef.getType()) {
                    for (String objType : tabDef.getTypes()) {
                        canFavoriteCache.put(objType, tabDef);
                    }
                }
            }
            // Publishing only the finished map keeps other threads from seeing a partly filled
            // one. Two first callers may each build a map, and the last assignment wins.
            mCanFavoriteCache = canFavoriteCache;
        }

        return canFavoriteCache.containsKey(objHelper.getDetailsDisplayType());
    }

    @Nullable
    public Date getFavoriteTimestamp(@NonNull DataObject objHelper) {
        final FaveCacheEntry entry = favoriteCacheEntry(objHelper);
        return null == entry ? null : entry.mTimestamp;
    }

    /**
     * 0 when no favorite row exists. getFavorites and its siblings also treat degree 0 as "not a
     * favorite".
     */
    public int getFavoriteDegree(@NonNull DataObject objHelper) {
        final FaveCacheEntry entry = favoriteCacheEntry(objHelper);
        return null == entry ? 0 : entry.mDegree;
    }

    /**
     * DataObject.REGISTRATION_NO when no favorite row exists.
     */
    public int getRegistrationStatus(@NonNull DataObject objHelper) {
        final FaveCacheEntry entry = favoriteCacheEntry(objHelper);
        return null == entry ? DataObject.REGISTRATION_NO : entry.mRegistrationStatus;
    }

    @Nullable
    public String getRegistrationReason(@NonNull DataObject objHelper) {
        final FaveCacheEntry entry = favoriteCacheEntry(objHelper);
        return null == entry ? null : entry.mReason;
    }

    @Nullable
    public String getCalendarEventIdentifier(@NonNull DataObject objHelper) {
        final FaveCacheEntry entry = favoriteCacheEntry(objHelper);
        return null == entry ? null : entry.mCalendarEventIdentifier;
    }

    /**
     * The UPDATE only touches an existing favorite row. Without one the table is unchanged and the
     * cache lookup below returns null, so nothing is patched.
     */
    public void setCalendarEventIdentifier(@NonNull DataObject objHelper, String calendarEventIdentifier) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        final String query = "UPDATE " + tableName + " SET calendar_event_identifier = ? WHERE uid = ?";
        execute(query, calendarEventIdentifier, objHelper.getUid());
        FaveCacheEntry cacheEntry = favoriteCacheEntry(objHelper);
        if (null != cacheEntry) {
            cacheEntry.mCalendarEventIdentifier = calendarEventIdentifier;
        }
    }

    public void setFavorite(@NonNull DataObject objHelper, int degree, int registrationStatus, Fragment fragment, boolean sync) {
        setFavorite(objHelper, degree, registrationStatus, null, null, false);
    }

    /**
     * Writes the favorite row and its cache entry in one step under the favorites lock, then runs
     * calendar, reminder and linked-object side effects when degree or registration status
     * changed. A null timestamp means now.
     */
    public void setFavorite(@NonNull DataObject objHelper, int degree, int registrationStatus, Date timestamp, String reason, boolean sync) {
        synchronized (mFavoritesCache) {
            // determine whether fave degree changed.
            // we may have registration status change without fave degree change.
            boolean faveDegreeChanged = objHelper.getFavoriteDegree() != degree ||
                    objHelper.getRegistrationStatus() != registrationStatus;

            final HashMap<String, FaveCacheEntry> cache = favoritesCache(objHelper);
            final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
            // This one date is used for the row, the cache entry and any linked object's favorite,
            // so both sides carry the same timestamp.
            final Date dateAdded = null != timestamp ? timestamp : Model.systemDateTime();
            final String calendarEventIdentifier = objHelper.getCalendarEventIdentifier();
            // The calendar identifier is read from the object and rewritten, because REPLACE would
            // otherwise reset it to NULL.
            final String query = "REPLACE INTO " + tableName +
                    "( uid, timestamp, degree, registration_status, reason, synced, calendar_event_identifier ) VALUES ( ?, ?, ?, ?, ?, ?, ? )";
            execute(query, objHelper.getUid(), dateAdded, degree, registrationStatus, reason, sync ? "1" : "0", calendarEventIdentifier);
            // The cache is set from the values just written, so the next getter call does not hit
            // the database.
            cache.put(objHelper.getUid(), new FaveCacheEntry(dateAdded, degree, registrationStatus, reason, calendarEventIdentifier));

            // The change test above ran before the write, so it compares the old degree and status
            // with the new ones. A status change alone also lands here.
            if (faveDegreeChanged) {
                // Degree 0 means unfavorited: the calendar entry and reminder are removed. For a
                // non-zero degree, they are added only when the object supports them and the Prefs
                // settings ask for it.
                if (0 == degree) {
                    objHelper.addToCalendar(false);
                    objHelper.setReminderSeconds(0);
                } else {
                    if (objHelper.canAddToCalendar() && Prefs.sharedInstance().getAddAllFavoritesToCalendar()) {
                        objHelper.addToCalendar(true);
                    }
                    if (objHelper.canBeReminded() && Prefs.sharedInstance().getRemindAllFavoritesSeconds() > 0) {
                        objHelper.setReminderSeconds(Prefs.sharedInstance().getRemindAllFavoritesSeconds());
                    }
                }
                // Clears the object's user permissions before notifying listeners of the change.
                objHelper.setUserPermissions(null);
                objHelper.notifyChanged();
                // Mirrors the new degree to the linked object: an Attendee's master type, or any
                // other object's attendee. It uses that object's own store and registration
                // status, with sync false.
                if (!sync) {
                    final DataObject linkedFavoriteObject = (objHelper instanceof Attendee ?
                            objHelper.getMasterType() :
                            objHelper.getAttendee() );
                    // The canBeFavorited and degree tests keep the mirror from running when the
                    // linked side cannot be favorited or already has this degree.
                    if (null != linkedFavoriteObject && linkedFavoriteObject.canBeFavorited() && linkedFavoriteObject.getFavoriteDegree() != degree) {
                        final Store store = linkedFavoriteObject.getStore();
                        if (null != store) {
                            store.setFavorite( linkedFavoriteObject, degree, linkedFavoriteObject.getRegistrationStatus(), dateAdded, null, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets evb_synced to '1' on every row of the helper's favorite table, not just this uid.
     */
    public void setAllEventbaseFavoritesSynced(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        final String query = "UPDATE " + tableName + " SET evb_synced = '1'";
        execute(query);
    }

    /**
     * Looks through every favorited uid with non-zero degree, including negative degrees. Only
     * resolved objects that are Index instances are checked, and the method returns true at the
     * first category whose uid equals categoryUid.
     */
    public boolean hasCategoryBeenFavorited(@NonNull DataObject objHelper, @NonNull String categoryUid) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        final String favQuery = "SELECT uid FROM " + tableName + " WHERE degree != 0";
        final String[] faveUids = getStrings(favQuery);
        for (String faveUid : faveUids) {
            final DataObject fave = objHelper.findByUid(faveUid);
            if (fave instanceof Index) {
                final DataObject[] categories = fave.getCategories();
                for (DataObject category : categories) {
                    if (categoryUid.equals(category.getUid())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Uids with non-zero degree, resolved through the helper. No ordering is requested.
     */
    @NonNull
    public DataObject[] getFavorites(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        final String[] uids = getStrings("SELECT uid FROM " + tableName + " WHERE degree != 0");
        return objHelper.findObjectsForUids(uids);
    }

    @NonNull
    public DataObject[] getAllFavorites(@NonNull DataObject objHelper, boolean unsyncedOnly) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        // synced holds the text '0' or '1'. SQLite reads it as a number in WHERE, so NOT synced
        // picks '0' rows. Without the flag, every row, whatever its degree, is returned.
        final String[] uids = getStrings(unsyncedOnly ? "SELECT uid FROM " + tableName + " WHERE NOT synced" : "SELECT uid FROM " + tableName);
        return objHelper.findObjectsForUids(uids);
    }

    @NonNull
    public DataObject[] getAllSyncedFavorites(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        final String[] uids = getStrings("SELECT uid FROM " + tableName + " WHERE synced");
        return objHelper.findObjectsForUids(uids);
    }

    @NonNull
    public DataObject[] getUnsyncedEventbaseFavorites(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        final String[] uids = getStrings("SELECT uid FROM " + tableName + " WHERE NOT evb_synced");
        return objHelper.findObjectsForUids(uids);
    }

    /**
     * Exact degree match, with the degree bound as a parameter. With unsyncedOnly, rows marked
     * synced are left out.
     */
    @NonNull
    public DataObject[] getFavoritesWithDegree(@NonNull DataObject objHelper, int degree, boolean unsyncedOnly) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        final String[] uids = getStrings(unsyncedOnly ? "SELECT uid FROM " + tableName + " WHERE NOT synced AND degree = ?" : "SELECT uid FROM " + tableName + " WHERE degree = ?", degree);
        return objHelper.findObjectsForUids(uids);
    }

    /**
     * MAX over no synced rows gives SQL NULL, so the result is null until something has synced.
     */
    @Nullable
    public Date getMaxSyncedFavoriteTimestamp(DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        return getDate("SELECT MAX(timestamp) FROM " + tableName + " WHERE synced");
    }

    public boolean hasUnsyncedFavorites(DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
        return getInt("SELECT COUNT(*) FROM " + tableName + " WHERE NOT synced") > 0;
    }

    /**
     * Empties the favorite table and its cache. The cache is copied first so that listeners can be
     * notified after the lock is released.
     */
    public void resetFavorites(DataObject objHelper) {
        HashMap<String, FaveCacheEntry> cacheCopy;
        synchronized(mFavoritesCache) {
            final HashMap<String, FaveCacheEntry> cache = favoritesCache(objHelper);
            cacheCopy = (HashMap<String, FaveCacheEntry>) cache.clone();
            cache.clear();
            final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
            final String query = "DELETE FROM " + tableName + " WHERE 1";
            execute(query);
        }
        // Only uids that were in the memory cache with a positive degree get their reminder
        // cleared and a change notice. Rows that were never loaded are deleted silently.
        for (String uid : cacheCopy.keySet()) {
            final FaveCacheEntry entry = cacheCopy.get(uid);
            if (null != entry && entry.mDegree > 0) {
                final DataObject dataObject = objHelper.createWithUid(uid);
                dataObject.setReminderSeconds(0);
                dataObject.notifyChanged();
            }
        }
    }

    /**
     * Removes the cache entry and the row for this uid. No notification is sent.
     */
    public void deleteFromFavorites(DataObject objHelper) {
        synchronized(mFavoritesCache) {
            final HashMap<String, FaveCacheEntry> cache = favoritesCache(objHelper);
            cache.remove(objHelper.getUid());
            final String tableName = dynamicTable(objHelper, TableType.FAVORITE);
            final String query = "DELETE FROM " + tableName + " WHERE uid = ?";
            execute(query, objHelper.getUid());
        }
    }

    // cached per class and details display type
    public int getFavoriteMode(@NonNull DataObject objHelper) {
        // Example: an Attendee whose details display type is "x" uses the key "Attendee_x", so
        // every attendee with that display type shares one Auth answer.
        final String key = objHelper.getClass().getSimpleName() + "_" + objHelper.getDetailsDisplayType();
        Integer result = mFavouriteModeCache.get(key);
        if (null == result) {
            result = Auth.sharedInstance().getFavoriteMode(objHelper);
            mFavouriteModeCache.put(key, result);
        }
        return result;
    }

    //
    // matches
    //

    public void setMatches(@NonNull DataObject helper, @Nullable JSONArray matches) {
        // Replaces the whole match table. The DELETE runs on its own, and each attendee match is
        // then inserted in a separate transaction.
        final String tableName = dynamicTable(helper, TableType.MATCHES);
        execute("DELETE FROM " + tableName);
        // A null array counts as empty: the table is still cleared and nothing is inserted.
        final int count = null == matches ? 0 : matches.length();
        for (int index = 0; index < count; index++) {
            final JSONObject match = JsonUtil.nullJso(matches, index);
            final String type = null == match ? null : JsonUtil.nullString(match, "type");
            // Only entries whose type is "attendee" are stored. Other entries still count toward
            // index, so sort_order keeps each match's position in the server array.
            if ("attendee".equals(type)) {
                final String serial = JsonUtil.nullString(match, "serial");

                final JSONArray matchingTags = JsonUtil.nullJsa(match, "matched_tags");
                // A failure inside one match ends its transaction without
                // setTransactionSuccessful, so only that match's rows are dropped and earlier
                // matches stay.
                try {
                    beginTransaction();
                    final int tagCount = null == matchingTags ? 0 : matchingTags.length();
                    for (int tag = 0; tag < tagCount; tag++) {
                        // One row per matched tag. Example: [{attendee A, tags 7 and 9}, {other},
                        // {attendee B, tag 7}] stores (7,A,0), (9,A,0) and (7,B,2).
                        execute("INSERT INTO " + tableName + " (tag, attendee, sort_order) VALUES (?, ?, ?)", matchingTags.get(tag), serial, index);
                    }
                    setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e(this, Log.currentMethodName(), e);
                } finally {
                    endTransaction();
                }
            }
        }
    }

    /**
     * Distinct attendees from the match table in server order, minus those hidden in Prefs,
     * resolved through the helper.
     */
    @NonNull
    public DataObject[] matches(@NonNull DataObject helper) {
        final String tableName = dynamicTable(helper, TableType.MATCHES);
        String query = "SELECT DISTINCT attendee FROM " + tableName;
        final String[] hiddenMatches = Prefs.sharedInstance().getHiddenMatches();
        if (null != hiddenMatches && hiddenMatches.length > 0) {
            query += " WHERE attendee NOT IN (" + inStatementFromCollection(hiddenMatches) + ")";
        }
        query += " ORDER BY sort_order";
        final String[] uids = getStrings(query);
        return helper.findObjectsForUids(uids);
    }

    /**
     * Tags matched with this attendee, in sort order. The table prefix comes from the attendee
     * itself.
     */
    @NonNull
    public DataObject[] getTagsWithAttendee(@NonNull Attendee attendee) {
        final String tagsTable = dynamicTable(attendee, TableType.MATCHES);
        final String query = "SELECT tag FROM " + tagsTable + " WHERE attendee = ? ORDER BY sort_order";
        final String[] tagUids = getStrings(query, attendee.getUid());
        return Tag.helper().findObjectsForUids(tagUids);
    }

    //
    // user feedback
    //

    public boolean isFeedbackSubmitted(@NonNull DataObject objHelper) {
        // True when the uid has a synced row under any key other than FEEDBACK_ENTRY_STATUS. The
        // synced marker row written by setFeebackSubmittedExternally qualifies.
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final String query = "SELECT COUNT(*) FROM " + tableName + " WHERE uid = ? AND synced AND kv_key != ?";
        return getInt(query, objHelper.getUid(), FEEDBACK_ENTRY_STATUS) > 0;
    }

    @Nullable
    public Date getFeedbackTimestamp(@NonNull DataObject objHelper, @NonNull String key) {
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final String query = "SELECT timestamp FROM " + tableName + " WHERE uid = ? AND kv_key = ?";
        return getDate(query, objHelper.getUid(), key);
    }

    @Nullable
    String[] getFeedback(@NonNull DataObject objHelper, @NonNull String key) {
        return getFeedback(objHelper, key, null);
    }

    /**
     * Reads the stored JSON array for a uid and key, optionally narrowed to one entity uid. The
     * unique index allows at most one row per uid and key.
     */
    @Nullable
    public String[] getFeedback(@NonNull DataObject objHelper, @NonNull String key, @Nullable DataObject objEntity) {
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        String query = "SELECT kv_value FROM " + tableName;
        query += null == objEntity ?
                " WHERE uid = ? AND kv_key = ?" :
                " WHERE uid = ? AND kv_key = ? AND entity_uid = ?";

        final String value = null == objEntity ?
                getString(query, objHelper.getUid(), key) :
                getString(query, objHelper.getUid(), key, objEntity.getUid());

        // null comes back when no row exists, when the stored value is SQL NULL, or when the text
        // does not parse as a JSON array; a parse failure is also logged.
        if (null != value) {
            try {
                final JSONArray jsa = new JSONArray(value);
                return JsonUtil.nullStringArray(jsa);
            } catch (Exception e) {
                Log.e(this, Log.currentMethodName(), e);
            }
        }
        return null;
    }

    public void setFeedback(@NonNull DataObject objHelper, @NonNull String key, @Nullable String[] value, @Nullable Fragment fragment, boolean sync, @Nullable String entityUid, @Nullable String feedbackSetId) {
        setFeedback(objHelper, key, value, fragment, null, false, entityUid, feedbackSetId);
    }

    /**
     * Stores an answer for a uid and key, replacing any previous one. A null timestamp means now,
     * and listeners are notified only when the values differ under StringUtil.nullOrEmptyEquals.
     */
    public void setFeedback(@NonNull DataObject objHelper, @NonNull String key, @Nullable String[] value, @Nullable Fragment fragment, @Nullable Date timestamp, boolean sync, @Nullable String entityUid, @Nullable String feedbackSetId) {
        // Read before the write, and without an entity filter, so the comparison is against
        // whatever row exists for this uid and key.
        final String[] oldValue = getFeedback(objHelper, key);
        boolean changed = !StringUtil.nullOrEmptyEquals(oldValue, value);
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final Date date = null != timestamp ? timestamp : Model.systemDateTime();
        final String query = "REPLACE INTO " + tableName +
                "( uid, kv_key, kv_value, timestamp, synced, entity_uid, feedback_set_id ) VALUES ( ?, ?, ?, ?, ?, ?, ? )";
        // A null or empty array is stored as SQL NULL, which getFeedbackMap skips. A null entity
        // uid becomes "0", the same as the column default.
        final Object[] args = {
                objHelper.getUid(),
                key,
                (null == value || value.length == 0 ? null : JsonUtil.jsa(value)),
                date,
                sync ? "1" : "0",
                (null == entityUid ? "0" : entityUid),
                feedbackSetId
        };
        execute(query, args);
        if (changed) {
            objHelper.notifyChanged();
        }
    }

    /**
     * Records that feedback for this uid was submitted elsewhere: a reserved key, no value, and
     * already marked synced, so isFeedbackSubmitted turns true.
     */
    public void setFeebackSubmittedExternally(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final String query = "REPLACE INTO " + tableName +
                "( uid, kv_key, kv_value, timestamp, synced, entity_uid, feedback_set_id ) VALUES ( ?, ?, ?, ?, ?, ?, ? )";
        execute(query, objHelper.getUid(), "__submitted_externally__", null, Model.systemDateTime(), "1", "0", "0");
    }

    @NonNull
    public HashMap<String, Object> getFeedbackMap(@NonNull DataObject objHelper, boolean preserveArrays) {
        final HashMap<String, Object> result = new HashMap<String, Object>();
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        // Rows with a NULL value are skipped, so cleared answers do not appear as keys.
        final String query = "SELECT kv_key, kv_value FROM " + tableName + " WHERE uid = ? AND kv_value NOT NULL";
        Cursor cursor = null;
        try {
            cursor = query(query, objHelper.getUid());
            while (cursor.moveToNext()) {
                final String key = string(cursor, 0, null);
                final String value = string(cursor, 1, null);
                // When arrays are not preserved, each key maps to the first element only. Example:
                // ["4","5"] becomes "4", and [] becomes null.
                final JSONArray valueArray = null == value ? null : new JSONArray(value);
                // With preserveArrays set, each key maps to the full parsed string array instead
                // of its first element.
                if (null != valueArray && preserveArrays) {
                    result.put(key, JsonUtil.nullStringArray(valueArray));
                } else {
                    result.put(key, null == valueArray || 0 == valueArray.length() ? null : valueArray.opt(0));
                }
            }
        } catch (Exception e) {
            // A row that fails to parse ends the loop here, so the map holds only the rows read
            // before it.
            Log.e(this, Log.currentMethodName(), e);
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (SQLiteException e) {
                    Log.e(this, Log.currentMethodName() + " close", e);
                }
            }
        }
        return result;
    }

    /**
     * Groups feedback rows by object uid, optionally only unsynced ones. Uids for which the
     * helper's existsInDb is false are skipped.
     */
    @NonNull
    public HashMap<String, ArrayList<FeedbackEntry>> getAllFeedbackEntries(@NonNull DataObject objHelper, boolean unsyncedOnly) {
        final HashMap<String, ArrayList<FeedbackEntry>> result = new HashMap<String, ArrayList<FeedbackEntry>>();
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        String query = "SELECT uid, kv_key, kv_value, timestamp, entity_uid, feedback_set_id FROM " + tableName;
        if (unsyncedOnly) {
            query += " WHERE NOT synced";
        }
        Cursor cursor = null;
        try {
            cursor = query(query);
            while (cursor.moveToNext()) {
                final String objUid = string(cursor, 0, null);
                // A uid's list is created here before the key is checked, so it can exist even if
                // no entry is added to it.
                if (objHelper.existsInDb(objUid)) {
                    ArrayList<FeedbackEntry> entries = result.get(objUid);
                    if (null == entries) {
                        entries = new ArrayList<FeedbackEntry>();
                        result.put(objUid, entries);
                    }
                    final String key = string(cursor, 1, null);
                    final String value = string(cursor, 2, null);
                    final JSONArray valueArray = null == value ? null : new JSONArray(value);
                    final Date timestamp = date(cursor, 3);
                    final String bindEntityUid = string(cursor, 4, null);
                    final String feedbackSetId = string(cursor, 5, null);

                    if (null != key) {
                        entries.add(new FeedbackEntry(key, JsonUtil.nullStringArray(valueArray), timestamp, bindEntityUid, feedbackSetId));
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure ends the loop, so the result holds only the rows read so far.
            Log.e(this, Log.currentMethodName(), e);
        } finally {
            if (null != cursor) {
                try {
                    cursor.close();
                } catch (SQLiteException e) {
                    Log.e(this, Log.currentMethodName() + " close", e);
                }
            }
        }
        return result;
    }

    /**
     * Distinct uids that have an answer stored under this question key, resolved through the
     * helper.
     */
    @NonNull
    public DataObject[] getFeedbackObjectsForQuestionUid(@NonNull DataObject objHelper, String questionUid) {
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final String query = "SELECT DISTINCT uid FROM " + tableName + " WHERE kv_key = ?";
        final String[] uids = getStrings(query, questionUid);
        return objHelper.findObjectsForUids(uids);
    }

    /**
     * Sums the first element of every answer to one question, over all objects. Example: ["4"],
     * ["2.5"] and [] give 6.5, because empty arrays add nothing.
     */
    public float getFeedbackTotalForQuestionUid(@NonNull DataObject objHelper, String questionUid) {
        float total = 0;
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final String query = "SELECT kv_value FROM " + tableName + " WHERE kv_key = ?";
        final String[] values = getStrings(query, questionUid);
        for (String value : values) {
            if (null != value) {
                try {
                    final JSONArray valueArray = new JSONArray(value);
                    // A value that is not a JSON array or not a number is logged and skipped, and
                    // the sum carries on with the rest.
                    if (valueArray.length() > 0) {
                        total += Float.parseFloat(valueArray.getString(0));
                    }
                } catch (Exception e) {
                    Log.e(this, Log.currentMethodName(), e);
                }
            }
        }
        return total;
    }

    @Nullable
    public Date getMaxSyncedFeedbackTimestamp(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final String query = "SELECT MAX(timestamp) FROM " + tableName + " WHERE synced";
        return getDate(query);
    }

    public boolean hasUnsyncedFeedback(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final String query = "SELECT uid FROM " + tableName + " WHERE NOT synced";
        return getInt(query) > 0;
    }

    /**
     * Deletes every feedback row for the helper's table. No notification is sent.
     */
    public void resetFeedback(DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final String query = "DELETE FROM " + tableName + " WHERE 1";
        execute(query);
    }

    public void deleteFromFeedback(DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.FEEDBACK);
        final String query = "DELETE FROM " + tableName + " WHERE uid = ?";
        execute(query, objHelper.getUid());
    }

    //
    // user permissions
    //

    @NonNull
    private HashMap<String, String> userPermissionsCache(@NonNull DataObject objHelper) {
        // Returns the uid-to-permissions map for the helper's table, creating it on first use.
        synchronized (mUserPermissionsCache) {
            HashMap<String, String> cache = mUserPermissionsCache.get(objHelper.getDbTableName());
            if (null == cache) {
                cache = new HashMap<String, String>();
                mUserPermissionsCache.put(objHelper.getDbTableName(), cache);
            }
            return cache;
        }
    }

    /**
     * is null if there are no permissions
     */
    @Nullable
    public String getUserPermissions(@NonNull DataObject objHelper) {
        synchronized (mUserPermissionsCache) {
            final HashMap<String, String> cache = userPermissionsCache(objHelper);
            String result = cache.get(objHelper.getUid());
            // A null lookup means not loaded yet. The table is queried and the answer is cached,
            // with "" standing in for no row.
            if (null == result) {
                final String tableName = dynamicTable(objHelper, TableType.USER_PERMISSIONS);
                final String query = "SELECT permissions FROM " + tableName + " WHERE uid = ?";
                result = getString(query, objHelper.getUid());
                cache.put(objHelper.getUid(), null == result ? "" : result);
            } else if (0 == result.length()) {
                result = null;
            }
            return result;
        }
    }

    /**
     * null or empty permissions remove the stored ones
     */
    void setUserPermissions(@NonNull DataObject objHelper, @Nullable String perms) {
        // Compares the old and new values first, so writing the same permissions again causes no
        // database work and no notification.
        final String oldPerms = getUserPermissions(objHelper);
        boolean changed = !StringUtil.nullOrEmptyEquals(oldPerms, perms);
        if (changed) {
            synchronized (mUserPermissionsCache) {
                final HashMap<String, String> cache = userPermissionsCache(objHelper);
                final String tableName = dynamicTable(objHelper, TableType.USER_PERMISSIONS);
                // null and "" both delete the row rather than storing an empty string.
                if (null == perms || 0 == perms.length()) {
                    final String query = "DELETE FROM " + tableName + " WHERE uid = ?";
                    execute(query, objHelper.getUid());
                } else {
                    final String query = "REPLACE INTO " + tableName + "( uid, permissions ) VALUES ( ?, ? )";
                    execute(query, objHelper.getUid(), perms);
                }
                // cache is "" if no permissions, null if not yet loaded
                cache.put(objHelper.getUid(), (null == perms || 0 == perms.length() ? "" : perms));
            }
        }
        // Auth and listeners are told after the permissions lock is released.
        if (changed) {
            Auth.sharedInstance().permissionsChanged(objHelper);
            objHelper.notifyChanged();
        }
    }

    //
    // user access
    //

    @NonNull
    private HashMap<String, Integer> accessCache(@NonNull DataObject objHelper) {
        // Returns the uid-to-access map for the helper's table, creating it on first use.
        synchronized (mAccessCache) {
            HashMap<String, Integer> result = mAccessCache.get(objHelper.getDbTableName());
            if (null == result) {
                result = new HashMap<String, Integer>();
                mAccessCache.put(objHelper.getDbTableName(), result);
            }
            return result;
        }
    }

    /**
     * Returns the cached access level for the uid, asking Auth on the first lookup. A null uid
     * gives 0 without caching.
     */
    int getAccess(@NonNull DataObject objHelper) {
        synchronized(mAccessCache) {
            int result = 0;
            final String uid = objHelper.getUid();
            if (null != uid) {
                final HashMap<String, Integer> cache = accessCache(objHelper);
                if (cache.containsKey(uid)) {
                    // denied access is cached as null
                    final Integer cached = cache.get(uid);
                    result = null == cached ? 0 : cached;
                } else {
                    result = Auth.sharedInstance().getAccess(objHelper, objHelper.getAccessRestriction());
                    // A denied answer is cached as a null value and does not register the helper,
                    // so a table that has only denials is not reached by resetAllAccess.
                    if (0 == result) {
                        cache.put(uid, null);
                    } else {
                        // Keeps one helper per table, the latest granted one, as the handle
                        // resetAllAccess uses for that table.
                        mAccessObjects.put(objHelper.getDbTableName(), objHelper);
                        cache.put(uid, result);
                    }
                }
            }
            return result;
        }
    }

    /**
     * The helpers are copied under the access lock, and each reset runs outside it, because
     * resetPermissionsAndAccess takes both the permissions and access locks.
     */
    public void resetAllAccess() {
        final DataObject[] objHelpers;
        synchronized (mAccessCache) {
            objHelpers = mAccessObjects.values().toArray(new DataObject[0]);
        }
        for (DataObject objHelper : objHelpers) {
            resetPermissionsAndAccess(objHelper);
        }
    }

    /**
     * Deletes all stored permissions for the helper's table and empties its permissions and access
     * caches, so the next getAccess asks Auth again.
     */
    public void resetPermissionsAndAccess(DataObject objHelper) {
        synchronized (mUserPermissionsCache) {
            final HashMap<String, String> cache = userPermissionsCache(objHelper);
            cache.clear();
            final String tableName = dynamicTable(objHelper, TableType.USER_PERMISSIONS);
            final String query = "DELETE FROM " + tableName + " WHERE 1";
            execute(query);
        }
        synchronized (mAccessCache) {
            final HashMap<String, Integer> cache = accessCache(objHelper);
            cache.clear();
        }
    }

    /**
     * Returns the uid-to-flag map for the helper's table, creating it on first use.
     */
    @NonNull
    private HashMap<String, Boolean> registrationRequiredCache(@NonNull DataObject objHelper) {
        synchronized (mRegistrationRequiredCache) {
            HashMap<String, Boolean> result = mRegistrationRequiredCache.get(objHelper.getDbTableName());
            if (null == result) {
                result = new HashMap<String, Boolean>();
                mRegistrationRequiredCache.put(objHelper.getDbTableName(), result);
            }
            return result;
        }
    }

    /**
     * False without asking Auth when registering is not a supported action for the object, or when
     * its uid is null. Otherwise Auth's answer is cached per uid.
     */
    public boolean getRegistrationRequired(@NonNull DataObject objHelper) {
        boolean result = false;
        if (new AuthAction(AuthAction.Type.ACTION_REGISTER, objHelper).supported()) {
            synchronized (mRegistrationRequiredCache) {
                final HashMap<String, Boolean> cache = registrationRequiredCache(objHelper);
                final String uid = objHelper.getUid();
                if (null != uid) {
                    if (cache.containsKey(uid)) {
                        result = cache.get(uid);
                    } else {
                        result = Auth.sharedInstance().getRegistrationRequired(objHelper);
                        cache.put(uid, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Locks mRegistrationRequiredCache, the same monitor the spot getter and setter use, so both
     * registration maps share one lock.
     */
    @NonNull
    private HashMap<String, Integer> registrationSpotsCache(@NonNull DataObject objHelper) {
        synchronized (mRegistrationRequiredCache) {
            HashMap<String, Integer> result = mRegistrationSpotsCache.get(objHelper.getDbTableName());
            if (null == result) {
                result = new HashMap<String, Integer>();
                mRegistrationSpotsCache.put(objHelper.getDbTableName(), result);
            }
            return result;
        }
    }

    /**
     * null when the object does not require registration or no count has been set. Counts are
     * never read from the database.
     */
    @Nullable
    public Integer getRegistrationSpots(@NonNull DataObject objHelper) {
        Integer result = null;
        if (objHelper.getRegistrationRequired()) {
            synchronized (mRegistrationRequiredCache) {
                final HashMap<String, Integer> cache = registrationSpotsCache(objHelper);
                result = cache.get(objHelper.getUid());
            }
        }
        return result;
    }

    /**
     * Ignored when the uid is null or registration is not required. The change test reads the old
     * count before the put, and listeners are notified only when it differs.
     */
    public void setRegistrationSpots(@NonNull DataObject objectHelper, @Nullable Integer spots) {
        if (null != objectHelper.getUid() && objectHelper.getRegistrationRequired()) {
            synchronized(mRegistrationRequiredCache) {
                // getRegistrationSpots takes the same monitor already held here. Java monitors are
                // reentrant, so this does not block.
                final boolean changed = !Util.nullEquals(getRegistrationSpots(objectHelper), spots);
                final HashMap<String, Integer> cache = registrationSpotsCache(objectHelper);
                cache.put(objectHelper.getUid(), spots);
                if (changed) {
                    objectHelper.notifyChanged();
                }
            }
        }
    }

    //
    // user notes
    //

    @Nullable
    public Date getUserNoteTimestamp(@NonNull DataObject objHelper) {
        // Timestamp of the note row. A row whose note was cleared still carries one.
        final String tableName = dynamicTable(objHelper, TableType.USER_NOTE);
        return getDate("SELECT timestamp FROM " + tableName + " WHERE uid = ?", objHelper.getUid());
    }

    /**
     * Rows whose note is NULL count as no note.
     */
    @Nullable
    public String getUserNote(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.USER_NOTE);
        return getString("SELECT note FROM " + tableName + " WHERE uid = ? AND note NOT NULL", objHelper.getUid());
    }

    public void setUserNote(@NonNull DataObject objHelper, @Nullable String note, Fragment fragment, boolean sync) {
        final String oldNote = objHelper.getUserNote();
        boolean changed = !StringUtil.nullOrEmptyEquals(oldNote, note);
        if (changed) {
            setUserNote(objHelper, note, (Date) null, false);
        }
    }

    /**
     * Writes the note row with a null or empty note stored as NULL and a null date meaning now.
     * Listeners are notified only when the note differs from the object's current one.
     */
    public void setUserNote(@NonNull DataObject objHelper, @Nullable String noteValue, Date date, boolean sync) {
        final String oldNote = objHelper.getUserNote();
        boolean changed = !StringUtil.nullOrEmptyEquals(oldNote, noteValue);
        final String tableName = dynamicTable(objHelper, TableType.USER_NOTE);
        final String query = "REPLACE INTO " + tableName + "( uid, note, timestamp, synced ) VALUES ( ?, ?, ?, ? )";
        execute(query, objHelper.getUid(), (null == noteValue || 0 == noteValue.length() ? null : noteValue), null == date ? Model.systemDateTime() : date, sync ? "1" : "0");
        if (changed) {
            objHelper.notifyChanged();
        }
    }

    @NonNull
    public DataObject[] getUserNotes(@NonNull DataObject objHelper, boolean unsyncedOnly) {
        final String tableName = dynamicTable(objHelper, TableType.USER_NOTE);
        // With unsyncedOnly, rows with a NULL note are included too. Otherwise only rows that hold
        // a note are returned.
        final String[] uids = getStrings("SELECT uid FROM " + tableName + (unsyncedOnly ? " WHERE NOT synced" : " WHERE note NOT NULL"));
        return objHelper.findObjectsForUids(uids);
    }

    /**
     * MAX over no synced note rows gives SQL NULL, so the result is null.
     */
    @Nullable
    public Date getMaxSyncedUserNoteTimestamp(DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.USER_NOTE);
        return getDate("SELECT MAX(timestamp) FROM " + tableName + " WHERE synced");
    }

    /**
     * Deletes every note row for the helper's table. No notification is sent.
     */
    public void resetUserNotes(DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.USER_NOTE);
        final String query = "DELETE FROM " + tableName + " WHERE 1";
        execute(query);
    }

    //
    // user rating
    //

    @Nullable
    public Double getUserRating(@NonNull DataObject objHelper) {
        // null when no rating row exists for the uid.
        final String tableName = dynamicTable(objHelper, TableType.USER_RATING);
        return getDouble("SELECT rating FROM " + tableName + " WHERE uid = ?", objHelper.getUid());
    }

    /**
     * A null rating deletes the row, and any other value replaces it.
     */
    public void setUserRating(@NonNull DataObject objHelper, @Nullable Double rating) {
        final String tableName = dynamicTable(objHelper, TableType.USER_RATING);
        // Read before the write so presence before and after can be compared. Example: 3.0 to 4.0
        // sends no notification, while null to 4.0 does.
        final Double oldNumber = getUserRating(objHelper);
        if (null == rating) {
            final String query = "DELETE FROM " + tableName + " WHERE uid = ?";
            execute(query, objHelper.getUid());
        } else {
            final String query = "REPLACE INTO " + tableName + "( uid, rating ) VALUES ( ?, ? )";
            execute(query, objHelper.getUid(), rating);
        }
        // notify only when a rating appears or disappears
        if (null == oldNumber ? null != rating : null == rating) {
            objHelper.notifyChanged();
        }
    }

    /**
     * Every uid with a rating row, resolved through the helper.
     */
    @NonNull
    public DataObject[] getUserRatings(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.USER_RATING);
        final String[] uids = getStrings("SELECT uid FROM " + tableName);
        return objHelper.findObjectsForUids(uids);
    }

    public void resetUserRatings(DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.USER_RATING);
        final String query = "DELETE FROM " + tableName + " WHERE 1";
        execute(query);
    }

    //
    // Filters
    //

    @Nullable
    private String contextForObj(@Nullable DataObject filterObj) {
        // Null or non-real objects map to the global context, and real ones to their guid. Filters
        // set without a real context therefore all share one bucket.
        return null == filterObj || !filterObj.isReal() ? GLOBAL_CONTEXT : filterObj.getGuid();
    }

    /**
     * Uids switched on in the given context.
     */
    public String[] getFiltersForObj(@NonNull DataObject objHelper, @Nullable DataObject contextObj) {
        final String tableName = dynamicTable(objHelper, TableType.FILTER);
        final String query = "SELECT uid FROM " + tableName + " WHERE context = ?";
        return getStrings(query, contextForObj(contextObj));
    }

    /**
     * passed null context object resets them all
     */
    public void resetFiltersForObj(@NonNull DataObject objHelper, @Nullable DataObject contextObj) {
        // A non-real context object is not null, so it maps to the global context and deletes only
        // global rows. Only a null argument clears every context.
        final String tableName = dynamicTable(objHelper, TableType.FILTER);

        if (null == contextObj) {
            final String query = "DELETE FROM " + tableName + " WHERE 1";
            execute(query);
        } else {
            final String query = "DELETE FROM " + tableName + " WHERE context = ?";
            execute(query, contextForObj(contextObj));
        }
    }

    public boolean isFilterOn(@NonNull DataObject objHelper, @Nullable DataObject contextObj) {
        final String tableName = dynamicTable(objHelper, TableType.FILTER);
        final String query = "SELECT uid FROM " + tableName + " WHERE context = ? AND uid = ?";
        String value = getString(query, contextForObj(contextObj), objHelper.getUid());
        // Any non-empty uid found means the filter is on.
        return null != value && value.length() > 0;
    }

    /**
     * Switching on is done only for real objects. Asking to switch on a non-real object deletes
     * its row instead.
     */
    public void setFilterOn(@NonNull DataObject objHelper, @Nullable DataObject contextObj, boolean on) {
        final String tableName = dynamicTable(objHelper, TableType.FILTER);

        if (on && objHelper.isReal()) {
            final String query = "REPLACE INTO " + tableName + "( context, uid ) VALUES ( ?, ? )";
            execute(query, contextForObj(contextObj), objHelper.getUid());
        } else {
            final String query = "DELETE FROM " + tableName + " WHERE context = ? AND uid = ?";
            execute(query, contextForObj(contextObj), objHelper.getUid());
        }
    }

    /**
     * Counts how many of the given objects are switched on in the context. The table comes from
     * the first object, so all objects are expected to share one table.
     */
    public int getFilterMatchCount(@NonNull DataObject[] objects, @Nullable DataObject contextObj) {
        int result = 0;

        // An empty array returns 0 without querying.
        if (0 != objects.length) {
            final String tableName = dynamicTable(objects[0], TableType.FILTER);
            final String uids = FilterSet.inStatementFromCollection(objects);
            final String query = "SELECT COUNT(uid) FROM " + tableName + " WHERE context = ? AND uid IN (" + uids + ")";
            result = getInt(query, contextForObj(contextObj));
        }

        return result;
    }

    //
    // tickets
    //

    @Nullable
    public JSONObject getTicketsAvailable(@NonNull String eventId) {
        // Availability data for one event id, kept only in memory. null when nothing has been set.
        synchronized(mTicketsAvailableCache) {
            return mTicketsAvailableCache.get(eventId);
        }
    }

    /**
     * Stores or replaces the event's entry. A null value stays in the map as an entry.
     */
    public void setTicketsAvailable(@NonNull String eventId, @Nullable JSONObject value) {
        synchronized(mTicketsAvailableCache) {
            mTicketsAvailableCache.put(eventId, value);
        }
    }

    /**
     * Deletes every poll row for the helper's table. No notification is sent.
     */
    void resetPolls(@NonNull DataObject objHelper) {
        final String tableName = dynamicTable(objHelper, TableType.POLL);
        final String query = "DELETE FROM " + tableName + " WHERE 1";
        execute(query);
    }
}

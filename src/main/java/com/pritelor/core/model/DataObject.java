package com.pritelor.core.model;

import android.app.Fragment;
import android.graphics.Point;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.auth.Auth;
import com.pritelor.core.util.DateUtil;
import com.pritelor.core.util.FileUtil;
import com.pritelor.core.util.HttpCache;
import com.pritelor.core.util.JsonUtil;
import com.pritelor.core.util.Log;
import com.pritelor.core.util.SqliteDB;
import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.services.LocationService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base data class for all object in the database
 * 
 */
public class DataObject {

    public static final int DETAIL_HEADER_LAYOUT_CENTERED = 7;
    public static final int DETAIL_HEADER_LAYOUT_DATA_SET = 3;
    public static final int DETAIL_HEADER_LAYOUT_DATA_SET_FULL = 5;
    public static final int DETAIL_HEADER_LAYOUT_DEFAULT = 0;
    public static final int DETAIL_HEADER_LAYOUT_EDIT_PROFILE = 6;
    public static final int DETAIL_HEADER_LAYOUT_TITLE_NO_IMAGE = 4;
    public static final int DETAIL_HEADER_LAYOUT_WIDE = 1;
    public static final int DETAIL_HEADER_LAYOUT_WIDE_XL = 2;

    public static final int MATCHMAKER_MATCH = 3;
    public static final int MATCHMAKER_NO = 2;
    public static final int MATCHMAKER_NOT_SET = 0;
    public static final int MATCHMAKER_YES = 1;

    public static final int SESSION_LIVE_STATUS_ACTIVE = 1;
    public static final int SESSION_LIVE_STATUS_HIDDEN = -1;
    public static final int SESSION_LIVE_STATUS_INACTIVE = 0;

    public static final String TYPE_ACTION = "act";
    public static final String TYPE_ACTION_PLAYER = "actp";
    public static final String TYPE_ACTION_RANK = "actr";
    public static final String TYPE_ACTION_SECTION = "acts";
    public static final String TYPE_ACTION_TYPE = "actt";
    public static final String TYPE_AD = "ad";
    public static final String TYPE_AGENDA_ITEM = "ai";
    public static final String TYPE_ATTENDEE = "a";
    public static final String TYPE_ATTENDEE_CATEGORY = "ac";
    public static final String TYPE_ATTENDEE_TOP_FILTER = "atf";
    public static final String TYPE_BEACON = "b";
    public static final String TYPE_DATA_SET = "ds";
    public static final String TYPE_DATA_SET_CATEGORY = "dsc";
    public static final String TYPE_EVENT = "e";
    public static final String TYPE_EVENT_CATEGORY = "ec";
    public static final String TYPE_FEEDBACK_QUESTION = "fq";
    public static final String TYPE_FEEDBACK_SET = "fs";
    public static final String TYPE_FRIEND = "f";
    public static final String TYPE_HTML = "html";
    public static final String TYPE_INDEX = "et";
    public static final String TYPE_INDEX_CATEGORY = "etc";
    public static final String TYPE_INTERACTIVE_NOTIF_ACTION = "ina";
    public static final String TYPE_INTRO = "intro";
    public static final String TYPE_LEAD = "l";
    public static final String TYPE_MAP_REGION = "mr";
    public static final String TYPE_MATCH = "mat";
    public static final String TYPE_MESSAGE = "msg";
    public static final String TYPE_NAVIGATION = "n";
    public static final String TYPE_NAVIGATION_SECTION = "ns";
    public static final String TYPE_QUIZ = "q";
    public static final String TYPE_REMOTE_ANNOTATION = "ra";
    public static final String TYPE_SCREEN = "scr";
    public static final String TYPE_SPONSOR = "s";
    public static final String TYPE_TAG = "t";
    public static final String TYPE_TOP_FILTER = "tf";
    public static final String TYPE_VENUE = "v";
    public static final String TYPE_VENUE_CATEGORY = "vc";
    
    protected String mUid = null;
    protected boolean mHydrated = false;
    protected boolean mValid = false;
    protected WeakReference<Store> mStore = null;
    protected Integer mKMLParsers = null;
    protected Integer mHeaderLayout = null;
    protected boolean mDeleted = false;

    /**
     * The default constructor for DataObject classes.
     *
     * @param uid the Serial uid for the object; helper objects use {@link DataObject#HELPER_UID}, see
     * {@link DataObject#helper(Class)}, {@link DataObject#helperForType(String)} and
     * {@link DataObject#helperForTypeOrPath(String, String)}
     * @param store the store that owns this object, or null
     *
     * @see com.pritelor.core.model.DataObject#helper(Class)
     * @see com.pritelor.core.model.DataObject#helperForType(String)
     * @see com.pritelor.core.model.DataObject#helperForTypeOrPath(String, String)
     */
    protected DataObject(@Nullable  String uid, @Nullable  Store store) {
        mUid = uid;
        mStore = store == null ? null : new WeakReference<>(store);
    }

    private static HashMap<String, Class<?>> sHelperClassMap = null;

    /**
     * Get a helper object for the typeCode provided.  This does not check if the type actually exists.
     *
     * Note, this should generally never be saved.  See listers and findByOriginalSerial for getting real
     * objects.
     *
     * @param typeCode a type such as 'e'
     * @return Data Object object for the type provided, or if not found a generic DataObject object.
     */
    public static DataObject helperForType(  @Nullable String typeCode) {
        return helperForTypeOrPath(typeCode, null);
    }

    @Nullable
    public static DataObject helperForTypeOrPath(@Nullable String typeCode, @Nullable String path) {
        // The map is built once on first use and published only after it is fully filled. Two
        // threads may each build it, which is harmless because both build the same contents.
        if (sHelperClassMap == null) {
            final HashMap<String, Class<?>> classMap = new HashMap<String, Class<?>>();
            classMap.put(DataObject.TYPE_ATTENDEE, Attendee.class);
            classMap.put("/attendee", Attendee.class);
            classMap.put(DataObject.TYPE_DATA_SET, DataSet.class);
            classMap.put("/data_set", DataSet.class);
            classMap.put(DataObject.TYPE_EVENT, com.pritelor.core.model.Schedule.class);
            classMap.put("/event", com.pritelor.core.model.Schedule.class);
            classMap.put(DataObject.TYPE_EVENT_CATEGORY, ScheduleCategory.class);
            classMap.put("/event_category", ScheduleCategory.class);
            classMap.put(DataObject.TYPE_INDEX, com.pritelor.core.model.Index.class);
            // Navigation has a type code but no path entry, and Tag likewise, so those two resolve
            // only by code.
            classMap.put(DataObject.TYPE_NAVIGATION, NavigationItem.class);
            classMap.put("/index", com.pritelor.core.model.Index.class);
            classMap.put(DataObject.TYPE_TAG, com.pritelor.core.model.Tag.class);
            classMap.put(DataObject.TYPE_VENUE, com.pritelor.core.model.Venue.class);
            classMap.put("/venue", com.pritelor.core.model.Venue.class);
            sHelperClassMap = classMap;
        }

        Class<?> classType = null;
        if (typeCode != null)
            classType = sHelperClassMap.get(typeCode);
        // The type code wins; the path is only consulted when the code is null or unregistered. A
        // type and path that map to different classes therefore resolve to the type's class.
        if (classType == null && path != null)
            classType = sHelperClassMap.get(path);

        // An unknown type and path pass a null class, which helper logs and answers with a generic
        // DataObject, so this never actually returns null despite the annotation.
        return helper(classType);
    }

    /** The uid for a helper object, needs to be set to something, but nulls are bad so it is a constant. */
    public static final String HELPER_UID = "__helper__";

    /** The UID for an all object - for showing a list of all items of some type */
    public static final String ALL_UID = "__all__";

    /**
     * Get a helper object, for when you don't have a real object to work with.
     * NOTE: you might want to use "lister" if all you want to do is list rows in a data source.
     * 
     * For example, call DataObject.lister(Attendee.class) to get the lister for attendees.
     * 
     * @param className The class for which to return a helper
     * @return A helper object, or a generic DataObject helper if the class could not be instantiated
     */
    @NonNull
    public static DataObject helper(@Nullable Class<?> className) {
        DataObject result = null;
        
        if (className == null) {
            Log.wtf(DataObject.class, Log.currentMethodName()+": tried to get helper for NULL class, please register class in DataObject.helperForTypeOrPath");
        } else {
            try {
                // NOTE: this only works for models that have a constructor with a single argument of type String that is the uid.
                Constructor<?> ctor = className.getDeclaredConstructor(String.class);
                result = (DataObject) ctor.newInstance(HELPER_UID);
            } catch (Exception e) {
                Log.wtf(className.getSimpleName(), Log.currentMethodName(), e);
            }
        }
        
        // Any failure, whether a missing constructor or an exception in the constructor, ends
        // here, so callers always get a non-null helper but may get a generic one without subclass
        // behavior.
        if (result == null) { 
            result = new DataObject(HELPER_UID, null);
        }
        
        return result;
    }
    
    private static HashMap<String, DataObjectLister> sListerMap = new HashMap<String, DataObjectLister>();
    
    /**
     * Get a lister for helper object.
     * 
     * The lister is looked up in the cache first, then from the product instance, and finally by
     * reflection as the helper's class name followed by "Lister".
     * 
     * @param helper The helper object
     * @return A lister object, if it exists, null otherwise
     */
    @Nullable
    public static DataObjectLister lister(@Nullable DataObject helper) {
        // Listers are cached by type name, so every helper of one type shares the first lister
        // found for it. A helper whose getDbTypeName is null shares the entry under the null key
        // with every other such helper.
        DataObjectLister lister = (helper == null) ? null : sListerMap.get(helper.getDbTypeName());
        if (lister == null && helper != null) {
            // next check the product instance
            lister = Product.getInstance().listerForHelper(helper);
            
            // The product instance is asked before reflection, so a product-specific lister
            // overrides the class-named one.
            if (lister == null) {
                // let's go to reflection
                String classname = helper.getClass().getName()+"Lister";
                try {
                    Class<?> listerClass = Class.forName(classname);
                    Constructor<?> ctor = listerClass.getDeclaredConstructor(DataObject.class); // lister constructor that takes the helper
                    ctor.setAccessible(true);
                    lister = (DataObjectLister) ctor.newInstance(helper); 
                } catch (Exception e) {
                    Log.e(classname, Log.currentMethodName(), e);
                }
            }
            // Failed lookups are not cached, so a type with no lister repeats the product lookup
            // and the reflection attempt on every call.
            if (lister != null)
                sListerMap.put(helper.getDbTypeName(), lister);
            
        }
        return lister;
    }
    
    /**
     * Get the lister for the class
     */
    @Nullable
    public static DataObjectLister lister(@Nullable Class<?> dataObjectClass) {
        return lister(helper(dataObjectClass));
    }

    /**
     * Get the lister for the current class
     */
    @Nullable
    public DataObjectLister lister() {
        return lister(helper(getClass()));
    }
    
    /**
     * Is this short-lived temporary object or a real one. "Real" means the object could
     * be stored and saved.
     * 
     * @return True if the DataObject has a uid that is neither the helper nor the all uid
     */
    public final boolean isReal() {
        // Helpers and "all" objects are excluded, as are null and empty uids, so only objects
        // backed by a row count as real.
        return mUid != null && mUid.length() > 0 && !HELPER_UID.equals(mUid) && !ALL_UID.equals(mUid);
    }
    
    /**
     * Create an object with a specific UID.
     * @param uid The object's uid
     */
    @NonNull
    public DataObject createWithUid(  @Nullable String uid) {
        return new DataObject(uid, null);
    }

    public DataObject createWithUid(  @Nullable String uid, @Nullable Store store, @Nullable String type) {
        if (type == null || store == null) {
            return createWithUid(uid);
        } else {
            // Locking on the type string serializes the check-then-insert on the store cache, so
            // two threads cannot both miss and then cache separate objects for one uid. This only
            // holds when callers pass the same String instance for a type, as the shared TYPE_
            // constants do.
            synchronized(type) {
                DataObject result = store.getCachedObject(uid, type);
                if (result == null) {
                    result = createWithUid(uid);
                    if (uid != null) {
                        // A cached object comes back for every later request with this uid and
                        // type, so callers share one instance and see each other's changes.
                        store.setCachedObject(result); // DataObjects with a null UID cannot be part of a cache
                    } else {
                        // An uncached object with a null uid is marked hydrated so isValid skips
                        // hydrate; with a null uid isValid still returns false.
                        result.mHydrated = true;
                    }
                }

                return result;
            }
        }
    }

    @Nullable
    public String getGuid() {
        String type = getDbTableName();
        // Guid prefixes the uid with the table name, so equal uids from different tables stay
        // distinct; e.g. table "events" and uid "42" give "events:::42". Null whenever either part
        // is null, which makes the base class, whose table name is null, always return null.
        return (mUid == null || type == null) ? null : type+":::"+mUid;
    }
    
    @Nullable
    public Store getStore() {
        return (mStore == null) ? null : mStore.get();
    }
    
    // ----------------- GETTER Methods for the object -----------------
        
    @Nullable
    public String getUid() {
        return mUid;
    }
    
    @Nullable
    public String getOriginalSerial() {
        return null;
    }
    
    @Nullable
    public String getDbTableName() {
        return null;
    }
    
    /**
     * Get the type for this helper
     * 
     * @return A constant string that dentotes the type or model
     */
    @Nullable
    public String getDbTypeName() {
        return null;
    }
    
    // ----------------- OPERATIONS for the object -----------------
        
    @Override
    public String toString() {
        // NOTE: we only use lazy initialization with hydrate, so we can't call it here
        String result = getClass().getSimpleName()+": "+mUid;
        // The serial and name are added only after hydration, because calling hydrate here would
        // trigger loading from inside toString.
        if (mHydrated)
            result += "("+getOriginalSerial()+")"+getName();
        
        return result;
    }

    /**
     * Find a object by uid (serial).
     *
     * @param uid The serial/uid
     * @return A new object for the uid if it exists, null otherwise
     */
    @Nullable
    public final DataObject findByUid(@Nullable String uid) {
        // The object is created without a store, so store-backed getters such as favorites and
        // notes return defaults on the result.
        return existsInDb(uid) ? createWithUid(uid) : null;
    }
    
    /**
     * Check if an item with the specified uid exists.
     * 
     * @param uid
     * @return If there is an object with the given uid present 
     */
    public boolean existsInDb(@Nullable String uid) {
        return false;
    }

    /**
     * Retrieve the items with the specified uids, in the order of the uids; uids without an item are skipped.
     * 
     * @param uids The serial/uid strings
     * @return a list of the DataObjects found
     */
    @NonNull
    public DataObject[] findObjectsForUids(@NonNull String[] uids) {
        int numUids = uids.length;
        ArrayList<DataObject> objects = new ArrayList<DataObject>(numUids);
        for (int i = 0; i < numUids; i++) {
            DataObject object = this.findByUid(uids[i]);
            if (object != null)
                objects.add(object);
        }

        return objects.toArray(new DataObject[objects.size()]);
    }

    /**
     * Find the uid by the original serial of the object
     * 
     * @param originalSerial see if there is an object that matches this serial
     * @return The uid of the matching object, or null
     */
    @Nullable
    protected String getUidForOriginalSerial(@Nullable String originalSerial) {
        return null;
    }
    
    /**
     * Find the object by the original serial of the object
     *
     * @param originalSerial The original serial that was provided by the object's native source - i.e., the
     * server as provided in the exported json.
     * @return The object if it was found, null otherwise
     */
    @Nullable
    public DataObject findByOriginalSerial(@Nullable String originalSerial) {
        String uid = getUidForOriginalSerial(originalSerial);
        // An empty uid is treated the same as no match.
        return (uid == null || uid.length() == 0) ? null : createWithUid(uid);
    }
    
    // ----------------- GETTER Methods for the object -----------------
    
    public boolean isValid() {
        if (!mHydrated) hydrate();
        // hydrate runs on the first call only. Helpers and empty uids are invalid even after
        // hydration succeeds.
        return (mValid && !HELPER_UID.equals(mUid) && mUid != null && mUid.length() > 0);
    }
    
    /**
     * Fill in the object with the correct fields
     */
    protected void hydrate() {
        // Subclasses that load from the database override this; the base version marks every
        // object valid with no lookup.
        mHydrated = true;
        mValid = true;
    }
    
    // ----------------- OPERATIONS for the object -----------------    
    
    protected void doResetTable() {
    }

    /**
     * Reset the table, the favorites, feedback, notes, ratings and permissions for this type
     */
    public void resetTable() {
        // The table is reset first, then the per-user data for the type. Feedback, ratings and
        // permissions are no-ops in this base class.
        doResetTable();
        resetFavorites();
        resetFeedback();
        resetUserNotes();
        resetUserRatings();
        resetPermissionsAndAccess();
    }

    /**
     * Save data info into the local db from this object - do not use this for most objects, use the accessors for
     * setting the values or checking values.
     */
    public void save() {
    }
    
    /**
     * Delete the object in a generic way - mark the item for deletion, call save,
     * remove it from favorites and then notify listeners
     */
    public final void delete() {
        // The deleted flag and save run together under this object's lock, so a concurrent save
        // cannot slip in between them. Listeners are notified outside the lock so their callbacks
        // cannot deadlock against it.
        synchronized(this) {
            mDeleted = true;
            save();

            // get rid of the favorites for this
            Store store = (mStore == null) ? null : mStore.get();
            if (store != null)
                store.deleteFromFavorites(this);
        }
        // Listeners are notified even when there is no store or nothing was removed from
        // favorites.
        notifyChanged();
    }

    // ----------------- OPERATIONS that override method in Object  -----------------

    @Override
    public boolean equals(Object object) {
        if (object != null) {
            if (this == object)
                return true;
            // Classes must match exactly, so a subclass instance is never equal to a parent-class
            // instance with the same guid.
            if (object.getClass() == this.getClass()) {
                // check the guid, stores might be different
                String guid = this.getGuid();
                // With a null guid, two distinct instances are never equal even when their uids
                // match; only identity counts. This agrees with hashCode returning 0 for a null
                // guid.
                if (guid != null)
                    return guid.equals(((DataObject) object).getGuid());
            }
        } 
        
        return false;
    }

    @Override
    public int hashCode() {
        String guid = this.getGuid();
        return (guid == null) ? 0 : guid.hashCode();
    }
    
    // ----------------- Utility methods -----------------

    /**
     * The regex used to capture the original serial from a scanned code
     */
    public String originalSerialScannerCaptureRegex() {
        return KV.CONFIG_scanner_capture_regex();
    }

    // ----------------- Permissions operations

    /** The list of permissions that this user has on this object, 
     *  or null if the permissions should be considered default.  */
    @Nullable
    public String getUserPermissions() {
        Store s = (mStore == null) ? null : mStore.get();
        return s == null ? null : s.getUserPermissions(this);
    }
    
    public void setUserPermissions(String permissions) {
        Store s = (mStore == null) ? null : mStore.get();
        if (s != null)
            s.setUserPermissions(this, permissions);
    }
    
    public boolean doTypeHasAccessRestriction() {
        return false;
    }
    
    public boolean getTypeHasAccessRestriction() {
        return Model.sharedInstance().getTypeHasAccessRestriction(this);
    }
    
    /**
     *  @return The access scope, null means no scope.
     */
    @Nullable
    public String[] getAccessScope() {
        return null;
    }
    
    /**
     * @return The access restriction as a JSON string, or null
     */
    @Nullable
    public String getAccessRestriction() {
        return null;
    }

    @Nullable
    public JSONObject getAccessRestrictionsJso() {
        String accessRestriction = getAccessRestriction();
        if (accessRestriction != null) {
            try {
                // Malformed JSON is logged and null is returned, so callers cannot tell bad input
                // from no restriction.
                return new JSONObject(accessRestriction);
            } catch (Exception e) {
                Log.e(this, Log.currentMethodName(), e);
            }
        }
        return null;
    }
    
    /**
     * @return The effect of the access restriction, or null
     */
    @Nullable
    public String getAccessEffect() {
        return null;
    }
    
    /**
     * @return The access flags: bit 1 means disabled, bit 2 means hidden
     */
    public int getAccess() {
        // Types without an access restriction always report 0, so nothing is disabled or hidden,
        // whatever the store holds.
        if (getTypeHasAccessRestriction()) {
            Store s = (mStore == null) ? null : mStore.get();
            return s == null ? 0 : s.getAccess(this);
        } else {
            return 0;
        }
    }
    
    public boolean getAccessDisabled() {
        // Bit value 1 means disabled; e.g. access 3 is both disabled and hidden.
        return (getAccess() & Auth.ACCESS_DISABLED) != 0;
    }
    
    public boolean getAccessHidden() {
        // Bit value 2 means hidden.
        return (getAccess() & Auth.ACCESS_HIDDEN) != 0;
    }

    public void resetPermissionsAndAccess() {
    }

    // ----------------- REGISTRATION/EVENTS/FAVORITES/REMINDERS/CALENDAR -----------------
        
    /** 
     * If specified, the object's custom copy with regard to being registered 
     */
    @Nullable
    public String getRegistrationRequirement() {
        return null;
    }
    
    /**
     * Does this object require registration?
     */
    public boolean getRegistrationRequired() {
        Store s = (mStore == null) ? null : mStore.get();
        return s != null && s.getRegistrationRequired(this);
    }
    
    /**
     * The number of remaining registration spots
     * 
     * @return The number of remaining registration spots
     */
    @Nullable
    public Integer getRegistrationSpots() {
        Store s = (mStore == null) ? null : mStore.get();
        return s == null ? null : s.getRegistrationSpots(this);
    }
    
    /**
     * Set the number of remaining registration spots 
     * 
     * @param spots The spots remaining
     */
    public void setRegistrationSpots(@Nullable Integer spots) {
        Store s = (mStore == null) ? null : mStore.get();
        if (s != null)
            s.setRegistrationSpots(this, spots);
    }

    // ----------------- NAME/SUBTITLE/DISPLAY -----------------
        
    /** Convenience method to get a display name for the specific instance of this 
     * @return A name for the class instance, like "John Doe"
     */
    @Nullable
    public String getName() { return null; }

    @Nullable
    public String getNameFirst() { return null; }

    @Nullable
    public String getNameLast() { return null; }

    @Nullable
    public String getNameLastOrName() {
        String result = getNameLast();
        if (result == null || result.length() == 0) {
            result = getName();
        }
        return result;
    }

    /** Convenience method to get a name for the class instance 
     * @return A name for the class instance, like "Smith, John"
     */
    @Nullable
    public String getNameIndex() { return null; }
    
    /** A subtitle for a single instance of this helper (list item)
     * @return A subtitle for the class instance which identifies it among others, like "US Population, NYC, 1999"
     */
    @Nullable
    public String getSubtitle() { return null; }
    
    /**
     * What DB column can this be sorted by
     * @return A portion of the select clause to use for sorting (without the ORDER BY), like Name, Subtitle ASC, OriginalSerial
     */
    @Nullable
    public String getSortOrder() {
        return null;
    }
    
    @Nullable
    public String getDesc() {
        return null;
    }
    
    @Nullable
    public String getDescHtml() {
        return getDesc();
    }
    
    @Nullable
    public String getCellTitle() { return getName(); }
    
    @Nullable
    public String getCellSubtitle() { return getSubtitle(); }
    
    @Nullable
    public String getEditableValue() {
        return getCellTitle();
    }
        
    /**
     * Should the favorite be displayed in the cell
     * @return If the favorite should be shown in the cell
     */
    public boolean getCellShowFavorite() { return false; }
    
    public boolean getCellShowImage() {
        return true;
    }
    
    /**
     * If we should be displaying an image on the left as a set width and height
     * @return if you are showing an image on the left right now
     */
    public boolean getCellShowLeftImage() {
        return false;
    }

    /**
     * If we should be displaying an image on the right as a set width and height
     * @return if you are showing an image on the top right now
     */
    public boolean getCellShowTopRightImage() {
        return false;
    }
    
    /**
     * The numbers of lines to display
     * @return The number of lines that you should show the title if the displayStyle is not set
     */
    public int getCellTitleLines() {
        return 1;
    }
    
    /**
     * The numbers of lines to display
     * @return The number of lines that you should show the subtitle if the displayStyle is not set
     */
    public int getCellSubtitleLines() {
        return 1;
    }

    /**
     * The display style order or 
     * comma separated list of cell renderers
     */
    @Nullable
    public String getDisplayStyle() {
        return null;
    }
    
    @Nullable
    public String getLeftImageUrl() {
        return null;
    }

    @Nullable
    public String getTopRightImageUrl() {
        return null;
    }

    @Nullable
    public String getTopRightImageBigUrl() {
        return null;
    }

    /**
     * Get the header title for the object - by default this is just the name,
     * but you can override this and return something longer.
     * 
     * @return The title to use for the header view
     */
    @Nullable
    public String getHeaderTitle() {
        return getName();
    }

    /**
     * Get the header subtitle for the object - by default this is just the subtitle,
     * but you can override this and return something different.
     *
     * @return The subtitle to use for the header view
     */
    @Nullable
    public String getHeaderSubtitle() {
        return getSubtitle();
    }

    /**
     * The parent object to show with the header, if any
     *
     * @return The parent object, or null
     */
    @Nullable
    public DataObject getHeaderParentObj() {
        return null;
    }

    public boolean getHeaderShowParentObj() {
        return false;
    }

    @Nullable
    public String getBadgeText() {
        return null;
    }

    @Nullable
    public String getQrText() {
        return null;
    }

    @Nullable
    public String getTilesBgUrl() {
        return null;
    }

    // ----------------- TIMES -----------------
    
    /**
     * @return the start time for this event, null otherwise
     */
    @Nullable
    public Date getTimeStart() {
        return null;
    }
    
    /**
     * @return the stop time for this event, null otherwise
     */
    @Nullable
    public Date getTimeStop() {
        return null;
    }

    @Nullable
    public Date getTimeStopDefaulted() {
        Date timeStop = getTimeStop();

        // if there is no set stop time, calculate 1 hour later
        if (timeStop == null) {
            // Without a stop time, the stop defaults to one hour after the start; e.g. a 14:30
            // start gives 15:30. With neither time set, the result is null.
            Date timeStart = getTimeStart();
            if (timeStart != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(timeStart);
                cal.add(Calendar.HOUR, 1);
                timeStop = cal.getTime();
            }
        }
        return timeStop;
    }

    /**
     * If this item has a CUSTOM start/stop time set, this is what you want to
     * display, to get the start/stop time use getTimeStart/getTimeStop.
     *
     * @return The custom time display text, or null
     */
    @Nullable
    public String getTimeDisplay() {
        return null;
    }
    
    /**
     * If the stop time should be ignored when displaying the time
     * @return True to display only the start time
     */
    public boolean getIgnoreTimeStop() {
        return false;
    }

    /**
     * The custom time display if set, otherwise the start date and time (with the stop time when configured)
     */
    @NonNull
    public String getStartTimeAndDateDisplay() {
        String timeDisplay = getTimeDisplay();
        if (timeDisplay == null || timeDisplay.length() <= 0) {
            // The range form is used only when the config enables it and this item does not ignore
            // its stop time. An empty custom display counts as unset.
            if (KV.CONFIG_start_stop_time_display() && !getIgnoreTimeStop()) {
                timeDisplay = DateUtil.uiMonthDayRange(getTimeStart(), getTimeStop(), true);
            } else {
                timeDisplay = DateUtil.uiMonthDayTime(getTimeStart(), true);
            }
        }
        return timeDisplay;
    }

    @NonNull
    public String getStartDateDisplay() {
        return DateUtil.uiMonthDay(getTimeStart());
    }

    /**
     * The custom time display if set, otherwise the start time (with the stop time when configured)
     */
    @NonNull
    public String getStartTimeDisplay() {
        String timeDisplay = getTimeDisplay();
        if (timeDisplay == null || timeDisplay.length() <= 0) {
            // Unlike the date-and-time variant, this ignores getIgnoreTimeStop.
            if (KV.CONFIG_start_stop_time_display()) {
                timeDisplay = DateUtil.uiTimeRange(getTimeStart(), getTimeStop(), true);
            } else {
                timeDisplay = DateUtil.uiTime(getTimeStart(), true);
            }
        }
        return timeDisplay;
    }

    @Nullable
    public DataObject getFirstByTimeStart() {
        return null;
    }

    @Nullable
    public DataObject getLastByTimeStart() {
        return null;
    }
    
    /**
     * Check if the time range of this object conflicts with the time range of another item
     * @param item The item to check for conflicts against
     * @return If the item has a conflict
     */
    public boolean doesTimeConflict(DataObject item) {
        Date thisTimeStart = getTimeStart();
        Date thisTimeStop = getTimeStop();
        // A null item is passed on as null times, and the conflict check decides what null ranges
        // mean.
        Date thatTimeStart = item == null ? null : item.getTimeStart();
        Date thatTimeStop = item == null ? null : item.getTimeStop();
        
        return DateUtil.timeRangesConflict(thisTimeStart, thisTimeStop, thatTimeStart, thatTimeStop);
    }
    
    /**
     * If this item is TBA, meaning it does not have a start time
     * @return if the item is TBA
     */
    public boolean isTBA() {
        return false;
    }
            
    // ----------------- TICKETS and PRICES -----------------

    @Nullable
    public String getTicketsUrl() {
        return null;
    }

    public boolean hasTickets() {
        String ticketsUrl = getTicketsUrl();
        return StringUtil.isValidUrl(ticketsUrl);
    }

    /**
     * If this event is free
     * @return if the event is free
     */
    public boolean isFree() {
        return false;
    }
    
    /**
     * The price of the tickets. Might be null if the event is free.
     * 
     * @return price or null
     */
    @Nullable
    public String getPrice()  {
        return null;
    }
    
    /**
     * Get the events associated with this item that have tickets.
     * 
     * @return The events with tickets, or null
     */
    @Nullable
    public DataObject[] getEventsWithTickets() {
        return null;
    }

    /**
     * Does this item support eventbrite tickets
     *
     * @return True if eventbrite tickets are supported
     */
    public boolean getSupportsEventBrite() {
        return false;
    }

    /**
     * The eventbrite id for this item
     */
    @Nullable
    public String getEventBriteId() {
        return null;
    }

    /**
     * The number of tickets available
     *
     * @return 0 by default
     */
    public int getTicketsAvailable() {
        return 0;
    }

    // ----------------- LINK/TAGS/MISC -----------------

    
    @Nullable
    public String getLinkUrl() {
        return null;
    }

    /**
     * Get the website link
     * @return The best website link
     */
    @Nullable
    public String getWebsiteLink() {
        return null;
    }

    /**
     * @return a link to twitter
     */
    @Nullable
    public String getTwitterLink() {
        return null;
    }

    /**
     * @return a link to facebook
     */
    @Nullable
    public String getFacebookLink() {
        return null;
    }

    /**
     * For what hashtag - i.e., "#my_hashtag", "my_hashtag" is a value
     * @return The hashtag for this item
     */
    @Nullable
    public String getHashtag() {
        return null;
    }

    @Nullable
    public String getPhone()  { return null; }

    /**
     * Get the a general email
     * @return An email address to send question
     */
    @Nullable
    public String getEmail() {
        return null;
    }

    /**
     * An email address for contact requests, if this item has one
     * @return The contact request email, or null
     */
    @Nullable
    public String getContactRequestEmail() {
        return null;
    }
        
    @Nullable
    public String getLinkedInLink() {
        return null;
    }
    
    @Nullable
    public String getFlickrLink() {
        return null;
    }

    @Nullable
    public String getAdditionalWebsiteLink() {
        return null;
    }
    
    @Nullable
    public String getRateLink() {
        return null;
    }
    
    @Nullable
    public String getMusicLink() {
        return null;
    }
    
    @Nullable
    public String getVideoLink() {
        return null;
    }

    // ---------- data extensions that are SQL/Tabular

    @Nullable
    public SqliteDB getDataExtensionsDb() {
        Log.e(this, Log.currentMethodName()+" not supported");
        return null;
    }

    @Nullable
    public String getDataExtensionsTableName() {
        Log.e(this, Log.currentMethodName()+" not supported");
        return null;
    }

    /**
     * The type used to look up the details display options
     *
     * @return
     */
    @Nullable
    public String getDetailsDisplayType() {
        Log.e(this, Log.currentMethodName()+" not supported");
        return null;
    }

    @Nullable
    public JSONObject getDetailsDisplayOptions(@NonNull String keyForStyle) {
        JSONObject result = null;
        String detailsDisplayType = getDetailsDisplayType();
        String style = null;
        if (detailsDisplayType == null) {
            // With no display type, rows whose type is NULL or an empty string both match.
            style = "(type IS NULL OR type = '')";
        } else {
            // The display type is placed into the SQL text rather than bound as a parameter, so a
            // quote inside it changes the query.
            style = "type = '"+detailsDisplayType+"'";
        }
        String query = "SELECT options FROM details_display WHERE data_extension_key = ? AND "+style;

        SqliteDB db = Model.sharedInstance().getScheduleDb();
        String options = db == null ? null : db.getString(query, keyForStyle);
        if (options != null) {
            try {
                result = new JSONObject(options);
            } catch (Exception e) {
                Log.e(this, Log.currentMethodName(), e);
            }
        }

        return result;
    }

    @Nullable
    public String getDetailsDisplayTitleForStyle(@NonNull String style) {
        return null;
    }

    /** The data extension value (or link) for the key, null if missing or empty */
    @Nullable
    public String getDataExtensionForKey(@NonNull String key) {
        String tableName = getDataExtensionsTableName();
        SqliteDB db = getDataExtensionsDb();
        // The value is preferred and the link is the fallback. An empty result is turned into null
        // so callers need only one check.
        String result = (tableName == null || db == null) ? null : db.getString("SELECT IFNULL(value, link) FROM data_extensions WHERE table_name = ? AND key = ? AND serial_ref = ?", tableName, key, mUid);
        return (result == null || result.length() == 0) ? null : result;
    }

    @Nullable
    public String[] getDataExtensionsForKey(@NonNull String key) {
        String tableName = getDataExtensionsTableName();
        SqliteDB db = getDataExtensionsDb();
        return (tableName == null || db == null) ? null : db.getStrings("SELECT IFNULL(value, link) FROM data_extensions WHERE table_name = ? AND key = ? AND serial_ref = ?", tableName, key, mUid);
    }

    public void setDataExtensionValue(String key, String value) {
        String tableName = getDataExtensionsTableName();
        SqliteDB db = getDataExtensionsDb();
        if (tableName == null || db == null) {
            return;
        }
        if (db.getInt("SELECT COUNT(*) FROM data_extensions WHERE table_name = ? AND key = ? AND serial_ref = ?", tableName, key, mUid) > 0) {
            db.execute("UPDATE data_extensions SET value = ? WHERE table_name = ? AND key = ? AND serial_ref = ?", value, tableName, key, mUid);
        } else {
            db.execute("INSERT INTO data_extensions (table_name, serial_ref, key, value) VALUES (?, ?, ?, ?)", tableName, mUid, key, value);
        }
    }

    @Nullable
    public String getDataExtensionForTitle(@NonNull String title) {
        String tableName = getDataExtensionsTableName();
        SqliteDB db = getDataExtensionsDb();
        // The title is matched as a substring; e.g. "Room" matches "Meeting Room B". The % and _
        // characters inside the title act as wildcards.
        String result = (tableName == null || db == null) ? null : db.getString("SELECT IFNULL(value, link) FROM data_extensions WHERE table_name = ? AND title LIKE ? AND serial_ref = ?", tableName, "%"+title+"%", mUid);
        return (result == null || result.length() == 0) ? null : result;
    }

    /**
     * @param key
     * @param value
     * @return Returns true if there was actually a change made to the data extension.
     */
    public boolean updateDataExtensionValue(@NonNull String key, @Nullable String value) {
        String valStr = getDataExtensionForKey(key);
        // A change is reported only if at least one side is non-empty and the two differ.
        // Null-to-empty and empty-to-null count as no change, while a value that existed only as a
        // link compares as that link.
        if (((valStr != null && valStr.length() > 0) || (value != null && value.length() > 0)) &&
                (valStr == null || !valStr.equals(value))) {
            setDataExtensionValue(key, value);
            return true;
        }
        return false;
    }

    @Nullable
    public HashMap<String, String> getDataExtensions() {
        String tableName = getDataExtensionsTableName();
        SqliteDB db = getDataExtensionsDb();
        // Raw values only, with no link fallback; duplicate keys keep whichever row the map
        // retains.
        return (tableName == null || db == null) ? null : db.getStringMap("SELECT `key`, value FROM data_extensions WHERE table_name = ? AND serial_ref = ?", tableName, mUid);
    }

    @Nullable
    public HashMap<String, String> getDataExtensionIndexOnKey(@NonNull String key) {
        String tableName = getDataExtensionsTableName();
        SqliteDB db = getDataExtensionsDb();
        // Keyed by serial_ref across all objects of this table, giving one value per object for
        // the key.
        return (tableName == null || db == null) ? null : db.getStringMap("SELECT serial_ref, value FROM data_extensions WHERE table_name = ? AND key = ?", tableName, key);
    }

    // ---------- data extensions that are JSON
    public boolean hasJsonDataExtensions() {
        return false;
    }

    private static HttpCache sJsonDataExtensionCache = null;
    public HttpCache jsonDataExtensionCache() {
        if (sJsonDataExtensionCache == null) {
            // One cache shared by every DataObject type, holding 32 entries, created lazily
            // without synchronization.
            sJsonDataExtensionCache = new HttpCache(Model.sharedInstance().getContext(), 32, "data_extensions_json");
            // Token is dropped from the cache key, so the same URL fetched with different tokens
            // hits one entry.
            sJsonDataExtensionCache.addNonCachedParam("token"); // do not use the token when caching
        }
        return sJsonDataExtensionCache;
    }

    @Nullable
    public String getJsonDataExtensionsUrl() {
        return null;
    }

    @Nullable
    public File getJsonDataExtensionsPath() {
        File result = null;

        String url = getJsonDataExtensionsUrl();
        if (StringUtil.isValidUrl(url)) {
            HttpCache cache = jsonDataExtensionCache();
            result = cache.dataPathForUrlString(url);
            // Only an existing cached file is returned; this never fetches, so null can mean not
            // downloaded yet.
            if (result != null && !result.exists()) {
                result = null;
            }
        }

        return result;
    }


    /**
     * Get the json data extensions for this item, if they exist in the local cache.
     *
     * @return
     */
    @Nullable
    public JSONObject getJsonDataExtensions() {
        JSONObject result = null;
        if (hasJsonDataExtensions()) {
            File localPath = getJsonDataExtensionsPath();
            if (localPath != null) {
                try {
                    byte[] data = FileUtil.read(localPath);
                    if (data != null) {
                        // File bytes are decoded as UTF-8; read or parse failures are logged and
                        // give null.
                        String str = new String(data, "UTF-8");
                        result = JsonUtil.jso(str);
                    }
                } catch (Exception e) {
                    Log.e(this, Log.currentMethodName(), e);
                }
            }
        }

        return result;
    }
    
    @Nullable
    public String getBackgroundColorUrl() {
        return null;
    }

    @Nullable
    public String getPictureUrl() {
        return null;
    }
    
    @Nullable
    public String getPictureBigUrl() {
        return null;
    }
    
    @Nullable
    public String getPictureBlurUrl() {
        return null;
    }
    
    @Nullable
    public String getPictureOverlayUrl() {
        return null;
    }
    
    @Nullable
    public String getPinPictureUrl() {
        return null;
    }
    
    @NonNull
    public Point getFrameSize() {
        return new Point(0,0);
    }
    
    /**
     * Get the venue serial
     * @return
     */
    @Nullable
    public String getVenueUid() {
        DataObject venue = getVenue();
        return (venue == null) ? null : venue.getUid();
    }
    
    // ----------------- LOCATION/ADDRESSES -----------------    
    
    /**
     * The venue this object is associated with, if any
     * 
     * @return the venue object, or null
     */
    @Nullable
    public DataObject getVenue() {
        return null;
    }

    /**
     * The floorplans for this object
     * @return The floorplan objects
     */
    @NonNull
    public DataObject[] getFloorplans() {
        return EMPTY_ARRAY;
    }

    /**
     * Get a location for the object
     * @return The location, or null
     */
    @Nullable
    public Location getLocation() {
        return null;
    }

    @Nullable
    public String getDistanceString() {
        return LocationService.distance(getLocation(), Model.currentLocation());
    }

    /**
     * The address as street, city, province and zip
     * @return If there is no address part, return null, otherwise the address
     */
    @Nullable
    public String getAddress() {
        StringBuilder sb = new StringBuilder();
        String value = getAddressStreet();
        if (value != null)
            sb.append(value);
        
        value = getAddressCity();
        if (value != null) {
            // Separators go in only between present parts; e.g. a city and zip alone give
            // "Montreal, H2X 1Y4". With no parts the result is null, not an empty string.
            if (sb.length() > 0) sb.append(", ");
            sb.append(value);
        }
        
        value = getAddressProvince();
        if (value != null) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(value);
        }
        
        value = getAddressZip();
        if (value != null) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(value);
        }
        
        return (sb.length() == 0) ? null : sb.toString();
    }
    
    /**
     * Short form of the address, to be used when getAddress() is too long (like in a legend)
     * @return The street address
     */
    @Nullable
    public String getAddressShort() {
        return getAddressStreet();
    }

    /** The same as getAddress, but includes country */
    @Nullable
    public String getAddressLong() {
        StringBuilder sb = new StringBuilder();
        String value = getAddressStreet();
        if (value != null)
            sb.append(value);

        value = getAddressCity();
        if (value != null) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(value);
        }

        value = getAddressProvince();
        if (value != null) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(value);
        }

        // Country goes between the province and the zip here.
        value = getAddressCountry();
        if (value != null) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(value);
        }

        value = getAddressZip();
        if (value != null) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(value);
        }

        return (sb.length() == 0) ? null : sb.toString();
    }

    /** The name of the venue */
    @Nullable
    public String getAddressName() {
        DataObject venue = getVenue();
        return (venue == null) ? null : venue.getName();
    }

    /**
     * The street address, taken from the venue
     * @return The street address of the venue, like #1234 8th St.
     */
    @Nullable
    public String getAddressStreet() {
        DataObject venue = getVenue();
        return (venue == null) ? null : venue.getAddressStreet();
    }
    
    /**
     * The specific location for the city
     * @return The city name
     */
    @Nullable
    public String getAddressCity() {
        DataObject venue = getVenue();
        return (venue == null) ? null : venue.getAddressCity();
    }
    
    /**
     * Get the specific location for the province/state
     * @return The province
     */
    @Nullable
    public String getAddressProvince() {
        DataObject venue = getVenue();
        return (venue == null) ? null : venue.getAddressProvince();
    }
    
    /**
     * The specific location for the country
     * @return The country 
     */
    @Nullable
    public String getAddressCountry() {
        DataObject venue = getVenue();
        return (venue == null) ? null : venue.getAddressCountry();
    }

    /**
     * Get the specific location for the ZIP, postal code
     * @return The postal code, like the ZIP code
     */
    @Nullable
    public String getAddressZip() {
        DataObject venue = getVenue();
        return (venue == null) ? null : venue.getAddressZip();
    }
    
    // ----------------- MAP -----------------
    
    @NonNull
    public DataObject[] getMapOverlays() {
        return EMPTY_ARRAY;
    }
    
    /**
     * Get the region associated with this data object
     * 
     * @return The region for this object, or null
     */
    @Nullable
    public DataObject getMapRegion() {
        return null;
    }

    /**
     * Should we show the DeepZoom map
     * @return True if we should show the DeepZoom
     */
    public boolean shouldShowDeepMap() {
        return false;
    }
    
    /**
     * Are there any kml urls associated with this object
     */
    @Nullable
    public String[] getKmlUrls() {
        return null;
    }
    
    // ----------------- GRAPH TRAVERSAL -----------------    

    /**
     * Get the attendee for this item
     * @return The attendee for this item, or null
     */
    @Nullable
    public DataObject getAttendee() {
        return Auth.sharedInstance().getAttendee(this);
    }

    /**
     * If this object is the current user
     */
    public boolean isMyself() {
        return Auth.sharedInstance().isMyself(this);
    }

    @Nullable
    public DataObject getRelatedType(String type) {
        DataObject result = null;
        if (TYPE_EVENT.equals(type)) {
            result = getEvent();
        } else if (TYPE_INDEX.equals(type)) {
            DataObject[] indices = getIndexItems();
            // Only the first index item is used.
            result = (indices.length == 0) ? null : indices[0];
        } else if (TYPE_VENUE.equals(type)) {
            result = getVenue();
        }
        return result;
    }
    
    /**
     * Get the master type (like a venue for a floor) -- if null
     */
    @Nullable
    public DataObject getMasterType() {
        return null;
    }
    
    public boolean shouldShowMasterType() {
        return false;
    }
    
    /**
     * Get the leaf parent object
     * @return 
     */
    @Nullable
    public DataObject getParentObj() {
        return null;
    }
    
    /**
     * Get ALL of the parent objects
     * 
     * @return The whole path
     */
    @NonNull
    public DataObject[] getParentObjs() {
        return EMPTY_ARRAY;
    }

    /**
     * Get the types of the parent objects
     *
     * @return
     */
    @NonNull
    public DataObject[] getParentRelationships() {
        return EMPTY_ARRAY;
    }

    /**
     * Get the other things like this are part of
     * 
     * @return The sibling object(s)
     */
    @NonNull
    public DataObject[] getSiblings() {
        return EMPTY_ARRAY;
    }
    
    /**
     * Get the children of this object
     * @return The child object(s)
     */
    @NonNull
    public DataObject[] getChildren() {
        return EMPTY_ARRAY;
    }
    
    public int getChildCount() {
        return getChildren().length;
    }

    public boolean supportsGrandchildren() {
        return true;
    }

    /**
     * Get specific relationships to the item
     *
     * @return The related object(s)
     */
    @NonNull
    public DataObject[] getRelated() {
        return EMPTY_ARRAY;
    }

    /**
     * Get participants if this is an event
     * @return
     */
    @NonNull
    public DataObject[] getParticipants() {
        return EMPTY_ARRAY;
    }

    @NonNull
    public HashMap<String, DataObject[]> getParticipantsByEntity() {
        return EMPTY_ARRAY_MAP;
    }

    /**
     * Does this object group its subtypes?
     * @return
     */
    @NonNull
    public HashMap<String, DataObject[]> getGroupedSchedule() {
        return EMPTY_ARRAY_MAP;
    }

    @NonNull
    public HashMap<String, DataObject[]> getActualGroupedIndexes() {
        return EMPTY_ARRAY_MAP;
    }

    @NonNull
    public HashMap<String, DataObject[]> getGroupedIndexes() {
        return EMPTY_ARRAY_MAP;
    }

    @NonNull
    public DataObject[] myEventsSiblingsSortedByTime() {
        return EMPTY_ARRAY;
    }

    /**
     * Get the top filter to which this object belongs.
     * @return
     */
    @Nullable
    public DataObject getTopFilter() {
        return null;
    }

    // ----- Cats -----

    /**
     * Get the 'primary' category
     * NOTE: do not save the primary category, only use for display
     * @return The first of the categories that this is a member of, null if there are none
     */
    @Nullable
    public DataObject getPrimaryCategory() {
        DataObject[] cats = getCategories();
        // The first category is taken, so the result follows getCategories order.
        return (cats.length == 0) ? null : cats[0];
    }
    
    public boolean hasCategories() {
        return getCategories().length > 0;
    }
        
    /**
     * What categories does this object belong to.
     * @return The categories this item belongs to.
     */
    @NonNull
    public DataObject[] getCategories() {
        return EMPTY_ARRAY;
    }
    
    @NonNull
    public String getCategoriesNames() {
        StringBuilder names = new StringBuilder();
        DataObject[] categories = getCategories();
        for (int i = 0, c = categories.length; i < c; i++) {
            // Names are joined with ", ". With no categories the result is an empty string, never
            // null.
            if (names.length() > 0) names.append(", ");
            names.append(categories[i].getName());
        }
        return names.toString();
    }

    @NonNull
    public String getGroupedCategoryNames() {
        return "";
    }

    public int getCategorizedCount() {
        return getCategorized().length;
    }

    /**
     * This is for participant_type lists or index item sub items
     * @return
     */
    @NonNull
    public DataObject[] getCategorized() {
        return EMPTY_ARRAY;
    }

    /**
     * What sponsors are associated with this object.
     * @return  The sponsors associated with the object
     */
    @NonNull
    public DataObject[] getSponsors() {
        return EMPTY_ARRAY;
    }       
    
    /**
     * What documents are associated with this object.
     * @return The document objects
     */
    @NonNull
    public DataObject[] getDocuments() {
        return EMPTY_ARRAY;
    }
    
    // ----------------- SCHEDULE -----------------    

    /**
     * From a schedule item, get the atomic event
     * 
     * @return The event for this schedule item
     */
    @Nullable
    public DataObject getEvent() {
        return null;
    }

    /**
     * Does this (index item) correspond to a current event
     *
     * @return The current event, or null
     */
    @Nullable
    public DataObject getCurrentEvent() {
        return getCurrentEvent(0L);
    }
    /**
     * Does this (index item) correspond to a current event
     *
     * @param inMilli How many milliseconds to offset the current time when doing the check
     * @return The current event, or null
     */
    @Nullable
    public DataObject getCurrentEvent(long inMilli) {
        return null;
    }

    @NonNull
    public DataObject[] getScheduleItems() {
        return EMPTY_ARRAY;
    }

    @NonNull
    public DataObject[] getIndexItems() {
        return EMPTY_ARRAY;
    }
    
    /**
     * Get the current rating of the item (used for the view)
     * @return The rating of the event
     */
    @Nullable
    public Float getRating() {
        return null;
    }
    
    // ----------------- FAVORITES -----------------    
    
    /**
     * Get the object on where the favorite is stored
     * @return The object holding the favorite, this object by default
     */
    @Nullable
    public DataObject getFaveObj() {
        return this;
    }
    
    /**
     * Check if the object can be added to favorites
     * @return If the object can be favorited
     */
    public boolean canBeFavorited() {
        return false;
    }
    
    /**
     * Is this item's favorite status mutable?
     * @return If the favorite can be edited
     */
    public boolean canEditFavorite() {
        return true;
    }
    
    /**
     * Show the dialog for editing the favorite of this item
     */
    public void canEditFavoriteDialog() {
        Auth.sharedInstance().editFavoriteDialog(this);
    }
    
    /**
     * Get the time stamp (if it exists, otherwise null)
     * @return The timestamp of the favorite OR null if it does not exist
     */
    @Nullable
    public Date getFavoriteTimestamp() {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? null : store.getFavoriteTimestamp(this);
    }

    /**
     * The favorite mode for an item.
     *
     * @return One of FAVORITE_MODE_FLAG, FAVORITE_MODE_SEQUENCE or FAVORITE_MODE_MATCHMAKER
     */
    public int getFavoriteMode() {
        Store store = (mStore == null) ? null : mStore.get();
        // With no store the mode is FLAG, degree 0 and status NO, so an object whose store is gone
        // reads as not favorited.
        return store == null ? FAVORITE_MODE_FLAG : store.getFavoriteMode(this);
    }

    /**
     * The degree of favor; greater than 0 means the item is a favorite.
     *
     * @return The favorite degree, 0 if not a favorite
     */
    public int getFavoriteDegree() {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? 0 :  store.getFavoriteDegree(this);
    }

    public static final int FAVORITE_MODE_FLAG = 0;
    public static final int FAVORITE_MODE_SEQUENCE = 1;
    public static final int FAVORITE_MODE_MATCHMAKER = 2;

    public static final int REGISTRATION_NO = 0;
    public static final int REGISTRATION_PENDING = 1;
    public static final int REGISTRATION_YES = 2;
    public static final int REGISTRATION_DECLINED = 3;

    public int getRegistrationStatus() {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? REGISTRATION_NO : store.getRegistrationStatus(this);
    }

    /**
     * Is this item a favorite
     * @return True if the favorite degree is greater than 0
     */
    public boolean isFavorite() {
        return getFavoriteDegree() > 0;
    }

    /**
     * Get the favorites for this item from the store.
     * @return Array of the object that is marked as a favorite
     */
    @NonNull
    public DataObject[] getFavorites() {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? EMPTY_ARRAY : store.getFavorites(this);
    }
    
    /**
     * Get all of the favorites for this item.
     * 
     * @param unsyncedOnly Only return the favorites that have not been synced
     * @return Array of the object that is marked as a favorite
     */
    @NonNull
    public DataObject[] getAllFavorites(boolean unsyncedOnly) {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? EMPTY_ARRAY : store.getAllFavorites(this, unsyncedOnly);
    }
    
    /**
     *  Get all of the synced favorites for this item.
     *  @return Array of the object that is marked as a favorite and synced.
     */
    @NonNull
    public DataObject[] getAllSyncedFavorites() {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? EMPTY_ARRAY : store.getAllSyncedFavorites(this);
    }
    
    /**
     * Get the favorites for this item with the given degree.
     * @return Array of the object that is marked as a favorite
     */
    @NonNull
    public DataObject[] getFavoritesWithDegree(int degree, boolean unsyncedOnly) {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? EMPTY_ARRAY : store.getFavoritesWithDegree(this, degree, unsyncedOnly);
    }
    
    /**
     * Get all of the eventbase favorites that have not been saved to remote server
     * @return New eventbase favorites
     */
    @NonNull
    public DataObject[] getUnsyncedEventbaseFavorites() {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? EMPTY_ARRAY : store.getUnsyncedEventbaseFavorites(this);
    }
    
    /**
     * Are there any unsynced favorites
     * @return
     */
    public boolean hasUnsyncedFavorites() {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? false : store.hasUnsyncedFavorites(this);
    }

    /**
     * Get the first favorite (other than this object) whose time conflicts with this object
     */
    @Nullable
    public DataObject getFirstConflict() {
        DataObject result = null;
        // Without a uid no conflict is reported, and this object is skipped if it appears among
        // its own favorites.
        if (mUid != null) {
            DataObject[] favorites = getFavorites();
            // Favorites are scanned in store order and the first conflict wins.
            for (DataObject favorite : favorites) {
                if (!mUid.equals(favorite.getUid()) && doesTimeConflict(favorite)) {
                    result = favorite;
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Reset the favorites for this object
     */
    public void resetFavorites() {
        Store store = (mStore == null) ? null : mStore.get();
        if (store != null)
            store.resetFavorites(this);
    }
    
    // ----------------- REMINDERS/CALENDAR -----------------    

    /**
     * Get if the object is elligible for reminders, mainly a utility method so we don't even attempt to add
     * a reminder for an object that has no time or a time that is in the past
     * 
     * @return if the object has a future time
     */
    public boolean canBeReminded() {
        Date dStart = getTimeStart();
        // Only a start strictly after the model's current time qualifies; a start equal to now is
        // not remindable.
        return dStart != null && dStart.compareTo(Model.currentDateTime()) > 0;
    }

    /**
     * The number of seconds before the start time for the reminder, 0 for none
     */
    public int getReminderSeconds() {
        return 0;
    }

    public void setReminderSeconds(  int seconds) {
    }

    public boolean hasReminder() {
        return getReminderSeconds() != 0;
    }

    @Nullable
    public Date getReminderDate(int seconds) {
        Date remindDate = null;
        Date dStart = getTimeStart();

        // A non-positive offset or a missing start gives null; e.g. 900 seconds before 10:00 gives
        // 09:45.
        if (dStart != null && seconds > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dStart);
            calendar.add(Calendar.SECOND, -seconds);
            remindDate = calendar.getTime();
        }

        return remindDate;
    }

    
    /**
     * Check if it can be added to the calendar
     * @return
     */
    public boolean canAddToCalendar() {
        return getTimeStart() != null;
    }
    
    /**
     * If the object is stored in calendar and the calendar ID, this get it
     * 
     * @return Get calendar ID, if it exists, otherwise null
     */
    @Nullable
    public String getCalendarEventIdentifier() {
        Store store = (mStore == null) ? null : mStore.get();
        return (store == null) ? null : store.getCalendarEventIdentifier(this);
    }
    
    /**
     * Set the calendar ID
     * @param ID
     */
    public void setCalendarEventIdentifier(@Nullable String ID) {
        Store store = (mStore == null) ? null : mStore.get();
        if (store != null)
            store.setCalendarEventIdentifier(this, ID);
    }
    
    /**
     * Add the item to the calendar
     */
    public void addToCalendar(boolean replaceExisting) {
    }

    /**
     * Add all items to the calendar that are favorites
     */
    public void addAllFavoritesToCalendar(boolean replaceExisting) {
        DataObject[] faves = getAllFavorites(false);
        for (DataObject fave : faves) {
            fave.addToCalendar(replaceExisting);
        }
    }

    // ----------------- FEEDBACK -----------------
    
    /**
     * If an object supports feedback questions can give feedback on the event
     * @return Can feedback be left on the object
     */
    public boolean canFeedback() {
        return true;
    }
    
    public void resetFeedback() {
    }
        
    // ----------------- NOTES/RATINGS -----------------
    
    /**
     * From the user notes, does this item has an note that the user made
     */
    public boolean hasUserNote() {
        String userNote = getUserNote();
        return userNote != null && userNote.length() > 0;
    }
    
    /**
     * This returns users note on the object
     * @return The notes a user has taken on the object
     */
    @Nullable
    public String getUserNote() {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? null : store.getUserNote(this);
    }
    
    /**
     * This returns users note on the object with line breaks converted to html
     * @return The notes a user has taken on the object
     */
    @Nullable
    public String getUserNoteHtml() {
        String userNote = getUserNote();
        // Only \n is converted, so a \r that precedes it is left in place.
        return (userNote == null) ? null : userNote.replaceAll("\n", "<br />");
    }
                
    /**
     * This returns users timestamp for note on the object
     * @return The timestamp of the note the user has taken
     */
    @Nullable
    public Date getUserNoteTimestamp() {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? null : store.getUserNoteTimestamp(this);
    }
        
    /**
     * Set the note the user made on the object
     */
    public void setUserNote(@Nullable String note, @Nullable Fragment fragment) {
        Store store = (mStore == null) ? null : mStore.get();
        if (store != null)
            store.setUserNote(this, note, fragment, true);
    }
    
    /**
     * Get the DataObjects that have user notes
     * @return
     */
    @NonNull
    public DataObject[] getUserNotes( boolean unsyncedOnly) {
        Store store = (mStore == null) ? null : mStore.get();
        return store == null ? EMPTY_ARRAY : store.getUserNotes(this, unsyncedOnly);
    }

    public void resetUserNotes() {
        Store store = (mStore == null) ? null : mStore.get();
        if (store != null)
            store.resetUserNotes(this);
    }
            
    public void resetUserRatings() {
    }
    
    // ----------------- Misc for voting
      
    /**
     * Is this a voting event
     * @return
     */
    public boolean isVoting() {
        String displayType = getDetailsDisplayType();
        // The config value is the receiver, so a null display type is simply unequal.
        return KV.CONFIG_voting_details_display_type().equals(displayType);
    }
    
    /**
     * Get the matches
     * @return
     */
    @Nullable
    public HashMap<String, String> getMatches() {
        return null;
    }
    
    /**
     * Get all of the tags
     * @return
     */
    @Nullable
    public HashMap<String, String> getAllTags() {
        return null;
    }

    /**
     * Get the tags for this item
     * @return
     */
    @Nullable
    public String getTags() {
        return null;
    }

    public boolean isShow_whatson() {
        return false;
    }

    // ---------------- NOTIFICATION CENTER -----------------
    
    /**
     * This notifies other listeners for changes
     */
    public void notifyChanged() {
        DataObjectStatus.notify(this);
    }
            
    // ---------------- LISTERS -----------------
    
    @NonNull
    public DataObject[] listForFilters(@Nullable FilterSet filters, DataObjectLister.Sort sort) {
        DataObjectLister lister = lister();
        return lister == null ? EMPTY_ARRAY : lister.listForFilters(filters, sort);
    }
    
    /**
     * The shared empty instances are returned from many getters. The maps are mutable HashMaps, so
     * adding to one returned map changes it for every caller.
     */
    public static final DataObject[] EMPTY_ARRAY = new DataObject[0];
    public static final HashMap<String, DataObject> EMPTY_MAP = new HashMap<>();
    public static final HashMap<String, DataObject[]> EMPTY_ARRAY_MAP = new HashMap<>();

    /**
     * Get a sectioned list of the items matching the filters
     *
     * @param sort the sort to apply
     * @return
     */
    @NonNull
    public SectionedList sectionedListForFilters(FilterSet filters, DataObjectLister.Sort sort, DataObjectLister.Section section, String defaultSectionName) {
        DataObjectLister lister = lister();
        return lister == null ? EMPTY_SECTIONED_LIST : lister.sectionedListForFilters(filters, sort, section, defaultSectionName, null);
    }

    /**
     * Get a sectioned list of the items matching the filters
     *
     * @param sort the sort to apply
     * @return
     */
    @NonNull
    public SectionedList sectionedListForFilters(FilterSet filters, DataObjectLister.Sort sort, DataObjectLister.Section section, String defaultSectionName, DataObject sectionHelper) {
        DataObjectLister lister = lister();
        return lister == null ? EMPTY_SECTIONED_LIST : lister.sectionedListForFilters(filters, sort, section, defaultSectionName, sectionHelper);
    }

    public static final SectionedList EMPTY_SECTIONED_LIST = new SectionedList();

    @NonNull
    public HashMap<String, DataObject> mapForFilters(@Nullable FilterSet filters) {
        DataObjectLister lister = lister();
        return lister == null ? EMPTY_MAP : lister.mapForFilters(filters);
    }

    @Nullable
    public Object objectPropertyForKey(@NonNull String key) {
        // Only the event, index and venue keys resolve; any other key gives null.
        return getRelatedType(key);
    }

    @Nullable
    public String stringPropertyForKey(@NonNull String key) {
        if ("name".equals(key)) {
            return getName();
        }
        return null;
    }
    
}

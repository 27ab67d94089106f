package com.selbero.azimov.pojo;

import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.util.StringUtil;
import com.selbero.azimov.model.Attendee;

import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where to navigate: a path and its query values, e.g. "/event?serial=12" for an event's details,
 * "/com.selbero.azimov.fragments.IndexList_Fragment?title=Speakers" for a screen class, or a web
 * address (kept as the value "url" of the path "/web"). Fragments receive it as the Uri of
 * toUri() under the argument key "navigation".
 */
public class Nav {

    /**
     * The path of each data type's details, by the core type code.
     */
    private static final Map<String, String> PATH_FOR_TYPE = new HashMap<String, String>();

    /**
     * The screen class of the paths that name one.
     */
    private static final Map<String, String> CLASS_FOR_PATH = new HashMap<String, String>();

    static {
        PATH_FOR_TYPE.put(com.pritelor.core.model.DataObject.TYPE_ATTENDEE, "/attendee");
        PATH_FOR_TYPE.put(com.pritelor.core.model.DataObject.TYPE_DATA_SET, "/data_set");
        PATH_FOR_TYPE.put(com.pritelor.core.model.DataObject.TYPE_EVENT, "/event");
        PATH_FOR_TYPE.put(com.pritelor.core.model.DataObject.TYPE_EVENT_CATEGORY, "/event_category");
        PATH_FOR_TYPE.put(com.pritelor.core.model.DataObject.TYPE_INDEX, "/index");
        PATH_FOR_TYPE.put(com.pritelor.core.model.DataObject.TYPE_VENUE, "/venue");

        CLASS_FOR_PATH.put("/lead", "DetailsView_Fragment");
        CLASS_FOR_PATH.put("/web", "WebView_Fragment");
        CLASS_FOR_PATH.put("/debug", "Diagnostics_Fragment");
        CLASS_FOR_PATH.put("/report_bug", "ReportBug_Fragment");
        CLASS_FOR_PATH.put("/game_rules", "GameRules_Fragment");
        CLASS_FOR_PATH.put("/game_action", "com.selbero.azimov.game.GameActionDetails_Fragment");
        CLASS_FOR_PATH.put("/leaderboard", "com.selbero.azimov.game.GameLeaderBoard_F");
        CLASS_FOR_PATH.put("/test_schedule", "com.pritelor.core.fragment.TestSchedule_Fragment");
        CLASS_FOR_PATH.put("/test_favorites", "com.pritelor.core.fragment.TestFavorites_Fragment");
    }

    private final String mPath;

    /**
     * Insertion order is kept, so toUri writes the values in the order they were put.
     */
    private final Map<String, String> mValues = new LinkedHashMap<String, String>();

    private com.pritelor.core.model.DataObject mObj;

    private com.selbero.azimov.model.DataObject mAzimovObj;

    public Nav(String link) {
        this(Uri.parse(link));
    }

    public Nav(URI uri) {
        this(Uri.parse(uri.toString()));
    }

    /**
     * An address with a scheme (http, https ...) is a web link.
     */
    public Nav(Uri uri) {
        // Any scheme, including custom ones, turns the Nav into "/web" with the whole address as
        // "url".
        if (uri.getScheme() != null) {
            mPath = "/web";
            mValues.put("url", uri.toString());
        } else {
            mPath = uri.getPath() == null ? "" : uri.getPath();
        }
        // An opaque address such as "mailto:x" has no query, and asking for its parameter names
        // would throw.
        if (!uri.isOpaque()) {
            for (String key : uri.getQueryParameterNames()) {
                // For a repeated key this keeps the first value, decoded.
                mValues.put(key, uri.getQueryParameter(key));
            }
        }
    }

    /**
     * The details of a core data object.
     */
    public Nav(com.pritelor.core.model.DataObject obj) {
        String path = PATH_FOR_TYPE.get(obj.getDbTypeName());
        // A type without a mapped path falls back to its table name, e.g. "/session".
        mPath = path != null ? path : "/" + obj.getDbTableName();
        mValues.put("serial", obj.getUid());
        mObj = obj;
    }

    /**
     * The details of an azimov data object.
     */
    public Nav(com.selbero.azimov.model.DataObject obj) {
        mPath = "/" + obj.getTableName();
        mValues.put("serial", Integer.toString(obj.serial()));
        mAzimovObj = obj;
    }

    public Uri toUri() {
        Uri.Builder builder = new Uri.Builder().path(mPath);
        for (Map.Entry<String, String> value : mValues.entrySet()) {
            // Null values are left out, so setSerial(null) drops the serial from the Uri.
            if (value.getValue() != null) {
                builder.appendQueryParameter(value.getKey(), value.getValue());
            }
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return toUri().toString();
    }

    public String getPath() {
        return mPath;
    }

    private String get(String key) {
        return mValues.get(key);
    }

    private boolean getBoolean(String key) {
        return StringUtil.booleanValue(get(key), false);
    }

    /**
     * True when the Nav names an object of a data type by its serial.
     */
    private boolean isObject() {
        // Only paths of PATH_FOR_TYPE count, so "/lead" is never an object here.
        return PATH_FOR_TYPE.containsValue(mPath) && getSerial() != null;
    }

    /**
     * The screen class: fully qualified, or a simple name that the "_Fragment" rule of
     * NavigationTabs completes.
     */
    public String getClassName() {
        String className = CLASS_FOR_PATH.get(mPath);
        if (className == null) {
            // For example, "/event?serial=12" gives "DetailsView_Fragment", while "/event" without
            // a serial gives "event". "/com.selbero.azimov.fragments.IndexList_Fragment" gives the
            // full class name.
            className = isObject() ? "DetailsView_Fragment" : mPath.startsWith("/") ? mPath.substring(1) : mPath;
        }
        return className;
    }

    public boolean isActivity() {
        // Any class name ending in "Activity" is started as an activity rather than shown as a
        // fragment.
        return getClassName().endsWith("Activity");
    }

    /**
     * The web address, or else the Nav itself as a link.
     */
    public String link_url() {
        String url = get("url");
        return url != null ? url : toString();
    }

    /**
     * The core object the Nav points at, or null.
     */
    public com.pritelor.core.model.DataObject getObj() {
        if (mObj == null && isObject()) {
            // Created once and kept in mObj for later calls.
            mObj = com.pritelor.core.model.DataObject.helperForTypeOrPath(null, mPath).createWithUid(getSerial());
        }
        return mObj;
    }

    /**
     * The azimov object the Nav points at, or null: the attendee of an attendee or a lead, else
     * the azimov face of the core object.
     */
    public com.selbero.azimov.model.DataObject obj() {
        if (mAzimovObj == null && getSerial() != null) {
            // Attendees and leads become Attendee objects by their number. Every other serial goes
            // through the core object.
            if (("/attendee".equals(mPath) || "/lead".equals(mPath)) && TextUtils.isDigitsOnly(getSerial())) {
                mAzimovObj = new Attendee(Integer.parseInt(getSerial()));
            } else if (getObj() != null) {
                mAzimovObj = new ObjFace(getObj());
            }
        }
        return mAzimovObj;
    }

    /**
     * A core object as an azimov DataObject.
     */
    private static class ObjFace extends com.selbero.azimov.model.DataObject {

        private final com.pritelor.core.model.DataObject mObj;

        ObjFace(com.pritelor.core.model.DataObject obj) {
            // A uid that is not a number gives serial 0.
            super(StringUtil.intValue(obj.getUid(), 0));
            mObj = obj;
        }

        @Override
        public String getTableName() {
            return mObj.getDbTableName();
        }

        @Override
        protected void do_hydrate() {
            mName = mObj.getName();
            mPicture_url = mObj.getPictureUrl();
            mPicture_big_url = mObj.getPictureBigUrl();
        }
    }

    public String getSerial() {
        return get("serial");
    }

    public void setSerial(String serial) {
        mValues.put("serial", serial);
    }

    /**
     * The value "title", else the name of the object the Nav points at, else an empty title.
     */
    public String getTitle() {
        String title = get("title");
        if (title == null && obj() != null) {
            title = obj().name();
        }
        // Never null, so callers can set the title without checking.
        return title == null ? "" : title;
    }

    public String getTab() {
        return get("tab");
    }

    public int getSelectedTab() {
        // -1 when there is no number.
        return StringUtil.intValue(get("selected_tab"), -1);
    }

    public String getCategory() {
        return get("category");
    }

    public int getTopFilter() {
        return StringUtil.intValue(get("top_filter"), -1);
    }

    public boolean isLogout() {
        return getBoolean("logout");
    }

    public boolean isDefaultSelection() {
        return getBoolean("default_selection");
    }

    public boolean isEditing() {
        return getBoolean("editing");
    }

    public boolean showLoadingOverlay() {
        return getBoolean("show_loading_overlay");
    }

    /**
     * The navigation ref of the page's action links: the value "parent_ref", else the serial of
     * the navigation row.
     */
    public String getParentRef() {
        String ref = get("parent_ref");
        // Falls back to the serial of the navigation row, "navigation_ref".
        return ref != null ? ref : get("navigation_ref");
    }

    public String getNavigationPageRef() {
        String ref = get("navigation_page_ref");
        // "0" when absent.
        return ref != null ? ref : "0";
    }

    public boolean getHideCellImage() {
        return getBoolean("hide_cell_image");
    }

    public void setBugScreenShotPath(String path) {
        mValues.put("bug_screenshot_path", path);
    }
}

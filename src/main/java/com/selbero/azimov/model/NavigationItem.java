package com.selbero.azimov.model;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * One entry of the navigation menu. Its Nav is the Nav of the link url, or the path "/" and the tab
 * class name, with the values title, navigation_ref (the navigation serial) and every key of the
 * options JSON.
 */
public class NavigationItem {

    private static final String TAG = "NavigationItem";

    private final String mTitle;

    private final Class<?> mTabClass;

    private final int mSectionSerial;

    private final Uri mUri;

    private Nav mNav;

    public NavigationItem(int index, int serial, String title, String icon, Class<?> tabClass, String optionsJson,
            int sectionSerial, String sectionName, boolean pinned, String linkUrl) {
        mTitle = title;
        mTabClass = tabClass;
        mSectionSerial = sectionSerial;

        // Without a link url, tabClass must not be null. Example: tab class a.B and serial 12 give
        // "/a.B?title=...&navigation_ref=12".
        Uri.Builder builder = TextUtils.isEmpty(linkUrl) ? new Uri.Builder().path("/" + tabClass.getName())
                : new Nav(linkUrl).toUri().buildUpon();
        // appendQueryParameter encodes the values, so titles may hold any characters.
        builder.appendQueryParameter("title", title).appendQueryParameter("navigation_ref", Integer.toString(serial));
        if (!TextUtils.isEmpty(optionsJson)) {
            try {
                JSONObject options = new JSONObject(optionsJson);
                // Options come after title and navigation_ref. An option named "title" is added as
                // a second value, and getQueryParameter returns the first one. Nested values are
                // added as their JSON text.
                for (Iterator<String> keys = options.keys(); keys.hasNext();) {
                    String key = keys.next();
                    builder.appendQueryParameter(key, options.optString(key));
                }
            } catch (JSONException e) {
                // The whole options JSON fails to parse, so no option is added; title and
                // navigation_ref stay.
                Log.e(TAG, "options of " + title, e);
            }
        }
        mUri = builder.build();
    }

    public synchronized Nav getNav() {
        // Built on first use; synchronized so concurrent callers share one Nav.
        if (mNav == null) {
            mNav = new Nav(mUri);
        }
        return mNav;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getSectionSerial() {
        return mSectionSerial;
    }

    /**
     * The class given at construction, else the one the Nav names.
     */
    public Class<?> getTabClass() {
        return mTabClass != null ? mTabClass : Util.getClassFromString(getNav().getClassName());
    }

    /**
     * A new instance of the tab class, with the Nav's Uri as its "navigation" argument.
     */
    public Fragment getFragment() {
        return Controller.newFragment(getTabClass(), mUri);
    }
}

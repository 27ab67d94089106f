/*
 * Builds the app's navigation tab list from the local database and keeps it in a lazily created
 * singleton that later calls reuse. Rows come from the navigation table, joined to
 * navigation_section when that table exists, and are filtered to the android or all devices. For
 * each row, a class name is taken from the link URL or the classname column, given the _Fragment
 * suffix, mapped from legacy names and resolved to a Class. Rows that fail an access restriction
 * or whose class cannot be resolved are dropped. Title lookups then search the built tabs, falling
 * back to Settings strings.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pritelor.core.model.Product;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.fragments.ActionLinks_Fragment;
import com.selbero.azimov.fragments.Discover_Fragment;
import com.selbero.azimov.fragments.EventCategoryList_Fragment;
import com.selbero.azimov.fragments.FeedbackList_Activity_Fragment;
import com.selbero.azimov.fragments.IndexCategoryList_Fragment;
import com.selbero.azimov.fragments.IndexList_Fragment;
import com.selbero.azimov.fragments.Matches_Fragment;
import com.selbero.azimov.fragments.MyProfile_Fragment;
import com.selbero.azimov.fragments.Schedule_Pager_Fragment;
import com.selbero.azimov.fragments.VenueCategoryList_Fragment;
import com.selbero.azimov.fragments.WebView_Fragment;
import com.selbero.azimov.game.Game_Fragment;
import com.selbero.azimov.pojo.Nav;
import com.selbero.azimov.services.Restrictions;
import com.selbero.azimov.util.Log;
import com.selbero.azimov.util.Projection;
import com.selbero.azimov.util.SqliteDB;
import com.selbero.azimov.util.Util;
import com.selbero.instagram.view.InstagramGallery_Fragment;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sqlcipher.database.SQLiteQueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigationTabs {

	private static final String TAG = NavigationTabs.class.getName();

	/**
	 * Ordered list of kept tabs; each item's index argument equals its position in this list.
	 */
	private ArrayList<NavigationItem> tabs;

	/**
	 * Only read or replaced inside the synchronized static methods getInstance and resetInstance.
	 */
	private static NavigationTabs instance = null;
	
	/**
	 * Maps legacy class names, after the _Fragment suffix step, to current names. Two entries map
	 * to fully qualified names and the rest to simple names; all of them are passed unchanged to
	 * Util.getClassFromString.
	 */
	private final Map<String, String> mOldClassNameLookup = new HashMap<String, String>();

	private NavigationTabs(Context context) {
		tabs = new ArrayList<NavigationItem>();

		// Counts only the tabs that are kept, so it stays equal to the next list position even
		// when rows are skipped.
		int index = 0;
		Cursor c = null;
		
		mOldClassNameLookup.put("Events_ListToday_Activity_Fragment", Schedule_Pager_Fragment.class.getSimpleName());
		mOldClassNameLookup.put("Discover_Activity_Fragment", Discover_Fragment.class.getSimpleName());
		mOldClassNameLookup.put("MyProfile_Activity_Fragment", MyProfile_Fragment.class.getSimpleName());
		mOldClassNameLookup.put("ActionLinks_Activity_Fragment", ActionLinks_Fragment.class.getSimpleName());
		mOldClassNameLookup.put("WebView_Activity_Fragment", WebView_Fragment.class.getSimpleName());
		mOldClassNameLookup.put("InstagramGallery_Activity_Fragment",InstagramGallery_Fragment.class.getSimpleName() );
		
		mOldClassNameLookup.put("Game_Activity_Fragment", Game_Fragment.class.getName());
		mOldClassNameLookup.put("AttendeeList_Activity", Matches_Fragment.class.getName());

		mOldClassNameLookup.put("IndexList_Activity_Fragment", IndexList_Fragment.class.getSimpleName());
		mOldClassNameLookup.put("EventCategoryList_Activity_Fragment", EventCategoryList_Fragment.class.getSimpleName());
		mOldClassNameLookup.put("IndexCategoryList_Activity_Fragment", IndexCategoryList_Fragment.class.getSimpleName());
		mOldClassNameLookup.put("VenueCategoryList_Activity_Fragment", VenueCategoryList_Fragment.class.getSimpleName());

		// use join only if navigation_section table exist
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		final SqliteDB db = Database.getDB(context);

		// The device filter for sections sits in the LEFT JOIN condition, so navigation rows with
		// no matching android section still appear, with null section columns. Rows are ordered by
		// section sort order, then section serial, then item sort order.
		if (SqliteDB.tableExists(db, "navigation_section")) {
			qb.setTables(String.format("%s AS n LEFT JOIN %s AS s ON %s = %s AND %s = '%s' COLLATE NOCASE",
					"navigation",
					"navigation_section",
					"n.navigation_section_ref",
					"s.serial",
					"s.device",
					"android"));
			Projection projection = new Projection(
					"n.serial AS n_serial",
					"s.serial AS s_serial",
					"title",
					"icon",
					"classname",
					"options",
					"name",
					"pinned");
			// Optional columns are projected only when present, so the loop's getColumnIndex calls
			// return -1 for them otherwise.
			if (SqliteDB.fieldExists(db, "navigation", "link_url")) {
				projection.addColumn("link_url");
			}
			if (SqliteDB.fieldExists(db, "navigation", "access_restriction")) {
				projection.addColumn("access_restriction");
			}
			c = qb
					.query(db.getSQLiteDatabase(),
							projection.columnsSqlArray(),
							"n.device = 'android' COLLATE NOCASE OR n.device = 'all' COLLATE NOCASE",
							null,
							null,
							null,
							"s.sort_order, s.serial, n.sort_order");
		} else {
			// Without a section table, constant aliases supply the same column names: section
			// serial 1, an empty name and pinned 0. This lets the loop below read both query
			// shapes the same way.
			qb.setTables("navigation");
			Projection projection = new Projection(
					"serial AS n_serial",
					"'1' AS s_serial",
					"title",
					"icon",
					"classname",
					"options",
					"'' AS name",
					"'0' AS pinned");
			if (SqliteDB.fieldExists(db, "navigation", "access_restriction")) {
				projection.addColumn("access_restriction");
			}					
			c = qb.query(
					db.getSQLiteDatabase(),
					projection.columnsSqlArray(),
					"device = 'android' COLLATE NOCASE OR device = 'all' COLLATE NOCASE",
					null,
					null,
					null,
					"sort_order");
		}

		IndexCategory.hasCategory();

		// check for empty category list
		EventCategory.isEmpty(context);

		while (c.moveToNext()) {

			try {
				// Invalid JSON is logged and leaves optionsJson null, but the raw string is still
				// passed to the item.
				String optionsJSON = c.getString(c.getColumnIndexOrThrow("options"));
				
				JSONObject optionsJson = null;
				if (!TextUtils.isEmpty(optionsJSON)) {
					try {
						optionsJson = new JSONObject(optionsJSON);
					} catch (JSONException e) {
						Log.e(TAG, "NavigationTabs", e);
					}
				}
				String access_restriction = null;
				// The access_restriction column takes precedence. The options key is consulted
				// only when the column is missing or empty, and optString yields "" when that key
				// is absent, meaning no restriction.
				int indexRestriction =  c.getColumnIndex("access_restriction");
				if (indexRestriction >= 0) {
					access_restriction = c.getString(indexRestriction);						
				}

				String className = c.getString(c.getColumnIndexOrThrow("classname"));

				Nav nav = null;
				int indexLinkUrl= c.getColumnIndex("link_url");
				if (indexLinkUrl >= 0) {
					String linkUrl = c.getString(indexLinkUrl);
					// A non-empty link_url replaces the classname column with the class name
					// derived by Nav.
					if (!TextUtils.isEmpty(linkUrl)) {
						nav = new Nav(URI.create(linkUrl));
						className = nav.getClassName();
					}
				}
				if (TextUtils.isEmpty(access_restriction) && optionsJson != null) {
					access_restriction = optionsJson.optString("access_restriction");
				}
				if (!TextUtils.isEmpty(access_restriction)) {
					if (!Restrictions.getInstance().isAllowed(context, access_restriction)) {
						continue;
					}
				}
				
				
				// Rows with neither a class name nor a link are skipped.
				if (TextUtils.isEmpty(className) && nav == null) {
					continue;
				}
				
				if (!TextUtils.isEmpty(className)) {
					// The suffix is skipped when the Nav marks an activity. For example,
					// "Discover_Activity" becomes "Discover_Activity_Fragment" and then maps to
					// Discover_Fragment, while a key without the suffix, such as
					// "AttendeeList_Activity", can only match in the activity case.
					if (!className.endsWith("_Fragment") && (nav == null || !nav.isActivity())) {
						className = className + "_Fragment";
					}
				}
				
				String newClassName = mOldClassNameLookup.get(className);
				if (!TextUtils.isEmpty(newClassName)) {
					className = newClassName;
				}
				
				// A null result drops the row without logging here.
				Class<?> cls = Util.getClassFromString(className);

				if (cls != null) {
					NavigationItem item = new NavigationItem(
							index,
							c.getInt(c.getColumnIndexOrThrow("n_serial")),
							c.getString(c.getColumnIndexOrThrow("title")),
							c.getString(c.getColumnIndexOrThrow("icon")),
							cls,
							optionsJSON,
							c.getInt(c.getColumnIndexOrThrow("s_serial")),
							c.getString(c.getColumnIndexOrThrow("name")),
							c.getInt(c.getColumnIndexOrThrow("pinned")) == 1,
							nav == null ? null : nav.link_url()
							);

					// Only items with a non-null Nav are kept, and index advances only then.
					if (item.getNav() != null) {
						tabs.add(item);
						index++;
					}
				}
			} catch (Exception e) {
				// Any failure on one row is logged and that row is skipped; the loop continues
				// with the next row.
				Log.e(TAG, "Error during navigation tabs setup", e);
			}
		}

		c.close();

		// append debug section
		if (com.pritelor.core.model.Prefs.sharedInstance().getDebugModeOrBuild() && tabs.isEmpty() == false) {
			// Debug entries join the last tab's section and have no class or options, only a link
			// path. They are added only in debug mode and only when at least one tab was built.
			final int section = tabs.get(tabs.size()-1).getSectionSerial();
			tabs.add(new NavigationItem(index++, 0, "Diagnostics", 
					null, null, null, section, null, false, "/debug"));
			if (Product.getInstance().isTestSingle()) {
				tabs.add(new NavigationItem(index++, 0, "Test Schedule", 
						null, null, null, section, null, false, "/test_schedule"));
				tabs.add(new NavigationItem(index++, 0, "Test Favorites", 
						null, null, null, section, null, false, "/test_favorites"));
			}
		}
	}

	/**
	 * Uses the application context so the static singleton does not keep an Activity alive.
	 */
	public static synchronized NavigationTabs getInstance(Context context) {
		if (instance == null) {
			instance = new NavigationTabs(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Rebuilds eagerly from the database; callers still holding the old getTabs() list keep seeing
	 * the old list.
	 */
	public static synchronized void resetInstance() {
		instance = new NavigationTabs(Controller.getContext());
	}

	/**
	 * Case-sensitive exact match that returns the last matching position, or -1 for an empty title
	 * or no match.
	 */
	public int getIndexByTitle(String title) {
		int index = -1;

		if (!TextUtils.isEmpty(title)) {
			for (int i = 0; i < tabs.size(); i++) {
				if (title.equals(tabs.get(i).getTitle())) {
					index = i;
				}
			}
		}

		return index;
	}

	/**
	 * Returns the singleton's live list, not a copy.
	 */
	public ArrayList<NavigationItem> getTabs() {
		return tabs;
	}

	/**
	 * After the package is stripped, the first matching substring in the order Index,
	 * Events/Schedule, Attendee, Venue picks the keyword. For example,
	 * "com.x.Schedule_Pager_Fragment" gives the keyword "Events"; with no match, an empty keyword
	 * leads to a Settings lookup by class name.
	 */
	public String getTitle(String className) {
		String title = "";
		if (!TextUtils.isEmpty(className)) {
			// If className has a package name remove that for easier extraction
			int nPos = className.lastIndexOf(".");
			if (nPos > 0) {
				className = className.substring(nPos + 1);
			}

			if (className.contains("Index")) {
				title = getTitle("Index", className);
			} else if (className.contains("Events") || className.contains("Schedule")) {
				title = getTitle("Events", className);
			} else if (className.contains("Attendee")) {
				title = getTitle("Attendee", className);
			} else if (className.contains("Venue")) {
				title = getTitle("Venue", className);
			} else {
				title = getTitle("", className);
			}
		}
		return title;
	}

	/**
	 * The argument is used as the keyword with an empty class name, so an unrecognised keyword
	 * with no single matching tab yields "".
	 */
	public String getTitleByKeyWord(String className) {
		return getTitle(className, "");
	}

	/**
	 * A tab counts when its class name contains the keyword and its Nav has a category, a negative
	 * top filter and is not logout. Exactly one counting tab supplies the title; zero or several
	 * fall back to Settings. For example, "Events" reads "SEMANTICS_page_title_events" with the
	 * schedule string as the default.
	 */
	private String getTitle(String keyWord, String className) {
		String title = "";
		if (!TextUtils.isEmpty(keyWord)) {
			boolean ambiguous = false;
			int count = 0;
			for (NavigationItem item : tabs) {
				if (item.getTabClass().getName().contains(keyWord)) {
					if (!TextUtils.isEmpty(item.getNav().getCategory())
							&& item.getNav().getTopFilter() < 0
							&& !item.getNav().isLogout()) {
						count++;
						title = item.getTitle();
						// Scanning stops at the second match, since ambiguity is already known.
						if (count > 1) {
							ambiguous = true;
							break;
						}
					}
				}
			}
			// a single matching tab provides the title, otherwise fall back to settings
			if (ambiguous || count == 0) {
				if (keyWord.contains("Index")) {
					title = Settings.getString("SEMANTICS_page_title_" + keyWord.toLowerCase(),
							Controller.getContext().getString(R.string.speakers));
				} else if (keyWord.contains("Event")) {
					title = Settings.getString("SEMANTICS_page_title_" + keyWord.toLowerCase(), Controller.getContext()
							.getString(
									R.string.schedule));
				} else if (keyWord.contains("Attendee")) {
					title = Settings.getString("SEMANTICS_page_title_" + keyWord.toLowerCase(), Controller.getContext()
							.getString(R.string.attendees));
				} else if (keyWord.contains("Venue")) {
					title = Settings.getString("SEMANTICS_page_title_" + keyWord.toLowerCase(), Controller.getContext()
							.getString(R.string.venues));
				} else if (TextUtils.isEmpty(className)) {
					title = "";
				} else {
					Context context = Controller.getContext();
					if (context == null) {
						title = "";
					} else {
						// The Settings key is "com.selbero.azimov." plus the class name, and the
						// default is empty.
						title = Settings.getString("com.selbero.azimov." + className, "");
					}
				}
			}
		} else if (TextUtils.isEmpty(className)) {
			title = "";
		} else {
			Context context = Controller.getContext();
			if (context == null) {
				title = "";
			} else {
				title = Settings.getString("com.selbero.azimov." + className, "");
			}
		}
		return title;
	}

	/**
	 * Returns null for an index outside the list.
	 */
	public String getTitle(int index) {
		return index >= 0 && index < tabs.size() ? tabs.get(index).getTitle() : null;
	}

	/**
	 * Returns the first tab marked as default selection, otherwise the first tab; with no tabs,
	 * tabs.get(0) throws IndexOutOfBoundsException.
	 */
	public Fragment getFirstFragment() {

		for (NavigationItem item : tabs) {
			if (item.getNav().isDefaultSelection()) {
				return item.getFragment();
			}
		}
		return tabs.get(0).getFragment();
	}

	/**
	 * Same rule as getFirstFragment, but skips items with a null Nav.
	 */
	public Nav getFirstNav() {
		for (NavigationItem item : tabs) {
			Nav nav = item.getNav();
			if (nav != null && nav.isDefaultSelection()) {
				return nav;
			}
		}
		return tabs.get(0).getNav();
	}

	public boolean hasFeedbackList() {
		return hasClass(FeedbackList_Activity_Fragment.class);
	}

	/**
	 * isAssignableFrom also matches tabs whose class is a subclass of the given class.
	 */
	public boolean hasClass(Class<?> aClass) {
		for (NavigationItem tab : getTabs()) {
			if (aClass.isAssignableFrom(tab.getTabClass())) {
				return true;
			}
		}
		return false;
	}

}

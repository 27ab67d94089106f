package com.selbero.azimov.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.Settings;
import com.selbero.azimov.model.Model;
import com.selbero.azimov.pojo.Nav;

/**
 * Google Analytics tracking singleton.
 *
 */
public class Analytics {
	/**
	 * Lazily created on first call. clearInstance() drops it, so the next call builds a new
	 * tracker from the current settings, with tracking enabled again.
	 */
	private static final String TAG = Analytics.class.toString();

	public static final String CATEGORY_AD_BANNERS = "Advertising/Banners";
	public static final String CATEGORY_INTERSTITIAL = "Advertising/Interstitials";
	public static final String CATEGORY_BEACONS="Beacons";


	public static final String ACTION_TRIGGERED = "Triggered"; //Triggered when region is entered or a beacon is detected

	public static final String ACTION_AD_CLICK = "Click Through";
	public static final String ACTION_AD_SHOW = "Impression";


	public static final String LABEL_OPTED_OUT = "Opted Out";
	public static final String LABEL_OPTED_IN = "Opted In";

	public static final String ACTION_SET_FAVORITE = "Set Favorite";

    //edit tags
    public static final String ACTION_EDIT_TAGS = "Edit Tags Opened";

    public static final String ACTION_RECOMMENDATION="Recommendation";
	public static final String ACTION_SETTINGS="Settings";

	private static Analytics instance;

	// member variables
	private Tracker mTracker;
	private boolean mIsDisabled = false;

	/**
	 * Get the instance/singleton of analytics
	 * 
	 * @return the analytics instance
	 */
	public static Analytics getInstance() {
		if (instance == null) {
			instance = new Analytics();
		}

		return instance;
	}

	/**
	 * constructor
	 */
	private Analytics() {

		GoogleAnalytics analytics= GoogleAnalytics.getInstance(Controller.getContext());
		Context context=Controller.getContext();
		String uaCode;
		// Debug builds always report to the UA code bundled in resources and ignore the downloaded
		// settings.
		if(Util.isDebugBuild()){
			uaCode=context.getString(R.string.UA_number);
		}else {
			uaCode = Settings.getString("INFO_google_analytics_mobile_application_code");
			// An empty or missing mobile code falls back to the legacy key, and then to the
			// bundled resource code.
			if(TextUtils.isEmpty(uaCode)){//deal with legacy analytics setting for mobile application UA code
				uaCode=Settings.getString("INFO_google_analytics_application_code",context.getString(R.string.UA_number));
			}
		}
		mTracker=analytics.newTracker(uaCode);

		// IP anonymizing stays off unless the setting is present and true.
		boolean anonymize=Settings.getBoolean("CONFIG_google_analytics_anonymize_ip", false);
		mTracker.setAnonymizeIp(anonymize);

	}

	/**
	 * Disable analytics.
	 */
	public void disable() {
		mIsDisabled = true;
	}

	/**
	 * Enable analytics.
	 */
	public void enable() {
		mIsDisabled = false;
	}

	/**
	 * Track modules and screens for google analytics.
	 * 
	 * The screen name is prefixed with the pid if it does not already start
	 * with it, and sent as an app view hit on a background thread.
	 */
	public void trackScreen(final String screenName) {
		// The disabled flag is checked when the call is made, not when the background thread runs.
		if (!isDisabled()) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
                    String name = screenName;
                    String pid = "/" + Model.getPid();
                    // With pid 42, "home" is sent as "/42/home", while "/42/home" is sent
                    // unchanged.
                    if (!name.startsWith(pid)) {
						name = pid + "/" + name;
					}

					Log.dev(TAG, "Tracking Screen: " + name);

					mTracker.setScreenName(name);
					mTracker.send(new HitBuilders.AppViewBuilder().build());
				}
			};

			// Each hit runs on its own thread, so the order of hits is not guaranteed.
			new Thread(runnable).start();
		}
	}

	public boolean isDisabled() {
		return mIsDisabled;
	}

	/**
	 * cleaning instance
	 */
	public void clearInstance() {
		// Only the static reference is cleared. Callers still holding this object keep using its
		// tracker.
		Analytics.instance = null;
	}

	/**
	 * Track all the events of analyitcs. This is the helper method for treat
	 * Nav case and conver into string
	 * 
	 * @param nav
	 *            nav whose path is used as the event category
	 * @param action
	 * @param label
	 */
	public void trackEvent(Nav nav, String action, String label) {
		trackEvent(nav.getPath(), action, label);
	}

	/**
	 * Track all the event of analytics
	 * 
	 * @param category
	 * @param action
	 * @param label
	 */
	public void trackEvent(final String category, final String action, final String label) {
		if (!isDisabled()) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
                    String name = category;
                    String pid = "/" + Model.getPid();
                    // With pid 42, both "Beacons" and "/Beacons" become "/42/Beacons". A category
                    // already starting with "/42" is sent as is.
                    if (!name.startsWith(pid)) {
						if (!name.startsWith("/")) {
							name = "/" + name;
						}
						name = pid + name;
					}

					Log.dev(TAG, "Tracking Event category=" + name + ", action=" + action + ", label=" + label);

					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory(name)
							.setAction(action)
							.setLabel(label)
							.build());
				}
			};

			new Thread(runnable).start();
		}
	}
}

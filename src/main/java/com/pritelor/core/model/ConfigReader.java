/*
 * Reads app configuration from string and boolean resources through Reflect, and debug
 * configuration choices from Prefs, returning defaults when values are missing. Every method is
 * static and read-only, and the API and schedule domains both depend on the same staging decision.
 */
package com.pritelor.core.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.selbero.azimov.model.Reflect;

public final class ConfigReader {
	
	@Nullable
	private static String readString(Context ctx, String name) {
		return Reflect.getResourceString(ctx, name);
	}
	
	@Nullable
	public static String getBranch(Context ctx) {
		return readString(ctx, "branch");
	}

	public static boolean isMultiDb(Context ctx) {
		return Reflect.getResourceBoolean(ctx, "is_multi_db", false);
	}
	
	public static boolean isStagingScheduleDBDomain(Context ctx) {
		// Staging is forced whenever the product is in test-single mode; otherwise it is chosen
		// only when is_live_api is explicitly false, since a missing resource defaults to live.
		return Product.getInstance().isTestSingle() ? true : !Reflect.getResourceBoolean(ctx, "is_live_api", true);
	}

	@NonNull
	public static String getEventbaseApiDomain(Context ctx) {
		return isStagingScheduleDBDomain(ctx) ? "https://staging-webservice.pritelor.com/" : "https://webservice.pritelor.com/";
	}

	@NonNull
	public static String getEventbaseScheduleDbDomain(Context ctx) {
		return isStagingScheduleDBDomain(ctx) ? "https://staging-webservice.pritelor.com/" : "https://webservice.pritelor.com/";
	}
		
	@Nullable
	public static String getCid(Context ctx) {
		return readString(ctx, "cid");
	}
	
	//	MARK: PID
	
	@Nullable
	public static String getDefaultPid(Context ctx) {
		return readString(ctx, "pid");
	}

	// MARK: redmine
	
	@NonNull
	public static String redmineProjectId(Context ctx) {
		String myId = Reflect.getResourceString(ctx, "redmine_project_id");
		// A missing or empty project id resource falls back to "30".
		return (myId == null || myId.length() == 0) ? "30" : myId;
	}
	
	// MARK: Settings
	
	@NonNull
	public static String getDefaultedConfiguration() {
		String ret = Prefs.sharedInstance().getDebugConfiguration();
		return (ret == null) ? "" : ret;
	}

	@NonNull
	public static String getDefaultedPreviousConfiguration() {
		String ret = Prefs.sharedInstance().getPreviousConfiguration();
		return (ret == null) ? "" : ret;
	}

	@NonNull
	public static String getSelectedConfiguration() {
		// Outside debug mode the stored debug configuration is ignored and the result is the empty
		// string.
		String ret = Prefs.sharedInstance().getDebugMode() ? Prefs.sharedInstance().getDebugConfiguration() : null;
		return (ret == null) ? "" : ret;
	}
	
	@Nullable
	public static String[] getConfigurations() {
		// Always null, so callers must handle an absent list.
		return null;
	}
	
	@Nullable
	public static String getConfigurationsString(Context ctx, String configId) {
		return readString(ctx, configId);
	}

}

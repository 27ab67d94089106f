/*
 * Holds query criteria as public mutable fields that callers set directly, plus helpers that fill
 * the time window from a date, the current model time or the schedule time-slider hours stored in
 * Prefs. These helpers replace or clear the timeStart/timeStop and timeOnlyStart/timeOnlyStop
 * pairs, and inStatementFromCollection turns objects or values into a comma-separated uid list.
 */
package com.pritelor.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pritelor.core.util.DateUtil;
import com.pritelor.core.util.LocationRegion;
import com.selbero.azimov.pojo.Nav;

import java.util.Date;

public final class FilterSet {
	
	public boolean showOnDetail;
	public boolean showInList;
	public boolean showInFilters;
	public boolean showMainMap;
	public boolean showTransportMap;
	public boolean showWhatson;
	public boolean favorite;
	public boolean unsynced;
	public boolean includeChildren;
	public boolean filterFriends;
	public boolean filterOutsideTimezone;
	public boolean favoritesShowDeleted;
	public boolean recentByAttendee;
	
	public boolean categoriesAnd;

	@Nullable
	public Boolean isVoting;
	@Nullable
	public Boolean feedbackSynced;
	public int friendSharing;
	public int friendSource;
	@Nullable
	public Integer favoriteDegreeMin;
	@Nullable
	public Integer favoriteDegreeMax;
	@Nullable
	public Object[] categories;
	public boolean isFloorplan;
	@Nullable
	public LocationRegion coordinateRegion;
	@Nullable
	public String search;
	@Nullable
	public String introType;
	@Nullable
	public String introPage;
	@Nullable
	public String[] introExclude;
	@Nullable
	public String siblingId;
	@Nullable
	public String displayStyle;
	@Nullable
	public String[] detailDisplayTypes;
	@Nullable
	public String metaFilter;
	@Nullable
	public String dataExtensionsKey;
	@Nullable
	public String priceIsFree;
	@Nullable
	public DataObject schedule;
	@Nullable
	public String timeOnlyStart;
	@Nullable
	public String timeOnlyStop;
	@Nullable
	public Date timeStart;
	@Nullable
	public Date timeStop;
	public float proximityMeters;
	@Nullable
	public Integer messageType;
	public boolean messageUnread;
	public double beaconLingerSeconds;
	public boolean beaconOnArrival;
	public boolean beaconOnDeparture;
	@Nullable
	public String interactiveNotifSetIdName;
	@Nullable
	public String interactiveNotifActionIdName;
	public int zoomLevel;

	@Nullable
	public String[] uids;
	@Nullable
	public String[] matchInclude;
	@Nullable
	public String[] matchExclude;

	@Nullable
	public DataObject venue;
	@Nullable
	public DataObject topFilter;
	@Nullable
	public DataObject masterType;
	@Nullable
	public DataObject index;
	@Nullable
	public DataObject category;
	@Nullable
	public DataObject parentObj;
	@Nullable
	public DataObject childObj;
	@Nullable
	public DataObject tag;
	@Nullable
	public DataObject attendee;
	@Nullable
	public DataObject sender;
	@Nullable
	public DataObject recipient;
	@Nullable
	public DataObject mapRegion;
	@Nullable
	public DataObject except;
	public DataObject related;
	
	//	beacons
	@Nullable
	public String beaconGroupId;
	public boolean beaconInRange;
	@Nullable
	public String beaconMajor;
	public int rssi;

	@Nullable
	public Nav analyticsNav;

	public int advertType;
	
	// MARK: CONTROL
	
	public void setSingleDayWithGlobalTimeSlider(@Nullable Date theDate) {
		// Slider hours come from Prefs; a maximum below the minimum is raised to it, and a maximum
		// of 0 means 24.
		int hourMin = Prefs.sharedInstance().getScheduleTimesliderHourMin();
		int hourMax = Prefs.sharedInstance().getScheduleTimesliderHourMax();
		hourMax = (hourMax < hourMin) ? hourMin : hourMax;
		hourMax = (hourMax == 0) ? 24 : hourMax;
		if (theDate != null) {
			// With min 8 and max 20, a date yields date plus 8 hours to date plus 20 hours, and
			// time-only bounds are cleared.
			timeStart = DateUtil.addHours(theDate, hourMin);
			timeStop = DateUtil.addHours(theDate, hourMax);
			timeOnlyStart = timeOnlyStop = null;
		}
		else {
			timeStart = timeStop = null;
			// Without a date, time-only bounds are set only when the slider is narrowed: min 8,
			// max 20 gives "08:00:00" to "20:00:01", a minimum of 4 or less becomes 00, and min 3
			// with max 24 leaves the previous time-only values untouched.
			if (hourMin > 4 || hourMax != 24) {
				timeOnlyStart = String.format("%02d:00:00", (hourMin > 4) ? hourMin : 0);
				timeOnlyStop = String.format("%02d:00:01", hourMax);
			}
		}
	}
	
	public void setSingleDay(@Nullable Date dateIn, double startOffsetSec, double stopOffsetSec) {
		// Offsets are seconds from dateIn; a null date clears both bounds, and time-only bounds
		// are not touched either way.
		if (dateIn != null) {
			DateUtil.uiMidnight(dateIn);
			timeStart = DateUtil.addSeconds(dateIn, startOffsetSec);
			timeStop = DateUtil.addSeconds(dateIn, stopOffsetSec);
		}
		else {
			timeStart = timeStop = null;
		}
	}
	
	public void setOnNowDates(double startOffsetSec) {
		timeOnlyStart = timeOnlyStop = null;
		timeStart = DateUtil.addSeconds(Model.currentDateTime(), startOffsetSec);
		// Start and stop are the same instant, offset from the model's current time.
		timeStop = timeStart;
	}
	
	public void setOnNextDates(double startOffsetSec) {
		timeOnlyStart = timeOnlyStop = null;
		timeStart = DateUtil.addSeconds(Model.currentDateTime(), startOffsetSec);
		// The window runs one hour from the offset start.
		timeStop = DateUtil.addHours(timeStart, 1);
	}
	
	public void setFutureDates() {
		timeOnlyStart = timeOnlyStop = null;
		// Start is the current model time rounded to 5 minutes, then moved back 2 hours; stop is
		// left open as null.
		timeStart = DateUtil.addHours(DateUtil.roundMinutes(Model.currentDateTime(), 5), -2);
		timeStop = null;
	}
	
	@NonNull
	public static String inStatementFromCollection(@Nullable Object[] collection) {
		StringBuilder ret = new StringBuilder();
		if (collection != null) {
			for (Object item : collection) {
				// Data objects contribute their uid and anything else its toString; null or empty
				// uids are skipped, so [object with uid 7, "", "x"] gives "7, x", and a null
				// collection gives the empty string.
				String uid = (item instanceof DataObject) ? ((DataObject)item).getUid() : item.toString();
				if (uid != null && uid.length() > 0) {
					if (ret.length() > 0) {ret.append(", ");}
					ret.append(uid);
				}
			}
		} 
		return ret.toString();
	}
		
}

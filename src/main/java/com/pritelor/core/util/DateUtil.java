package com.pritelor.core.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtil {

    /**
     * Reads "yyyy-MM-dd", "yyyy-MM-dd HH:mm[:ss]" and the same with a 'T', optional fractional
     * seconds and a zone ("Z" or "+hh:mm"). Text without a zone is local time. Gives null for
     * anything else.
     */
    @Nullable
    public static Date dateFromISO(@Nullable String iso) {
        if (iso == null) {
            return null;
        }
        // The space form "yyyy-MM-dd HH:mm" is read like the 'T' form.
        String s = iso.trim().replace(' ', 'T');
        TimeZone zone = TimeZone.getDefault();
        if (s.endsWith("Z")) {
            zone = TimeZone.getTimeZone("UTC");
            s = s.substring(0, s.length() - 1);
        } else if (s.length() > 19 && (s.charAt(s.length() - 6) == '+' || s.charAt(s.length() - 6) == '-')) {
            // "GMT+hh:mm" is a custom zone id that TimeZone accepts.
            zone = TimeZone.getTimeZone("GMT" + s.substring(s.length() - 6));
            s = s.substring(0, s.length() - 6);
        }
        int dot = s.indexOf('.');
        // Fractional seconds are cut, not rounded, so milliseconds are lost.
        if (dot > 0) {
            s = s.substring(0, dot);
        }
        // Length 10 is a bare date, 16 has no seconds, and anything else gets the seconds pattern.
        String pattern = (s.length() == 10 ? "yyyy-MM-dd" : s.length() == 16 ? "yyyy-MM-dd'T'HH:mm" : "yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Not lenient, so a month of 13 or an hour of 25 gives null instead of rolling over.
        format.setLenient(false);
        format.setTimeZone(zone);
        try {
            return format.parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    @Nullable
    public static Date addSeconds(@Nullable Date d, double seconds) {
        // Rounded to the millisecond, e.g. 1.5 seconds adds 1500 ms.
        return d == null ? null : new Date(d.getTime() + Math.round(seconds * 1000));
    }

    @Nullable
    public static Date addHours(@Nullable Date d, int hours) {
        // Multiplied as a double, so a large hour count cannot overflow int.
        return addSeconds(d, hours * 3600.0);
    }

    /**
     * Rounds down to a whole number of minutes, e.g. 10:17:42 with 5 gives 10:15:00.
     */
    @Nullable
    public static Date roundMinutes(@Nullable Date d, int minutes) {
        if (d == null || minutes <= 0) {
            return d;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Integer division: minute 17 with 5 gives 17 / 5 * 5 = 15; the hour stays as it is.
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) / minutes * minutes);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Sets the given date itself to the local midnight that starts its day, and returns it.
     */
    @Nullable
    public static Date uiMidnight(@Nullable Date d) {
        if (d != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            d.setTime(cal.getTimeInMillis());
        }
        return d;
    }

    private static String format(@Nullable Date d, String pattern) {
        // A null date gives ""; a new formatter is made for each call, so none is shared between
        // threads.
        return d == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(d);
    }

    private static boolean sameDay(@NonNull Date d1, @NonNull Date d2) {
        // Compared as local calendar days.
        return format(d1, "yyyyMMdd").equals(format(d2, "yyyyMMdd"));
    }

    /**
     * Local time such as "9:30 AM"; amPm false leaves out the marker.
     */
    @NonNull
    public static String uiTime(@Nullable Date d, boolean amPm) {
        return format(d, amPm ? "h:mm a" : "h:mm");
    }

    @NonNull
    public static String uiTimeRange(@Nullable Date start, @Nullable Date stop, boolean amPm) {
        // If either end is missing, only the start time is shown, or "" when the start is missing
        // too.
        return (start == null || stop == null) ? uiTime(start, amPm) : uiTime(start, amPm) + " - " + uiTime(stop, amPm);
    }

    /**
     * Such as "Jul 5".
     */
    @NonNull
    public static String uiMonthDay(@Nullable Date d) {
        return format(d, "MMM d");
    }

    /**
     * Such as "Fri, Jul 5 9:30 AM".
     */
    @NonNull
    public static String uiMonthDayTime(@Nullable Date d, boolean amPm) {
        return d == null ? "" : format(d, "EEE, ") + uiMonthDay(d) + " " + uiTime(d, amPm);
    }

    /**
     * The stop shows its time only when it falls on the start's day, else its day and time.
     */
    @NonNull
    public static String uiMonthDayRange(@Nullable Date start, @Nullable Date stop, boolean amPm) {
        if (start == null || stop == null) {
            return uiMonthDayTime(start, amPm);
        }
        return uiMonthDayTime(start, amPm) + " - " + (sameDay(start, stop) ? uiTime(stop, amPm) : uiMonthDayTime(stop, amPm));
    }

    /**
     * Two ranges conflict when they overlap or start together. A missing stop makes the range
     * the instant of its start; a missing start never conflicts.
     */
    public static boolean timeRangesConflict(@Nullable Date start1, @Nullable Date stop1, @Nullable Date start2, @Nullable Date stop2) {
        if (start1 == null || start2 == null) {
            return false;
        }
        Date end1 = (stop1 == null ? start1 : stop1);
        Date end2 = (stop2 == null ? start2 : stop2);
        // 10:00-11:00 and 11:00-12:00 only touch and do not conflict, but two instants at 10:00
        // do, through equals.
        return start1.equals(start2) || (start1.before(end2) && start2.before(end1));
    }
}

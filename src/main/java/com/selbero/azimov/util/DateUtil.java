package com.selbero.azimov.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * The form dates are written to the databases in; core DateUtil.dateFromISO reads it back.
     */
    private static final String UTC_ISO_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * The local midnight that starts the day of the date, as a new Date; null for null.
     */
    public static Date midnight(Date date) {
        // A copy is passed, so the caller's Date is never handed to uiMidnight itself.
        return date == null ? null : com.pritelor.core.util.DateUtil.uiMidnight(new Date(date.getTime()));
    }

    public static String getDatetimeAsUtcIsoString(Date date) {
        if (date == null) {
            return null;
        }
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // keeps the digits ASCII. Milliseconds are dropped.
        SimpleDateFormat format = new SimpleDateFormat(UTC_ISO_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}

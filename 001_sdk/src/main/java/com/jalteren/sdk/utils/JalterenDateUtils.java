/*
 * Converts dates to and from the servers' text forms. Both patterns are applied with the US locale
 * and the UTC zone, so the output follows neither the device's language nor its zone. For example,
 * new Date(0) gives "1970-01-01T00:00:00Z" and "01/01/1970 12:00:00 AM".
 */
package com.jalteren.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats of the JALTEREN servers. Times are exchanged in UTC, e.g. "2015-01-16T14:30:00Z".
 */
public final class JalterenDateUtils {

    /**
     * Format of the dates the servers send and take.
     */
    private static final String JALTEREN_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Format of the PHS time stamps, e.g. "06/21/2011 8:20:40 PM".
     */
    private static final String CS_TIME_FORMAT = "MM/dd/yyyy h:mm:ss a";

    private JalterenDateUtils() {
    }

    private static SimpleDateFormat getFormat(String pattern) {
        // SimpleDateFormat is not thread safe, so each call gets its own.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // The 'Z' in the server pattern is a literal, not a zone, so parsed digits are read as UTC
        // only because of this setting.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * @param value a date string such as "2015-01-16T14:30:00Z".
     * @return the date.
     * @throws ParseException for a null or malformed value.
     */
    public static Date getDateFromString(String value) throws ParseException {
        if (value == null) {
            throw new ParseException("Date string is null.", 0);
        }

        // DateFormat.parse(String) reads from the start and ignores trailing text, so a valid date
        // followed by extra characters still parses.
        return getFormat(JALTEREN_TIME_FORMAT).parse(value);
    }

    /**
     * @param date a date, or null.
     * @return the date in the servers' format, or null for a null date.
     */
    public static String getStringFromDate(Date date) {
        if (date == null) {
            return null;
        }

        return getFormat(JALTEREN_TIME_FORMAT).format(date);
    }

    /**
     * @param date a date, or null.
     * @return the date in UTC in the servers' format, or null for a null date.
     */
    public static String getStringFromDateUtc(Date date) {
        // Gives the same result as getStringFromDate, whose format already uses UTC.
        return getStringFromDate(date);
    }

    /**
     * @param timeMs milliseconds since the epoch.
     * @return the time as the PHS data carry it, e.g. "06/21/2011 8:20:40 PM".
     */
    public static String getCSTimeFormatFromMS(long timeMs) {
        // h is the unpadded 12-hour hour and a the AM/PM marker, so midnight prints as "12:00:00
        // AM".
        return getFormat(CS_TIME_FORMAT).format(new Date(timeMs));
    }
}

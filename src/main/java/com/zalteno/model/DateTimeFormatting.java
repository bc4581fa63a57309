/*
 * Turns Unix timestamps in seconds into display strings, multiplying by 1000 for milliseconds and
 * formatting in the JVM's default time zone.
 */
package com.zalteno.model;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeFormatting {
    // timestamp: 1235743231
    public static String timestampToDateTime(long timestamp) {
        // hh is a 12-hour clock paired with the English AM/PM marker, so 0 in UTC gives 01-01-1970
        // 12:00 AM.
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.ENGLISH);
        String date = mDateFormat.format(timestamp * 1000L);
        return date;
    }

    // timestamp: 1235743231
    public static String timestampToDate(long timestamp) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String date = mDateFormat.format(timestamp * 1000L);
        return date;
    }
}

/*
 * Turns Unix timestamps in seconds into English-locale strings in the default time zone,
 * multiplying by 1000 because SimpleDateFormat works in milliseconds.
 */
package com.zalteno.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateTimeFormatting {

    /**
     * hh with a gives 12-hour time, so 0 in a UTC zone prints 01/01/1970 12:00 AM.
     */
    public static String timestampToDateTime(long timestamp) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a", Locale.ENGLISH);
        String date = mDateFormat.format(timestamp * 1000);

        return date;
    }

    public static String timestampToDate(long timestamp) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String date = mDateFormat.format(timestamp * 1000);

        return date;
    }

    /**
     * HH is 24-hour, so 13:05:09 ends the name with _130509.
     */
    public static String getDateTimeFileName(long timestamp) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.ENGLISH);
        String date = mDateFormat.format(timestamp * 1000);

        return date;
    }
}

package com.lanvevan.tracker.utils;

import android.content.Context;

import com.lanvevan.tracker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts in the phone's time zone. Times are milliseconds since 1970.
 */
public class DateUtil {
    /**
     * HH is the 24-hour clock.
     */
    private static final String FORMAT_FULL = "yyyy-MM-dd HH:mm:ss";

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" (single-digit fields such as "2024-3-5 7:05:00" also parse);
     * null when the text does not parse.
     */
    public static Date getDateByStringTime(String time) {
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe. Parsing is
            // lenient, so "2024-13-01 00:00:00" rolls over into January 2025.
            return new SimpleDateFormat(FORMAT_FULL, Locale.US).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * As getDateByStringTime, in milliseconds; 0 when the text does not parse.
     */
    public static long getLongByStringTime(String time) {
        Date date = getDateByStringTime(time);
        // 0 also stands for the 1970 epoch itself, so callers cannot tell it apart from a failed
        // parse.
        return date == null ? 0 : date.getTime();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String getStringTimeByLong(long time) {
        return new SimpleDateFormat(FORMAT_FULL, Locale.US).format(new Date(time));
    }

    /**
     * "yyyy-MM-dd".
     */
    public static String getYMDByLongTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }

    /**
     * "yyyy-MM-dd HH:mm".
     */
    public static String getYyyyMMddHHmm(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /**
     * The phone's current offset from UTC in minutes, for example 480 for UTC+08:00.
     */
    public static int getTimeZoneMinutes() {
        // The offset at this moment, daylight saving included; a zone such as UTC+05:45 gives 345.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
    }

    /**
     * A duration as days, hours and minutes, for example "2d 3h 5min"; under a minute it is
     * given in seconds. Zero parts are left out.
     */
    public static String getTimeDescription(long millis, Context context) {
        // Negative durations count as 0, giving "0" seconds; 59,999 ms truncates to 59 seconds.
        long seconds = Math.max(0, millis / 1000);
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        // Leftover seconds are dropped once a minute is reached: 90 s gives "1min", and 183,900 s
        // gives "2d 3h 5min".
        long minutes = seconds % 3600 / 60;
        if (days == 0 && hours == 0 && minutes == 0) {
            return seconds + context.getString(R.string.unit_second);
        }
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append(context.getString(R.string.unit_day));
        }
        if (hours > 0) {
            // A space only goes between parts that are present, so 2 days and 5 minutes gives "2d
            // 5min".
            if (sb.length() > 0) sb.append(' ');
            sb.append(hours).append(context.getString(R.string.unit_hour));
        }
        if (minutes > 0) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(minutes).append(context.getString(R.string.unit_minute));
        }
        return sb.toString();
    }
}

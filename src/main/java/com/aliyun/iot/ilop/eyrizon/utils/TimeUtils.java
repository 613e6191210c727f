package com.aliyun.iot.ilop.eyrizon.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /** Milliseconds since the epoch, as the Aliyun services send them, to a date string. */
    public static String aLiyunTimeStamp2Date(String millis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(Long.parseLong(millis)));
    }

    /** Seconds since the epoch to a date string. */
    public static String timestamp2Date(String seconds, String format) {
        return aLiyunTimeStamp2Date(Long.parseLong(seconds) * 1000L + "", format);
    }

    /** A date string to seconds since the epoch; "" when it can't be read. */
    public static String date2TimeStamp(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime() / 1000L + "";
        } catch (ParseException e) {
            return "";
        }
    }

    /** Seconds to "mm:ss", or "HH:mm:ss" from one hour up. */
    public static String formatTimesAuto(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String getFormatDay(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
    }

    public static String getFormatDayWithTime(long millis, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    /** "yyyy-M-d HH:mm:ss" to milliseconds since the epoch; 0 when it can't be read. */
    public static long getTimeLongFormStr(String date) {
        return parseMillis(date, "yyyy-M-d HH:mm:ss");
    }

    /** "yyyy/MM/dd HH:mm:ss" to milliseconds since the epoch; 0 when it can't be read. */
    public static long string2Millis(String date) {
        return parseMillis(date, "yyyy/MM/dd HH:mm:ss");
    }

    /** Local midnight of the day that holds the given time, in milliseconds. */
    public static long getMidnightTimeStamp(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long parseMillis(String date, String format) {
        try {
            return new SimpleDateFormat(format, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            return 0L;
        }
    }
}

package com.evrovel.fengzhan.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Scan time stored with a parcel.
     */
    public static SimpleDateFormat scanTimesdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * yyyy-MM-dd
     */
    public static String getDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Parses a yyyy-MM-dd text; null when it does not parse.
     */
    public static Date getDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String getDate1(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Whole days between two times in milliseconds.
     */
    public static int getDatePoor(long start, long end) {
        return (int) ((end - start) / DAY);
    }

    /**
     * Milliseconds of a yyyy-MM-dd HH:mm:ss text; 0 when it does not parse.
     */
    public static long getLongTime(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * HH:mm, or "" for no date.
     */
    public static String getHour_Min(Date date) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String getTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }

    public static String getTime(long time) {
        return getTime(new Date(time));
    }

    /**
     * yyyy-MM
     */
    public static String getY_Month(Date date) {
        return new SimpleDateFormat("yyyy-MM").format(date);
    }

    /**
     * A server time (yyyy-MM-dd HH:mm:ss) shown without seconds; text that does not parse is
     * returned as it came.
     */
    public static String changeTime(String createTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(createTime);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
        } catch (Exception e) {
            return createTime;
        }
    }
}

package com.evrovel.fengzhan.utils;

import java.util.Calendar;

/**
 * Calendar checks of a time in milliseconds against the current local date.
 */
public class TimeUtil {

    public static boolean isToday2(long time) {
        return isSameDay(time, Calendar.getInstance());
    }

    public static boolean isYesterday(long time) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        return isSameDay(time, yesterday);
    }

    /**
     * True when the time falls in the current year.
     */
    public static boolean isOneYear(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    private static boolean isSameDay(long time, Calendar day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return c.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}

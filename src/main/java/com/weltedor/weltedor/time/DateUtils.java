/*
 * Static date helpers in the device's default time zone that all work through one shared Calendar,
 * created when the class loads. Each method first sets that Calendar to the given millisecond
 * time, then adds, sets or reads a field.
 */
package com.weltedor.weltedor.time;

import java.util.Calendar;

/**
 * date time helpers
 */

public class DateUtils {
    private static Calendar calendar = getCalendar();

    public static long plus12Hours(long date) {
        calendar.setTimeInMillis(date);
        calendar.add(Calendar.HOUR_OF_DAY, 12);
        return calendar.getTimeInMillis();
    }

    public static long addField(long date, int field, int amount) {
        calendar.setTimeInMillis(date);
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    /**
     * Compares whole seconds after integer division, so 1000 ms and 1999 ms both give 1 and
     * compare equal.
     */
    public static int compareSeconds(long date1, long date2) {
        long sec1 = date1/1000;
        long sec2 = date2/1000;
        if (sec1 == sec2) {
            return 0;
        }

        if (sec1 < sec2) {
            return -1;
        }

        return 1;
    }

    /**
     * Moves to midnight or noon of the same day, with minutes and seconds zeroed; for 15:20 with
     * after=false it returns 00:00:00.
     */
    public static long getHalfDayStart(long date, boolean after) {
        calendar.setTimeInMillis(date);
        if (after) {
            calendar.set(Calendar.HOUR_OF_DAY, 12);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Ends a half day at 11:59:59 or 23:59:59 of the same day.
     */
    public static long getHalfDayEnd(long date, boolean after) {
        calendar.setTimeInMillis(date);
        if (after) {
            calendar.set(Calendar.HOUR_OF_DAY, 23);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 11);
        }
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTimeInMillis();
    }

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static int getField(long date, int field) {
        calendar.setTimeInMillis(date);
        return calendar.get(field);
    }
}

package com.weltedor.weltedor.data.entry.date;

import com.weltedor.weltedor.time.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A point in time in milliseconds, read as a position on the 12-hour clock face.
 */
public class Duration implements Comparable<Duration> {

    private long time;

    /**
     * Milliseconds since the epoch, as System.currentTimeMillis gives them.
     */
    public Duration(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * Compares whole seconds and returns exactly -1, 0 or 1.
     */
    @Override
    public int compareTo(Duration other) {
        return DateUtils.compareSeconds(time, other.time);
    }

    /**
     * Hour on the 12-hour dial, 0-11.
     */
    public int getHours() {
        // Calendar.HOUR gives 0 for both noon and midnight; 18:05 reads as 6.
        return DateUtils.getField(time, Calendar.HOUR);
    }

    public int getMinutes() {
        return DateUtils.getField(time, Calendar.MINUTE);
    }

    public int getSeconds() {
        return DateUtils.getField(time, Calendar.SECOND);
    }

    /**
     * Clock text for badges and rows, e.g. "18:05".
     */
    @Override
    public String toString() {
        // 24-hour text in the default time zone, although the dial is 12-hour.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }
}

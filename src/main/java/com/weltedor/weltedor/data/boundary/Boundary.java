package com.weltedor.weltedor.data.boundary;

import com.weltedor.weltedor.data.entry.date.Duration;
import com.weltedor.weltedor.time.DateUtils;

import java.util.Calendar;

/**
 * A half-day, 00:00:00-11:59:59 or 12:00:00-23:59:59; a map key for the sessions inside it.
 */
public class Boundary {

    private long time;
    private Duration start;
    private Duration end;

    public Boundary(long time) {
        this.time = time;
    }

    /**
     * Snaps to the half-day holding the time given to the constructor.
     */
    public void align() {
        // Exactly 12:00:00 belongs to the second half. align must run before the getters, equals
        // or hashCode, because they read start and end.
        boolean after = DateUtils.getField(time, Calendar.HOUR_OF_DAY) >= 12;
        start = new Duration(DateUtils.getHalfDayStart(time, after));
        end = new Duration(DateUtils.getHalfDayEnd(time, after));
    }

    public Duration getStart() {
        return start;
    }

    public Duration getEnd() {
        return end;
    }

    /**
     * The following half-day, which starts one second after this one ends.
     */
    public Boundary next() {
        // Example: an end of 23:59:59 plus one second gives 00:00:00 the next day, which aligns to
        // 00:00:00-11:59:59.
        Boundary next = new Boundary(DateUtils.addField(end.getTime(), Calendar.SECOND, 1));
        next.align();
        return next;
    }

    /**
     * Equal at second granularity: the half-day edges keep the milliseconds of the time they were
     * built from.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Boundary)) {
            return false;
        }
        Boundary other = (Boundary) o;
        return start.compareTo(other.start) == 0 && end.compareTo(other.end) == 0;
    }

    @Override
    public int hashCode() {
        // Uses only the start second; equal boundaries share it, so this agrees with equals.
        return (int) (start.getTime() / 1000);
    }
}

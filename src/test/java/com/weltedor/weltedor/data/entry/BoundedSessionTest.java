/*
 * Checks that Duration compares at whole-second precision and reads hours on a twelve-hour scale,
 * and where BoundedSession's half-hour thresholds fall for a long session and for a gap to the
 * next session.
 */
package com.weltedor.weltedor.data.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltedor.weltedor.data.entry.date.Duration;

import org.junit.Test;

import java.util.Calendar;

/**
 * The rules of a session and of its points in time, as the clock face and the grouping read them.
 */
public class BoundedSessionTest {

    private static long at(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JUNE, 12, hour, minute, second);
        return c.getTimeInMillis();
    }

    private static BoundedSession session(long start, long end) {
        return new BoundedSession(new Duration(start), new Duration(end));
    }

    @Test
    public void timesCompareByWholeSecondsAndReadOnATwelveHourDial() {
        // Milliseconds are dropped: 09:00:01.000 equals 09:00:01.999, and 09:00:01.999 is still
        // before 09:00:02.
        assertEquals(0, new Duration(at(9, 0, 1)).compareTo(new Duration(at(9, 0, 1) + 999)));
        assertEquals(-1, new Duration(at(9, 0, 1) + 999).compareTo(new Duration(at(9, 0, 2))));
        assertEquals(1, new Duration(at(9, 0, 2)).compareTo(new Duration(at(9, 0, 1) + 999)));

        Duration afternoon = new Duration(at(13, 5, 9));
        // 13:05:09 reads as hour 1, and 12:30 reads as hour 0, while toString keeps 13:05.
        assertEquals(1, afternoon.getHours());
        assertEquals(5, afternoon.getMinutes());
        assertEquals(9, afternoon.getSeconds());
        assertEquals(0, new Duration(at(12, 30, 0)).getHours());
        assertEquals("13:05", afternoon.toString());
    }

    @Test
    public void halfAnHourMakesASessionLongAndAGapBetweenGroups() {
        // 29:59 is not long, and exactly 30:00 is.
        assertFalse(session(at(9, 0, 0), at(9, 29, 59)).isLong());
        assertTrue(session(at(9, 0, 0), at(9, 30, 0)).isLong());

        BoundedSession first = session(at(9, 0, 0), at(9, 10, 0));
        // The gap runs from the first session's end at 09:10. A start at 09:39:59 is no gap, and
        // 09:40:00 is one.
        assertFalse(first.hasGapTo(session(at(9, 39, 59), at(9, 50, 0))));
        assertTrue(first.hasGapTo(session(at(9, 40, 0), at(9, 50, 0))));
    }
}

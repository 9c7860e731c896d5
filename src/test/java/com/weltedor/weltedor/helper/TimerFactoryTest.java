/*
 * Checks how TimerFactory turns a TimeRange given in seconds into a Countdown in milliseconds, and
 * which ranges it refuses by returning null.
 */
package com.weltedor.weltedor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltedor.weltedor.data.entry.Countdown;
import com.weltedor.weltedor.data.model.online.TimeRange;

import org.junit.Test;

public class TimerFactoryTest {

    private static TimeRange range(long begin, long end) {
        TimeRange range = new TimeRange();
        range.begin = begin;
        range.end = end;
        return range;
    }

    @Test
    public void rangesInSecondsBecomeSessionsAndOnlyTheOpenOneMayLackAnEnd() {
        TimerFactory factory = new TimerFactory();

        Countdown closed = factory.createTimer(range(1718000000, 1718000600), false);
        // 1718000000 s × 1000 = 1718000000000 ms, the start Date's epoch time.
        assertEquals(1718000000000L, closed.getStart().getTime());
        assertEquals(1718000600000L, closed.getEnd().getTime());
        assertFalse(closed.isOngoing());

        // An end of 0 is accepted here because the second argument marks the range as open.
        Countdown going = factory.createTimer(range(1718000000, 0), true);
        assertTrue(going.isOngoing());

        // Null for a closed range whose end is 0, and for a range whose begin is 0 even when it is
        // open.
        assertNull(factory.createTimer(range(1718000000, 0), false));
        assertNull(factory.createTimer(range(0, 1718000600), true));
    }
}

/*
 * Creates each cache with ContextRangeCache.create(null) and fills it with one update from an
 * EntryGroup. Each read goes through a Boundary aligned from any time in a half-day. lookup turns
 * each group into a bracketed list of HH:mm:ss start-end pairs joined by spaces, so one string
 * assertion covers cutting, grouping and order together. All times come from the at helper in the
 * default local time zone.
 */
package com.weltedor.weltedor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltedor.weltedor.data.boundary.Boundary;
import com.weltedor.weltedor.data.entry.BoundedSession;
import com.weltedor.weltedor.data.entry.Countdown;
import com.weltedor.weltedor.data.entry.date.Duration;
import com.weltedor.weltedor.session.EntryGroup;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Sessions cut at half-day edges and grouped by gaps, looked up by half-day (ContextRangeCache as
 * the statistics screen fills it).
 */
public class RangeCacheTest {

    /** Local time on 12 June 2024 plus some days. */
    private static long at(int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        // clear() also zeroes the milliseconds, so every time is a whole second. A day past the
        // month's end rolls into the next month.
        c.clear();
        c.set(2024, Calendar.JUNE, 12 + day, hour, minute, second);
        return c.getTimeInMillis();
    }

    private static Countdown session(long start, long end) {
        return new BoundedSession(new Duration(start), new Duration(end));
    }

    private static RangeCache cache(boolean forceComplete, Countdown... sessions) {
        // A null context is enough for the cache in these tests.
        RangeCache cache = ContextRangeCache.create(null);
        cache.update(new EntryGroup(Arrays.asList(sessions)), forceComplete);
        return cache;
    }

    /** The groups of the half-day holding the time, e.g. "[11:30:00-11:59:59 13:00:00-13:10:00]". */
    private static String lookup(RangeCache cache, long time) {
        Boundary boundary = new Boundary(time);
        // The tests show that any time in a half-day, once aligned, finds the same groups.
        boundary.align();
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        List<String> groups = new ArrayList<>();
        for (EntryGroup group : cache.lookup(boundary)) {
            List<String> items = new ArrayList<>();
            for (Countdown item : group.getItems()) {
                items.add(format.format(item.getStart().getTime()) + "-" + format.format(item.getEnd().getTime()));
            }
            groups.add(items.toString());
        }
        return String.join(" ", groups);
    }

    @Test
    public void sessionsAreCutAtHalfDayEdges() {
        RangeCache cache = cache(false,
                session(at(0, 22, 0, 0), at(1, 13, 0, 0)),
                session(at(0, 11, 30, 0), at(0, 12, 20, 0)));

        // A session from 22:00 to 13:00 the next day is cut into 22:00-23:59:59, 00:00-11:59:59
        // and 12:00-13:00. A cut piece ends one second before the edge, and 11:30-12:20 splits the
        // same way at noon.
        assertEquals("[11:30:00-11:59:59]", lookup(cache, at(0, 3, 0, 0)));
        // 12:20 and 22:00 are far apart, so they form two groups, earliest first.
        assertEquals("[12:00:00-12:20:00] [22:00:00-23:59:59]", lookup(cache, at(0, 15, 0, 0)));
        assertEquals("[00:00:00-11:59:59]", lookup(cache, at(1, 3, 0, 0)));
        assertEquals("[12:00:00-13:00:00]", lookup(cache, at(1, 15, 0, 0)));
    }

    @Test
    public void sessionsLessThanHalfAnHourApartShareAGroup() {
        // The sessions are given out of order, and the cache puts them in time order within each
        // half-day.
        RangeCache cache = cache(false,
                session(at(0, 3, 0, 0), at(0, 3, 10, 0)),
                session(at(0, 14, 20, 0), at(0, 14, 30, 0)),
                session(at(0, 1, 0, 0), at(0, 1, 10, 0)),
                session(at(0, 13, 0, 0), at(0, 13, 10, 0)),
                session(at(1, 5, 0, 0), at(1, 5, 10, 0)),
                session(at(0, 1, 20, 0), at(0, 1, 30, 0)),
                session(at(0, 13, 40, 0), at(0, 14, 10, 0)));

        // 01:10 to 01:20 is a 10-minute gap, so the two share a group. 01:30 to 03:00 starts a new
        // group.
        assertEquals("[01:00:00-01:10:00, 01:20:00-01:30:00] [03:00:00-03:10:00]", lookup(cache, at(0, 6, 0, 0)));
        // 13:10 to 13:40 is exactly 30 minutes, which already counts as a gap. 14:10 to 14:20 does
        // not.
        assertEquals("[13:00:00-13:10:00] [13:40:00-14:10:00, 14:20:00-14:30:00]", lookup(cache, at(0, 18, 0, 0)));
        assertEquals("[05:00:00-05:10:00]", lookup(cache, at(1, 6, 0, 0)));
    }

    @Test
    public void aHalfDayIsFoundFromAnyTimeInItAndAnUnknownOneIsEmpty() {
        RangeCache cache = cache(false, session(at(0, 5, 0, 0), at(0, 5, 10, 0)));

        // 11:59:59.999 still falls in the morning half-day, while 12:00:00 opens the empty
        // afternoon one.
        assertEquals("[05:00:00-05:10:00]", lookup(cache, at(0, 11, 59, 59) + 999));
        assertEquals("[05:00:00-05:10:00]", lookup(cache, at(0, 0, 0, 0)));
        assertEquals("", lookup(cache, at(0, 12, 0, 0)));
        assertEquals("", lookup(cache, at(1, 5, 0, 0)));
    }

    @Test
    public void aNewUpdateDropsTheHalfDaysItNoLongerCovers() {
        RangeCache cache = cache(false,
                session(at(0, 5, 0, 0), at(0, 5, 10, 0)),
                session(at(1, 5, 0, 0), at(1, 5, 10, 0)));

        // The second update replaces the first completely, so the first day's half-day disappears.
        // An empty group then clears everything.
        cache.update(new EntryGroup(Arrays.asList(session(at(1, 5, 0, 0), at(1, 5, 10, 0)))), false);
        assertEquals("", lookup(cache, at(0, 5, 0, 0)));
        assertEquals("[05:00:00-05:10:00]", lookup(cache, at(1, 5, 0, 0)));

        cache.update(new EntryGroup(new ArrayList<>()), false);
        assertEquals("", lookup(cache, at(1, 5, 0, 0)));
    }

    @Test
    public void onlyTheLastPieceOfASessionStillGoingIsCompletedAtNow() {
        // The end of 0 is replaced by setOpenEnded. forceComplete true lets the piece in the
        // current half-day end near now and stay ongoing.
        Countdown going = session(at(0, 11, 0, 0), 0);
        going.setOpenEnded();
        RangeCache cache = cache(true, going);
        long now = System.currentTimeMillis();

        Boundary boundary = new Boundary(now);
        boundary.align();
        List<EntryGroup> groups = cache.lookup(boundary);
        Countdown last = groups.get(0).getItems().get(0);
        assertEquals(1, groups.size());
        assertTrue(last.isOngoing());
        // The last piece starts exactly at the start of the current half-day.
        assertEquals(0, boundary.getStart().compareTo(last.getStart()));
        // Allows one second between the end set by the cache and the now read here.
        assertTrue(Math.abs(last.getEnd().getTime() - now) < 1000);

        assertEquals("[11:00:00-11:59:59]", lookup(cache, at(0, 3, 0, 0)));
        assertEquals("[00:00:00-11:59:59]", lookup(cache, at(1, 3, 0, 0)));
        Boundary first = new Boundary(at(0, 3, 0, 0));
        first.align();
        // Earlier pieces end at their half-day edge and are not ongoing.
        assertTrue(!cache.lookup(first).get(0).getItems().get(0).isOngoing());
    }
}

package com.weltedor.weltedor.ui.statistics.clockpie;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.data.entry.BoundedSession;
import com.weltedor.weltedor.data.entry.Countdown;
import com.weltedor.weltedor.data.entry.date.Duration;
import com.weltedor.weltedor.session.EntryGroup;
import com.weltedor.weltedor.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Which sector a tap on the clock face selects. */
@RunWith(RobolectricTestRunner.class)
public class ClockPieTouchHandlerTest {

    private ClockPieView pie;
    private final List<Integer> selected = new ArrayList<>();
    private final List<EntryGroup> groups = new ArrayList<>();

    private static long at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2024, Calendar.JUNE, 12, hour, minute, 0);
        return c.getTimeInMillis();
    }

    @Before
    public void showSessions() {
        // One group each, oldest first: 0-5, 30-50 (two badges), 85-95, 130-140, 175-185,
        // 220-230, 265-275 and 310-320 degrees.
        int[][] sessions = {{0, 0, 0, 10}, {1, 0, 1, 40}, {2, 50, 3, 10}, {4, 20, 4, 40},
                {5, 50, 6, 10}, {7, 20, 7, 40}, {8, 50, 9, 10}, {10, 20, 10, 40}};
        for (int[] s : sessions) {
            Countdown session = new BoundedSession(new Duration(at(s[0], s[1])), new Duration(at(s[2], s[3])));
            groups.add(new EntryGroup(Collections.singletonList(session)));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pie = new ClockPieView(activity);
        activity.setContentView(pie);
        pie.createClockBitmap();
        pie.setOnIntervalSelectedListener(selected::add);
        pie.setData(groups);
        Await.idle(100);
    }

    /** Taps at a distance from the centre and an angle clockwise from 12 o'clock. */
    private int tap(float x, float y) {
        long now = SystemClock.uptimeMillis();
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Await.idle(50);
        return selected.isEmpty() ? -1 : selected.remove(selected.size() - 1);
    }

    private int tapAt(double degrees) {
        double r = pie.radius * 0.6;
        return tap((float) (pie.center.x + r * Math.sin(Math.toRadians(degrees))),
                (float) (pie.center.y - r * Math.cos(Math.toRadians(degrees))));
    }

    @Test
    public void aTapSelectsTheSectorUnderItOnTheAxesAndInEachQuarter() {
        float cx = pie.center.x;
        float cy = pie.center.y;
        float r = pie.radius / 2f;
        assertEquals(0, tap(cx, cy - r));
        assertEquals(2, tap(cx + r, cy));
        assertEquals(4, tap(cx, cy + r));
        assertEquals(6, tap(cx - r, cy));

        assertEquals(1, tapAt(45));
        assertEquals(3, tapAt(135));
        assertEquals(5, tapAt(225));
        assertEquals(7, tapAt(315));
        assertEquals(-1, tapAt(60));
    }

    @Test
    public void aNarrowSectorIsWidenedForTaps() {
        assertEquals(0, tapAt(12));
        assertEquals(0, tapAt(355));
        assertEquals(-1, tapAt(20));
    }

    @Test
    public void aTapOnABadgeOutsideThePieSelectsItsSector() {
        // The sector at 175-185 degrees is the fifth: its badge comes after two for the long one.
        PieLabel label = PieLabelBuilder.buildLabels(groups.get(4).getItems()).get(0);
        RectF badge = LabelPlacer.labelRect(label.getAngle(),
                pie.getResources().getDimensionPixelOffset(R.dimen.badgeWidth),
                pie.getResources().getDimensionPixelOffset(R.dimen.badgeHeight), pie.center, pie.radius);

        assertEquals(4, tap(badge.right - 2, badge.centerY()));
        assertEquals(4, tap(badge.centerX(), badge.centerY()));
    }

    @Test
    public void aSectorPastTwelveSweepsForward() {
        ClockSector sector = new ClockSector(new BoundedSession(new Duration(at(11, 0)), new Duration(at(13, 0))));

        assertEquals(60f, sector.getSweepAngle(), 0.01f);
    }
}

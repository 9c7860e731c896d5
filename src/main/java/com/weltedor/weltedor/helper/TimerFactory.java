/*
 * Turns a server time range in seconds into a Countdown. It returns null when no begin is set, or
 * when no end is set and an open-ended timer is not allowed.
 */
package com.weltedor.weltedor.helper;

import com.weltedor.weltedor.data.entry.BoundedSession;
import com.weltedor.weltedor.data.entry.Countdown;
import com.weltedor.weltedor.data.entry.date.Duration;
import com.weltedor.weltedor.data.model.online.TimeRange;

public class TimerFactory {

    public Countdown createTimer(TimeRange timeRange, boolean open) {
        if (timeRange.begin == 0) {
            return null;
        }

        if (timeRange.end == 0 && !open) {
            return null;
        }

        // Seconds become milliseconds, e.g. begin 100, end 0 with open true gives Duration(100000)
        // and Duration(0) and is then marked open ended.
        Countdown timer = new BoundedSession(new Duration(timeRange.begin * 1000L),
                new Duration(timeRange.end * 1000L));

        // A negative end passes the check above even when open is false, and is also made open
        // ended.
        if (timeRange.end <= 0) {
            timer.setOpenEnded();
        }

        return timer;
    }
}

package com.weltedor.weltedor.data.entry;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.data.entry.date.Duration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A session between two points in time; an open-ended one runs until now.
 */
public class BoundedSession implements Countdown {

    /**
     * In seconds: half an hour, 15 degrees on the dial, the width below which a sector is narrow.
     */
    private static final long MIN_DURATION = 1800;

    private Duration start;
    private Duration end;
    private boolean ongoing = false;

    public BoundedSession(Duration start, Duration end) {
        this.start = start;
        this.end = end;
    }

    /**
     * Shorter sessions get one badge, and sessions closer than this form one group.
     */
    public static long minDuration() {
        return MIN_DURATION;
    }

    @Override
    public Duration getStart() {
        return start;
    }

    @Override
    public Duration getEnd() {
        // An open end is null and follows the current time.
        if (end == null) {
            return new Duration(System.currentTimeMillis());
        }
        return end;
    }

    @Override
    public boolean isLong() {
        // MIN_DURATION is in seconds, hence the factor 1000; 10:00 to 10:30 is exactly 1,800,000
        // ms and counts as long.
        return getEnd().getTime() - start.getTime() >= MIN_DURATION * 1000;
    }

    @Override
    public boolean isOngoing() {
        return ongoing;
    }

    @Override
    public void setOpenEnded() {
        ongoing = true;
        end = null;
    }

    /**
     * Fixes the end at the current time; the piece stands for a session still going, so it keeps
     * showing as online.
     */
    @Override
    public void complete() {
        end = getEnd();
        ongoing = true;
    }

    @Override
    public boolean hasGapTo(Countdown next) {
        // With an end at 10:30, a next start at 11:00 is a gap, but a start at 10:59 is not.
        return next.getStart().getTime() - getEnd().getTime() >= MIN_DURATION * 1000;
    }

    @Override
    public String getTitleText() {
        // Open-ended and completed pieces both show online instead of an end time.
        return start.toString() + " - " + (ongoing ? online() : getEnd().toString());
    }

    @Override
    public String getMoreText() {
        return withSeconds(start) + " - " + (ongoing ? online() : withSeconds(getEnd()));
    }

    private static String online() {
        // Needs App.onCreate to have run, since getInstance is null before that.
        return App.getInstance().getString(R.string.online);
    }

    private static String withSeconds(Duration time) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time.getTime()));
    }
}

package com.weltedor.weltedor.data.entry;

import com.weltedor.weltedor.data.entry.date.Duration;

/**
 * One online session, or the part of it inside one half-day.
 */
public interface Countdown {

    Duration getStart();

    /**
     * For a session still going this is the current time, until complete() fixes it.
     */
    Duration getEnd();

    /**
     * Long enough for two badges, start and end, on the clock face.
     */
    boolean isLong();

    /**
     * True after setOpenEnded or complete; the texts then show online.
     */
    boolean isOngoing();

    /**
     * Drops the end, so getEnd follows the current time.
     */
    void setOpenEnded();

    void complete();

    /**
     * True when the next session starts too far after this one to share its group.
     */
    boolean hasGapTo(Countdown next);

    String getTitleText();

    /**
     * The full time, with seconds, shown on a long press.
     */
    String getMoreText();
}

package com.weltedor.weltedor.ui.common;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Click listener that drops clicks arriving within a minimum interval of the previous click on the
 * same view.
 */
public abstract class DebouncedClickListener implements View.OnClickListener {

    private final long intervalMillis;
    /**
     * Weak keys let views that are gone be collected, so one listener can serve many views without
     * holding them.
     */
    private Map<View, Long> lastClickTimes;

    /**
     * The one and only constructor
     *
     * @param minimumIntervalMillis The minimum allowed time period (in milliseconds)
     *                              between button clicks
     */
    public DebouncedClickListener(long minimumIntervalMillis) {
        this.intervalMillis = minimumIntervalMillis;
        this.lastClickTimes = new WeakHashMap<>();
    }

    /**
     * Implement this in your subclass instead of onClickListener
     *
     * @param v The clicked view
     */
    public abstract void onDebouncedClick(View v);

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp = lastClickTimes.get(clickedView);
        long currentUptime = SystemClock.uptimeMillis();

        // The time is stored even for a dropped click, so steady rapid tapping keeps every tap
        // suppressed until a pause longer than the interval.
        lastClickTimes.put(clickedView, currentUptime);

        // Uptime does not jump with wall-clock changes; a gap exactly equal to the interval is
        // still dropped.
        if (previousClickTimestamp == null || Math.abs(currentUptime - previousClickTimestamp) > intervalMillis) {
            onDebouncedClick(clickedView);
        }
    }
}

/*
 * Holds one shared timer measuring wall-clock time since start, plus an int level that callers set
 * and read back. Each memory getter builds a new plain DeviceInfo on App's application context.
 */
package com.weltedor.weltedor.helper;

import com.weltedor.weltedor.app.App;

import java.util.Calendar;

public class ElapsedTimer {

    private static ElapsedTimer instance;

    private long startTime;

    /**
     * Stays -1 until setLevel is called.
     */
    private int level = -1;

    public static ElapsedTimer getInstance() {
        if (instance == null) {
            instance = new ElapsedTimer();
        }
        return instance;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void start() {
        Calendar c = Calendar.getInstance();
        startTime = c.getTimeInMillis();
    }

    public long getFreeMemoryMb() {
        DeviceInfo deviceInfo = new DeviceInfo(App.getInstance().getApplicationContext());
        return deviceInfo.getAvailableMemoryMb();
    }

    public long getTotalMemoryMb() {
        DeviceInfo deviceInfo = new DeviceInfo(App.getInstance().getApplicationContext());
        return deviceInfo.getTotalMemoryMb();
    }

    /**
     * Before any start call startTime is 0, so the result equals the current epoch time in
     * milliseconds.
     */
    public long getElapsedMillis() {
        Calendar c = Calendar.getInstance();
        long endTime = c.getTimeInMillis();
        return endTime - startTime;
    }

    public int getLevel() {
        return level;
    }
}

package com.weltedor.weltedor.data.model.online;

import com.google.gson.annotations.SerializedName;

/**
 * One online session in Unix seconds; an end of 0 means the profile is still online.
 */
public class TimeRange {

    /**
     * These are seconds; multiply by 1000 for the milliseconds Duration holds.
     */
    @SerializedName("begin")
    public long begin;
    @SerializedName("end")
    public long end;
}

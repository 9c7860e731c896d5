/*
 * Gson reads the "ranges" array into TimeRange objects; getRanges returns null when the server
 * omits it.
 */
package com.weltedor.weltedor.data.model.online;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;

import java.util.List;

/**
 * A profile's online sessions, oldest first.
 */
public class OnlineResponse extends StatusResponse {

    @SerializedName("ranges")
    private List<TimeRange> ranges;

    public List<TimeRange> getRanges() {
        return ranges;
    }
}

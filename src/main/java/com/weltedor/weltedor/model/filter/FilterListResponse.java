/*
 * Gson-mapped reply that sorts string entries into three lists, "relevant", "deprecated" and
 * "malware", alongside the inherited status fields.
 */
package com.weltedor.weltedor.model.filter;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;

import java.util.List;

public class FilterListResponse extends StatusResponse {

    /**
     * Each list stays null, not empty, when its key is missing, so callers must check for null
     * before iterating.
     */
    @SerializedName("relevant")
    private List<String> relevant;
    @SerializedName("deprecated")
    private List<String> deprecated;
    @SerializedName("malware")
    private List<String> malware;

    public FilterListResponse() {
        super();
    }

    public List<String> getRelevant() {
        return relevant;
    }

    public List<String> getDeprecated() {
        return deprecated;
    }

    public List<String> getMalware() {
        return malware;
    }

}

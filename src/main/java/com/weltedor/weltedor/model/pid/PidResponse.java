/*
 * Status reply with one integer "pid" value alongside the inherited status fields.
 */
package com.weltedor.weltedor.model.pid;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;

public class PidResponse extends StatusResponse {

    @SerializedName("pid")
    @Expose
    private int pid;

    public PidResponse() {
        super();
    }

    public int getPid() {
        return pid;
    }

}

/*
 * Status reply carrying the numeric userId, the "uhash" string and a nested LicenseInfo. The
 * LicenseInfo is null when the "license" key is absent.
 */
package com.weltedor.weltedor.model.user;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;

public class UserResponse extends StatusResponse {

    @SerializedName("uhash")
    private String uhash;
    @SerializedName("userId")
    private int userId;
    @SerializedName("license")
    private LicenseInfo license;

    public int getUserId() {
        return userId;
    }

    public String getUhash() {
        return uhash;
    }

    public LicenseInfo getLicense() {
        return license;
    }

}

package com.weltedor.weltedor.data.model.license;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;
import com.weltedor.weltedor.model.user.LicenseInfo;

/**
 * The licence the server holds after a purchase or a restore.
 */
public class LicenseResponse extends StatusResponse {

    /**
     * Null when the answer carries no license field.
     */
    @SerializedName("license")
    private LicenseInfo license;

    public LicenseInfo getLicense() {
        return license;
    }
}

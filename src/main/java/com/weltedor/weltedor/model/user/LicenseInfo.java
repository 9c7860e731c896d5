/*
 * Holds the "licenseExpires" number as a long; a missing key reads as 0.
 */
package com.weltedor.weltedor.model.user;

import com.google.gson.annotations.SerializedName;

public class LicenseInfo {

    @SerializedName("licenseExpires")
    private long expires;

    public long getExpires() {
        return expires;
    }

}

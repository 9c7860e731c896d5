/*
 * Gson fills each field from the JSON key in its SerializedName, and the getters return the values
 * unchanged. A missing list, map or licence is therefore null, and a missing flag is false.
 */
package com.weltedor.weltedor.data.model.purchase;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;
import com.weltedor.weltedor.model.user.LicenseInfo;

import java.util.List;
import java.util.Map;

/**
 * The subscription state: items on sale, the screen's texts, the licence and the restore options.
 */
public class PurchaseInfoResponse extends StatusResponse {

    @SerializedName("items")
    private List<PurchaseItem> items;
    /**
     * Keyed by strings the server chooses; each value is a dialog text (PurchaseInformation) for
     * the subscription screen.
     */
    @SerializedName("information")
    private Map<String, PurchaseInformation> information;
    @SerializedName("license")
    private LicenseInfo license;
    /**
     * False unless the server sends true.
     */
    @SerializedName("restoreButton")
    private boolean restoreButton;
    @SerializedName("ignoreGooglePlayQuery")
    private boolean ignoreGooglePlayQuery;

    public List<PurchaseItem> getItems() {
        return items;
    }

    public Map<String, PurchaseInformation> getInformation() {
        return information;
    }

    public LicenseInfo getLicense() {
        return license;
    }

    public boolean isRestoreButton() {
        return restoreButton;
    }

    public boolean isIgnoreGooglePlayQuery() {
        return ignoreGooglePlayQuery;
    }
}

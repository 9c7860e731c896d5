package com.weltedor.weltedor.data.model.redirect;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;

/**
 * The payment page an external purchase continues on.
 */
public class RedirectInfo extends StatusResponse {

    /**
     * Null when the answer has no redirectUrl.
     */
    @SerializedName("redirectUrl")
    private String redirectUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }
}

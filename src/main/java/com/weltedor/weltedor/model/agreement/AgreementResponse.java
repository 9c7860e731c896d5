/*
 * Gson-mapped reply that carries the "agreement" text and its "agreementVersion" on top of the
 * inherited status fields. Either getter returns null if its key was absent from the JSON.
 */
package com.weltedor.weltedor.model.agreement;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;

public class AgreementResponse extends StatusResponse {

    @SerializedName("agreement")
    private String agreement;
    @SerializedName("agreementVersion")
    private String agreementVersion;

    public String getAgreement() {
        return agreement;
    }

    public String getAgreementVersion() {
        return agreementVersion;
    }

}

/*
 * Status reply that also carries a single "id" string. getId returns null when the server sent no
 * id.
 */
package com.weltedor.weltedor.model.id;

import com.google.gson.annotations.SerializedName;
import com.weltedor.weltedor.model.status.StatusResponse;

public class IdResponse extends StatusResponse {

    @SerializedName("id")
    private String id;

    public IdResponse() {
        super();
    }

    public String getId() {
        return id;
    }

}

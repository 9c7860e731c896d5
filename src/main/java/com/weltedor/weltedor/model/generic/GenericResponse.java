/*
 * Status-only reply that adds no fields to what StatusResponse parses.
 */
package com.weltedor.weltedor.model.generic;

import com.weltedor.weltedor.model.status.StatusResponse;

public class GenericResponse extends StatusResponse {

    public GenericResponse() {
        super();
    }

}

/*
 * Status-only reply that adds nothing to the fields StatusResponse parses.
 */
package com.weltedor.weltedor.model.simple;

import com.weltedor.weltedor.model.status.StatusResponse;

public class SimpleResponse extends StatusResponse {

    public SimpleResponse() {
        super();
    }

}

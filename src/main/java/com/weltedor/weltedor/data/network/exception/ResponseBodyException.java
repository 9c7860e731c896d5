package com.weltedor.weltedor.data.network.exception;

import java.io.IOException;

/**
 * An answer whose body could not be read; keeps the raw body text.
 */
public class ResponseBodyException extends IOException {

    /**
     * Kept so the raw answer can still be shown or logged after parsing failed; may be whatever
     * the caller passed, null included.
     */
    private final String body;

    public ResponseBodyException(String body, Throwable cause) {
        super(cause);
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}

package com.weltedor.weltedor.billing.errors;

import com.weltedor.weltedor.R;

/**
 * The server did not accept a Play purchase. A server error carries the server's message (the
 * screen shows its own title, not the server's header); otherwise the request did not reach it.
 */
public class SubmitError extends Exception {

    private final boolean serverError;

    /**
     * No message here, so check isServerError before showing getMessage().
     */
    public SubmitError() {
        serverError = false;
    }

    /**
     * Only this constructor carries the server's text and marks a server error.
     */
    public SubmitError(String message, String header) {
        super(message);
        serverError = true;
    }

    public boolean isServerError() {
        return serverError;
    }

    public int getTitleRes() {
        return R.string.billing_error_submit_header;
    }
}

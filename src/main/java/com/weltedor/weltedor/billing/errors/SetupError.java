package com.weltedor.weltedor.billing.errors;

/**
 * The billing client could not be set up.
 */
public class SetupError extends RetryableError {

    /**
     * Carries the store's response code; RetryableError supplies the texts.
     */
    public SetupError(int code) {
        super(code);
    }
}

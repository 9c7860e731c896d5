package com.weltedor.weltedor.billing.errors;

/**
 * The store did not consume a purchase.
 */
public class ConsumeError extends RetryableError {

    /**
     * Carries the store's response code; RetryableError supplies the texts.
     */
    public ConsumeError(int code) {
        super(code);
    }
}

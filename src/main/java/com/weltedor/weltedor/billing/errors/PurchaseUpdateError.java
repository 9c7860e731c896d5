package com.weltedor.weltedor.billing.errors;

/**
 * The purchase flow ended with an error.
 */
public class PurchaseUpdateError extends RetryableError {

    /**
     * Carries the store's response code; RetryableError supplies the texts.
     */
    public PurchaseUpdateError(int code) {
        super(code);
    }
}

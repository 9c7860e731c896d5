package com.weltedor.weltedor.billing.errors;

/**
 * The purchase history could not be loaded.
 */
public class PurchaseHistoryError extends RetryableError {

    /**
     * Carries the store's response code; RetryableError supplies the texts.
     */
    public PurchaseHistoryError(int code) {
        super(code);
    }
}

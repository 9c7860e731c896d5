package com.weltedor.weltedor.billing.errors;

/**
 * The server gave no payment page for an external purchase.
 */
public class ProductError extends PurchaseError {

    /**
     * A PurchaseError, so it shows the purchase error title.
     */
    public ProductError(String message, String header) {
        super(message, header);
    }
}

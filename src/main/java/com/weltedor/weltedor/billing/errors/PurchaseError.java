package com.weltedor.weltedor.billing.errors;

import com.weltedor.weltedor.R;

/**
 * A purchase request the server refused or that did not reach it, with the message to show (the
 * screen shows its own title, not the server's header).
 */
public class PurchaseError extends Exception {

    /**
     * The header is not kept; getTitleRes gives the same title for every purchase error.
     */
    public PurchaseError(String message, String header) {
        super(message);
    }

    public int getTitleRes() {
        return R.string.billing_error_purchase_header;
    }
}

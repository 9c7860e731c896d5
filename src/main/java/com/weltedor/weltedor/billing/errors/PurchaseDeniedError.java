package com.weltedor.weltedor.billing.errors;

import com.weltedor.weltedor.R;

/**
 * The server denies purchases to this account (error 1102); kept apart from PurchaseError, as
 * retrying cannot help.
 */
public class PurchaseDeniedError extends Exception {

    /**
     * The header is not kept; the title always comes from resources.
     */
    public PurchaseDeniedError(String message, String header) {
        super(message);
    }

    public int getTitleRes() {
        return R.string.billing_error_purchase_denied_header;
    }
}

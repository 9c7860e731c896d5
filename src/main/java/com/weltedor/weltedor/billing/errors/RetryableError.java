/*
 * Carries a Play billing response code and turns it into a localized title and description for an
 * error dialog. SetupError, ConsumeError, PurchaseHistoryError and PurchaseUpdateError extend it
 * and add only their type. The code is kept unchanged, and getTitle and getDescription pick
 * resources from it when they are called.
 */
package com.weltedor.weltedor.billing.errors;

import android.content.Context;

import com.weltedor.weltedor.R;

/**
 * A Play store answer other than OK, with the store's response code; the texts say what the code
 * means.
 */
public class RetryableError extends Exception {

    private final int code;

    public RetryableError(int code) {
        // The exception message holds the raw code, for example "Billing response code 6", apart
        // from the localized texts.
        super("Billing response code " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getTitle(Context context) {
        // Listed codes get their own header; for example, 7 gives the item-already-owned header.
        // Codes 0, 6 and any other unlisted value fall to the generic header.
        switch (code) {
            case -2:
                return context.getString(R.string.billing_code_feature_not_supported_header);
            case -1:
                return context.getString(R.string.billing_code_service_disconnected_header);
            case 1:
                return context.getString(R.string.billing_code_user_canceled_header);
            case 2:
                return context.getString(R.string.billing_code_service_unavailable_header);
            case 3:
                return context.getString(R.string.billing_code_billing_unavailable_header);
            case 4:
                return context.getString(R.string.billing_code_item_unavailable_header);
            case 5:
                return context.getString(R.string.billing_code_developer_error_header);
            case 7:
                return context.getString(R.string.billing_code_item_already_owned_header);
            case 8:
                return context.getString(R.string.billing_code_item_not_owned_header);
            default:
                return context.getString(R.string.billing_code_error_header);
        }
    }

    /**
     * Uses the same cases as getTitle, so a title and its description always describe the same
     * code.
     */
    public String getDescription(Context context) {
        switch (code) {
            case -2:
                return context.getString(R.string.billing_code_feature_not_supported_message);
            case -1:
                return context.getString(R.string.billing_code_service_disconnected_message);
            case 1:
                return context.getString(R.string.billing_code_user_canceled_message);
            case 2:
                return context.getString(R.string.billing_code_service_unavailable_message);
            case 3:
                return context.getString(R.string.billing_code_billing_unavailable_message);
            case 4:
                return context.getString(R.string.billing_code_item_unavailable_message);
            case 5:
                return context.getString(R.string.billing_code_developer_error_message);
            case 7:
                return context.getString(R.string.billing_code_item_already_owned_message);
            case 8:
                return context.getString(R.string.billing_code_item_not_owned_message);
            default:
                // Only the generic message receives the code as a format argument, so an unlisted
                // code such as 6 still shows up in the text.
                return context.getString(R.string.billing_code_error_message, code);
        }
    }
}

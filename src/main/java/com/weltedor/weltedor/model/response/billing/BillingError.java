package com.weltedor.weltedor.model.response.billing;

/**
 * A failed billing result, shown in the subscription screen's error dialog.
 */
public class BillingError extends Exception {
}

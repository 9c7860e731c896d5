package com.weltedor.weltedor.model.response.billing;

/**
 * A failed billing result.
 */
public class BillingError {
}

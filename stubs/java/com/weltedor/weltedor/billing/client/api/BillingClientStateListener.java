package com.weltedor.weltedor.billing.client.api;

/**
 * Stand-in for the Play store billing client's connection listener (the store is not rebuilt
 * here), under the short names the app calls.
 */
public interface BillingClientStateListener {

    /** onBillingServiceDisconnected. */
    void a();

    /** onBillingSetupFinished, with the response code (0 = OK). */
    void a(int responseCode);
}

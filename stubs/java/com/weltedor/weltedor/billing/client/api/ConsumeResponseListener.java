package com.weltedor.weltedor.billing.client.api;

/**
 * Stand-in for the Play store billing client's consume listener (the store is not rebuilt here).
 */
public interface ConsumeResponseListener {

    void onConsumeResponse(int responseCode, String purchaseToken);
}

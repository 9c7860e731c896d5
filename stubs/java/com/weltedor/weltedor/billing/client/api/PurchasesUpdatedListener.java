package com.weltedor.weltedor.billing.client.api;

import java.util.List;

/**
 * Stand-in for the Play store billing client's purchase result listener (the store is not rebuilt
 * here): the answer to a purchase flow.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}

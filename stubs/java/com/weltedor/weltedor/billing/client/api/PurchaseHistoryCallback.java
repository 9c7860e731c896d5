package com.weltedor.weltedor.billing.client.api;

import java.util.List;

/**
 * Stand-in for the Play store billing client's purchase history listener (the store is not rebuilt
 * here).
 */
public interface PurchaseHistoryCallback {

    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases);
}

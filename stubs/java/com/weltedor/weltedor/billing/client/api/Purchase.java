package com.weltedor.weltedor.billing.client.api;

import java.util.List;

/**
 * Stand-in for the Play store's purchase record (the store is not rebuilt here): a product id and
 * its purchase token.
 */
public class Purchase {

    private final String sku;
    private final String purchaseToken;

    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    /** The product id. */
    public String a() {
        return sku;
    }

    /** The purchase token. */
    public String b() {
        return purchaseToken;
    }

    public String getProductId() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * The answer to a purchases query: a response code and the purchases.
     */
    public static class PurchasesResult {

        private final int responseCode;
        private final List<Purchase> purchases;

        public PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.responseCode = responseCode;
            this.purchases = purchases;
        }

        public int a() {
            return responseCode;
        }

        public List<Purchase> b() {
            return purchases;
        }
    }
}

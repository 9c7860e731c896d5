package com.weltedor.weltedor.billing.client.api;

/**
 * Stand-in for the Play store billing client's purchase flow parameters (the store is not rebuilt
 * here), under the short names the app calls.
 */
public class BillingFlowParams {

    private String sku;
    private String skuType;

    /** newBuilder. */
    public static Builder a() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public String getSkuType() {
        return skuType;
    }

    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        /** setSku. */
        public Builder a(String sku) {
            params.sku = sku;
            return this;
        }

        /** setType. */
        public Builder b(String skuType) {
            params.skuType = skuType;
            return this;
        }

        /** build. */
        public BillingFlowParams a() {
            return params;
        }
    }
}

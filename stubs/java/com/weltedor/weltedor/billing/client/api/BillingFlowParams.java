package com.weltedor.weltedor.billing.client.api;

/**
 * Stand-in for the Play store billing client's purchase flow parameters (the store is not rebuilt
 * here), under the short names the app calls.
 */
public class BillingFlowParams {

    private String sku;

    /** newBuilder. */
    public static Builder a() {
        return new Builder();
    }

    public String getSku() {
        return sku;
    }

    public static class Builder {

        private final BillingFlowParams params = new BillingFlowParams();

        /** setSku. */
        public Builder a(String sku) {
            params.sku = sku;
            return this;
        }

        /** setType: the store stand-in sells one kind of product only. */
        public Builder b(String skuType) {
            return this;
        }

        /** build. */
        public BillingFlowParams a() {
            return params;
        }
    }
}

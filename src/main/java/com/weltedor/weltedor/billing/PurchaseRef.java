/*
 * Holds a purchase token and product id from consumeToken; they are set only in the constructor,
 * and no getters are declared.
 */
package com.weltedor.weltedor.billing;

public class PurchaseRef {

    private String purchaseToken;
    private String productId;

    public PurchaseRef(String purchaseToken, String productId) {
        this.purchaseToken = purchaseToken;
        this.productId = productId;
    }

}

package com.weltedor.weltedor.data.model.purchase;

import com.google.gson.annotations.SerializedName;

/**
 * An item on sale. Payment method 0 is a Google Play product, 1 an external product, 2 a link.
 */
public class PurchaseItem {

    /**
     * An item without paymentMethod reads as 0, the Google Play case.
     */
    @SerializedName("paymentMethod")
    private int paymentMethod;
    @SerializedName("name")
    private String name;
    @SerializedName("target")
    private String target;
    /**
     * A missing priority reads as 0.
     */
    @SerializedName("priority")
    private int priority;

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    public int getPriority() {
        return priority;
    }
}

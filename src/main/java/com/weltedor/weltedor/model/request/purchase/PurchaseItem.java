/*
 * Holds one purchase's product id and token for JSON output. The SerializedName annotations fix
 * the JSON keys to productId and purchaseToken even if the fields are renamed.
 */
package com.weltedor.weltedor.model.request.purchase;

import com.google.gson.annotations.SerializedName;

public class PurchaseItem {

  @SerializedName("productId") private String productId;
  @SerializedName("purchaseToken") private String purchaseToken;

  public PurchaseItem(String productId, String purchaseToken) {
    this.productId = productId;
    this.purchaseToken = purchaseToken;
  }
}

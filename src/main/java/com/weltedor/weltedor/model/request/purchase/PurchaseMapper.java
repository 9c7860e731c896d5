/*
 * Copies a Purchase's product id and purchase token into a new PurchaseItem, the form that
 * PurchaseListSerializer encodes.
 */
package com.weltedor.weltedor.model.request.purchase;

import com.weltedor.weltedor.billing.client.api.Purchase;

public class PurchaseMapper {

  public static PurchaseItem fromPurchase(Purchase purchase) {
    return new PurchaseItem(purchase.getProductId(), purchase.getPurchaseToken());
  }
}

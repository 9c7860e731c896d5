/*
 * Turns a list of billing Purchase objects into one JSON array string. Each purchase is mapped
 * through PurchaseMapper to a PurchaseItem, and Gson serialises the list, so an empty list gives
 * an empty JSON array.
 */
package com.weltedor.weltedor.model.request.purchase;

import com.google.gson.Gson;
import com.weltedor.weltedor.billing.client.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class PurchaseListSerializer {

  public static String toJson(List<Purchase> purchases) {
    List<PurchaseItem> purchaseItemList = new ArrayList<>();
    for (Purchase purchase : purchases) {
      purchaseItemList.add(PurchaseMapper.fromPurchase(purchase));
    }
    return new Gson().toJson(purchaseItemList);
  }
}

/*
 * Builds the call that sends the hashed parameter map to the URL from ids.getPurchaseUrl() through
 * api.sendPurchase.
 */
package com.weltedor.weltedor.model.request.purchase;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

public class PurchaseCallThree extends CallRequest {

  @Override
  protected Call createCall() {
    String url = ids.getPurchaseUrl();
    return api.sendPurchase(url, license.build());
  }
}

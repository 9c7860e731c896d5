/*
 * Builds the call that sends the hashed parameter map to the URL from ids.getPurchaseAccessUrl()
 * through api.getPurchaseAccess.
 */
package com.weltedor.weltedor.model.request.purchase;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

public class PurchaseCallOne extends CallRequest {

  @Override
  protected Call createCall() {
    String url = ids.getPurchaseAccessUrl();
    return api.getPurchaseAccess(url, license.build());
  }
}

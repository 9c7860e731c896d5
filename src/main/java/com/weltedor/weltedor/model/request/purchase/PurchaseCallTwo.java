/*
 * Builds the call that sends the hashed parameter map to the URL from ids.getAndroidProductsUrl()
 * through api.getAndroidProducts.
 */
package com.weltedor.weltedor.model.request.purchase;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

public class PurchaseCallTwo extends CallRequest {

  @Override
  protected Call createCall() {
    String url = ids.getAndroidProductsUrl();
    return api.getAndroidProducts(url, license.build());
  }
}

/*
 * Builds the call that sends the hashed parameter map to the URL from ids.getPaymentAndroidUrl()
 * through api.sendAndroidPayment.
 */
package com.weltedor.weltedor.model.request.purchase;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

public class PurchaseCallFive extends CallRequest {

  @Override
  protected Call createCall() {
    String url = ids.getPaymentAndroidUrl();
    return api.sendAndroidPayment(url, license.build());
  }
}

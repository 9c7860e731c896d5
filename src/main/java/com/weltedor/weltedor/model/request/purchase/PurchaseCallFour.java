/*
 * Builds the call that sends the hashed parameter map to the URL from
 * ids.getRestoreAndroidPaymentUrl() through api.restoreAndroidPayment.
 */
package com.weltedor.weltedor.model.request.purchase;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

public class PurchaseCallFour extends CallRequest {

  @Override
  protected Call createCall() {
    String url = ids.getRestoreAndroidPaymentUrl();
    return api.restoreAndroidPayment(url, license.build());
  }
}

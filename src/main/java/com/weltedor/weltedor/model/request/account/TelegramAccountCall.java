/*
 * Builds the call that posts the hashed parameter map to the URL from ids.getAddTelegramUrl()
 * through api.addAccount.
 */
package com.weltedor.weltedor.model.request.account;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

public class TelegramAccountCall extends CallRequest {

  @Override
  protected Call createCall() {
    // license.build() runs on each call and writes its hash into the shared map.
    String url = ids.getAddTelegramUrl();
    return api.addAccount(url, license.build());
  }
}

/*
 * Builds the call that posts the hashed parameter map to the URL from ids.getAddVkUrl() through
 * api.addAccount.
 */
package com.weltedor.weltedor.model.request.account;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

public class VkAccountCall extends CallRequest {

  @Override
  protected Call createCall() {
    String url = ids.getAddVkUrl();
    return api.addAccount(url, license.build());
  }
}

/*
 * Builds the call that sends the hashed parameter map to the URL from ids.getSendPushUrl() through
 * api.sendPush.
 */
package com.weltedor.weltedor.model.request.device;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

public class DeviceCall extends CallRequest {

  @Override
  protected Call createCall() {
    String url = ids.getSendPushUrl();
    return api.sendPush(url, license.build());
  }
}

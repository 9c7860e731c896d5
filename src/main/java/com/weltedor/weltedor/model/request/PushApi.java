package com.weltedor.weltedor.model.request;

import retrofit2.Call;

/**
 * Sends the push token to the backend.
 */
public class PushApi extends CallRequest {

  @Override
  protected Call createCall() {
    // The token is expected in the params, not in the URL.
    String url = ids.getPushTokenUrl();
    return api.sendPushToken(url, license.build());
  }
}

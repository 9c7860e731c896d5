package com.weltedor.weltedor.model.request.online;

import com.weltedor.weltedor.model.request.CallRequest;

import retrofit2.Call;

/**
 * Loads a profile's online sessions; the params carry the profile's "pid".
 */
public class OnlineCall extends CallRequest {

  @Override
  protected Call createCall() {
    String url = ids.getOnlineUrl();
    // Without "pid" in the params the call names no profile.
    return api.getOnline(url, license.build());
  }
}

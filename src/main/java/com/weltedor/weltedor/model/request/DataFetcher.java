package com.weltedor.weltedor.model.request;

import retrofit2.Call;

/**
 * Loads the user's data: the user id and hash, and the licence.
 */
public class DataFetcher extends CallRequest {

  /**
   * Relies on fields set by LicenseRepository.
   */
  @Override
  protected Call createCall() {
    String url = ids.getUserUrl();
    return api.getUser(url, license.build());
  }
}

/*
 * Filter list request, wired to the app context. The constructor fills every field CallRequest
 * reads and calls createApi last, because createApi builds api from cache.
 */
package com.weltedor.weltedor.model.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

import retrofit2.Call;

/**
 * Loads the package lists (relevant, deprecated, malware) the installed apps are checked against.
 */
public final class AccountService extends CallRequest {

  private AccountService(Context appContext) {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }

  public static AccountService create(Context context) {
    return new AccountService(context);
  }

  @Override
  protected Call createCall() {
    // Runs inside execute after the common params are added, so those params are part of the built
    // request.
    return api.getFilterList(ids.getFilterListUrl(), license.build());
  }
}

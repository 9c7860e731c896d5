/*
 * Profile list request, wired to the app context. The constructor sets the params, addresses,
 * client and context, then builds api, which needs cache to be set already.
 */
package com.weltedor.weltedor.model.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

import retrofit2.Call;

/**
 * Loads the user's followed profiles with their last-seen state.
 */
public final class NotificationService extends CallRequest {

  private NotificationService(Context appContext) {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }

  public static NotificationService create(Context context) {
    return new NotificationService(context);
  }

  @Override
  protected Call createCall() {
    // Posts to the profiles address, with the params built after execute has added the common
    // ones.
    return api.getProfiles(ids.getProfilesUrl(), license.build());
  }
}

/*
 * Push token request, wired to the app context. appContext is set before initPushCall reads it,
 * and createApi runs last because it builds api from cache.
 */
package com.weltedor.weltedor.model.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

public final class PushApiFactory extends PushApi {

  private Context appContext;

  private PushApiFactory(Context appContext) {
    this.appContext = appContext;
    initPushCall();
  }

  public static PushApiFactory create(Context context) {
    return new PushApiFactory(context);
  }

  private void initPushCall() {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }
}

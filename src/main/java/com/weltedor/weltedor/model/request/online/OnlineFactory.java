/*
 * Online sessions request, wired to the app context. initOnlineCall fills the CallRequest fields
 * from appContext, which must be assigned first, and ends with createApi, which needs cache.
 */
package com.weltedor.weltedor.model.request.online;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.data.urls.ContextApiUrls;

public final class OnlineFactory extends OnlineCall {

  private Context appContext;

  private OnlineFactory(Context appContext) {
    this.appContext = appContext;
    initOnlineCall();
  }

  public static OnlineFactory create(Context context) {
    return new OnlineFactory(context);
  }

  private void initOnlineCall() {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }
}

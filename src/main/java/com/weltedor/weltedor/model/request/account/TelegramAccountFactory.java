/*
 * Produces a ready TelegramAccountCall. The private constructor stores the Context and assigns
 * license, ids, cache and context from it, then calls createApi(). Each instance gets its own new
 * RequestParamsFactory.
 */
package com.weltedor.weltedor.model.request.account;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.data.urls.ContextApiUrls;

public final class TelegramAccountFactory extends TelegramAccountCall {

  private Context appContext;

  private TelegramAccountFactory(Context appContext) {
    this.appContext = appContext;
    initAccountCall();
  }

  public static TelegramAccountFactory create(Context context) {
    return new TelegramAccountFactory(context);
  }

  /**
   * The fields are assigned before createApi() runs.
   */
  private void initAccountCall() {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }
}

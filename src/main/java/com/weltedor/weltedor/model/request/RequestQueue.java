package com.weltedor.weltedor.model.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

import retrofit2.Call;

/**
 * Uploads an error report; the answer carries the id the server gave it.
 */
public final class RequestQueue extends CallRequest {

  /**
   * Same field order as the other factories: createApi last.
   */
  private RequestQueue(Context appContext) {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }

  /**
   * A new queue each time, so every upload keeps its own callback.
   */
  public static RequestQueue getInstance(Context context) {
    return new RequestQueue(context);
  }

  @Override
  protected Call createCall() {
    // The report's contents travel in the params given to execute or in those built here.
    return api.sendReport(ids.getReportUrl(), license.build());
  }
}

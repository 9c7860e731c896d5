/*
 * User request, wired to the app context. appContext is assigned before initUserCall runs, because
 * the setup reads it.
 */
package com.weltedor.weltedor.model.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

public final class LicenseRepository extends DataFetcher {

  private Context appContext;

  private LicenseRepository(Context appContext) {
    this.appContext = appContext;
    initUserCall();
  }

  public static LicenseRepository create(Context context) {
    return new LicenseRepository(context);
  }

  private void initUserCall() {
    license = RequestParamsFactory.create(appContext);
    // The device describes itself, so the server knows it before it has a user id.
    license.addDeviceParams();
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    // Comes last because it builds api from cache, which is set just above.
    createApi();
  }
}

/*
 * Account deletion request, wired to the app context. It inherits createCall from
 * DeleteAccountService and only fills the CallRequest fields: appContext is assigned first, and
 * createApi runs last because it builds api from cache.
 */
package com.weltedor.weltedor.model.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.network.request.DeleteAccountService;

public final class LicenseService extends DeleteAccountService {

  private Context appContext;

  private LicenseService(Context appContext) {
    this.appContext = appContext;
    init_();
  }

  public static LicenseService create(Context context) {
    return new LicenseService(context);
  }

  private void init_() {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }
}

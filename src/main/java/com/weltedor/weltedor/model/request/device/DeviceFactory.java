/*
 * Produces a ready DeviceCall. The private constructor stores the Context and assigns license,
 * ids, cache and context from it, then calls createApi(). Each instance gets its own new
 * RequestParamsFactory.
 */
package com.weltedor.weltedor.model.request.device;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.data.urls.ContextApiUrls;

public final class DeviceFactory extends DeviceCall {

  private Context appContext;

  private DeviceFactory(Context appContext) {
    this.appContext = appContext;
    initDeviceCall();
  }

  public static DeviceFactory create(Context context) {
    return new DeviceFactory(context);
  }

  /**
   * The fields are assigned before createApi() runs.
   */
  private void initDeviceCall() {
    license = RequestParamsFactory.create(appContext);
    ids = ContextApiUrls.create(appContext);
    cache = ApiClient.getInstance(appContext);
    context = appContext;
    createApi();
  }
}

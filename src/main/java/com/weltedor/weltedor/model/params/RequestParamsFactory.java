/*
 * Makes a RequestParams whose appInfo and deviceInfo are filled from a Context at construction, so
 * its add methods work right away. The constructor is private, so instances come only from
 * create().
 */
package com.weltedor.weltedor.model.params;

import android.content.Context;

import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.helper.DeviceInfoImpl;

public final class RequestParamsFactory extends RequestParams {

  private Context context;

  private RequestParamsFactory(Context context) {
    this.context = context;
    initInfo();
  }

  public static RequestParamsFactory create(Context application) {
    return new RequestParamsFactory(application);
  }

  /**
   * Both fields must be set here, before any add method dereferences them.
   */
  private void initInfo() {
    deviceInfo = DeviceInfoImpl.create(context);
    appInfo = CachedSessionInfo.getInstance(context);
  }
}

/*
 * Creates a DeviceInfo whose sessionInfo is the shared CachedSessionInfo for the given context, so
 * getSubscription has a session to read.
 */
package com.weltedor.weltedor.helper;

import android.content.Context;

public final class DeviceInfoImpl extends DeviceInfo {

    private Context appContext;

    private DeviceInfoImpl(Context context) {
        super(context);
        appContext = context;
        initDependencies();
    }

    public static DeviceInfoImpl create(Context context) {
        return new DeviceInfoImpl(context);
    }

    private void initDependencies() {
        sessionInfo = CachedSessionInfo.getInstance(appContext);
        context = appContext;
    }
}

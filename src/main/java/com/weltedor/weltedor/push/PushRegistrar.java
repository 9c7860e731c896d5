/*
 * Concrete registrar that fills in the base class's collaborators from a Context. create calls the
 * private constructor. The constructor stores the context and builds the request params, push API,
 * device API and device info through their factories, before any updateToken call can use them.
 */
package com.weltedor.weltedor.push;

import android.content.Context;

import com.weltedor.weltedor.model.params.RequestParamsFactory;
import com.weltedor.weltedor.model.request.PushApiFactory;
import com.weltedor.weltedor.model.request.device.DeviceFactory;
import com.weltedor.weltedor.helper.DeviceInfoImpl;

public final class PushRegistrar extends PushRegistrationBase {
    private Context appContext;

    private PushRegistrar(Context context) {
        appContext = context;
        initServices();
    }

    public static PushRegistrar create(Context context) {
        return new PushRegistrar(context);
    }

    private void initServices() {
        requestParams = RequestParamsFactory.create(appContext);
        pushApi = PushApiFactory.create(appContext);
        deviceApi = DeviceFactory.create(appContext);

        deviceInfo = DeviceInfoImpl.create(appContext);
        context = appContext;
    }
}

/*
 * Hands out a ready PushSwitchRequest: every getInstance call constructs a fresh object, and init_
 * sets the inherited license, ids, cache and context fields from the context before createApi
 * runs.
 */
package com.weltedor.weltedor.api.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

public final class PushSwitchRequestProvider extends PushSwitchRequest {

    private Context appContext;

    private PushSwitchRequestProvider(Context appContext) {
        this.appContext = appContext;
        init_();
    }

    public static PushSwitchRequestProvider getInstance(Context context) {
        return new PushSwitchRequestProvider(context);
    }

    private void init_() {
        license = RequestParamsFactory.create(appContext);
        ids = ContextApiUrls.create(appContext);
        // cache is the single ApiClient that every request shares.
        cache = ApiClient.getInstance(appContext);
        context = appContext;
        createApi();
    }
}

/*
 * Nickname request, wired to the app context. init_ fills the fields from appContext, which is
 * assigned first, and builds api last because it needs cache. Params passed to execute replace the
 * default ones built here.
 */
package com.weltedor.weltedor.network.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

public final class SetNicknameRequest_ extends SetNicknameRequest {

    private Context appContext;

    private SetNicknameRequest_(Context appContext) {
        this.appContext = appContext;
        init_();
    }

    public static SetNicknameRequest_ create(Context context) {
        return new SetNicknameRequest_(context);
    }

    private void init_() {
        license = RequestParamsFactory.create(appContext);
        ids = ContextApiUrls.create(appContext);
        cache = ApiClient.getInstance(appContext);
        context = appContext;
        createApi();
    }
}

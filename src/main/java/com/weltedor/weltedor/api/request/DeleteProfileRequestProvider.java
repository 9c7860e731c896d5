/*
 * Hands out a ready DeleteProfileRequest: each getInstance call makes a new object, whose
 * constructor fills the inherited license, ids, cache and context fields from the given context
 * and then calls createApi.
 */
package com.weltedor.weltedor.api.request;

import android.content.Context;

import com.weltedor.weltedor.data.network.ApiClient;
import com.weltedor.weltedor.data.urls.ContextApiUrls;
import com.weltedor.weltedor.model.params.RequestParamsFactory;

public final class DeleteProfileRequestProvider extends DeleteProfileRequest {

    private Context appContext;

    private DeleteProfileRequestProvider(Context appContext) {
        this.appContext = appContext;
        init_();
    }

    public static DeleteProfileRequestProvider getInstance(Context context) {
        return new DeleteProfileRequestProvider(context);
    }

    private void init_() {
        license = RequestParamsFactory.create(appContext);
        ids = ContextApiUrls.create(appContext);
        // cache is the process-wide ApiClient, so every request shares one Retrofit instance.
        cache = ApiClient.getInstance(appContext);
        context = appContext;
        createApi();
    }
}

/*
 * Creates the single Retrofit client for the backend. The base URL comes from the api_url
 * resource, Profile objects are parsed by a context-bound deserializer, and call callbacks are
 * posted to the main thread.
 */
package com.weltedor.weltedor.data.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.model.profile.ContextProfileDeserializer;
import com.weltedor.weltedor.model.profile.Profile;

public final class ApiClient extends BaseApiClient {

    private static ApiClient instance;

    private ApiClient(Context context) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        build(context.getString(R.string.api_url),
                new GsonBuilder()
                        .registerTypeAdapter(Profile.class, ContextProfileDeserializer.create(context))
                        .create(),
                mainThread::post);
    }

    /**
     * Lazy creation is synchronized so only one client is built. The application context is used,
     * and contexts passed after the first call are ignored.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context.getApplicationContext());
        }
        return instance;
    }
}

/*
 * Builds the endpoint addresses from the app's api_url string resource, and SupportInfoProvider
 * appends each call's path to that base.
 */
package com.weltedor.weltedor.data.urls;

import android.content.Context;

import com.weltedor.weltedor.R;

public final class ContextApiUrls extends SupportInfoProvider {

    private ContextApiUrls(Context context) {
        baseUrl = context.getString(R.string.api_url);
    }

    public static ContextApiUrls create(Context context) {
        return new ContextApiUrls(context);
    }
}

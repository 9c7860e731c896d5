/*
 * Builds a GoogleAccountManager from a Context, taking the Context as the sign-in activity when it
 * is an Activity, then creating the sign-in client.
 */
package com.weltedor.weltedor.ui.options;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class ContextGoogleAccountManager
    extends GoogleAccountManager
{

    private Context context;

    private ContextGoogleAccountManager(Context context) {
        this.context = context;
        initialize();
    }

    public static ContextGoogleAccountManager create(Context context) {
        return new ContextGoogleAccountManager(context);
    }

    private void initialize() {
        if (context instanceof Activity) {
            this.activity = ((Activity) context);
        } else {
            Log.w("GoogleAccountManager_", ("Due to Context class "+ context.getClass().getSimpleName()+", the @RootContext Activity won't be populated"));
        }
        // Runs after the activity is assigned, because client setup reads a string resource from
        // that activity and binds the client to it.
        initClient();
    }

}

/*
 * Creates a LoadingScreenManager tied to a context. Each getInstance call returns a new manager,
 * and the inherited activity field is filled only when the context is a FragmentActivity.
 */
package com.weltedor.weltedor.ui.common.loading;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public final class ContextBoundLoadingScreenManager extends LoadingScreenManager {

    private Context context;

    private ContextBoundLoadingScreenManager(Context context) {
        this.context = context;
        init_();
    }

    public static ContextBoundLoadingScreenManager getInstance(Context context) {
        return new ContextBoundLoadingScreenManager(context);
    }

    private void init_() {
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        } else {
            // In this branch activity stays null, so a later show call fails with a
            // NullPointerException.
            Log.w("LoadingScreenManager_",
                    "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext FragmentActivity won't be populated");
        }
    }

}

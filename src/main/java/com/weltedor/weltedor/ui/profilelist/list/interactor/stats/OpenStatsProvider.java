/*
 * Creates an OpenStatsInteractorImpl through its private constructor and create, and sets its
 * activity from the given Context.
 */
package com.weltedor.weltedor.ui.profilelist.list.interactor.stats;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

public final class OpenStatsProvider extends OpenStatsInteractorImpl {
    private Context context;

    private OpenStatsProvider(Context context) {
        this.context = context;
        initActivity();
    }

    private void initActivity() {
        // onOpenStats uses activity to find the fragment and build the intent; a Context that is
        // not a FragmentActivity leaves it null and logs a warning.
        if(context instanceof FragmentActivity){
            activity = (FragmentActivity)context;
        } else {
            Log.w("OpenStatsInteractorImpl",
                    "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext FragmentActivity won't be populated");
        }
    }

    public static OpenStatsProvider create(Context context) {
        return new OpenStatsProvider(context);
    }
}

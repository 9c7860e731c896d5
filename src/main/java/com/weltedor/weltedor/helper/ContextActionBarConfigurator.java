/*
 * Builds an ActionBarConfigurator from a context, filling the inherited insets from that context.
 * The activity is filled only when the context is an AppCompatActivity.
 */
package com.weltedor.weltedor.helper;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.weltedor.weltedor.ui.common.DimensionHelperImpl;

public final class ContextActionBarConfigurator extends ActionBarConfigurator {

    private Context context;

    private ContextActionBarConfigurator(Context context) {
        this.context = context;
        initDependencies();
    }

    public static ContextActionBarConfigurator create(Context context) {
        return new ContextActionBarConfigurator(context);
    }

    private void initDependencies() {
        insets = DimensionHelperImpl.create(context);
        // For any other context, e.g. an application context, activity stays null and only a
        // warning is logged, so configure needs an AppCompatActivity passed here.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        } else {
            android.util.Log.w("ActionBarConfigurator_",
                    "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext AppCompatActivity won't be populated");
        }
    }
}

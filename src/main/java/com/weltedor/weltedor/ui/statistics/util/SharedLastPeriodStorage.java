/*
 * Provides one shared LastPeriodStorage for the process, created on first request with the
 * application context.
 */
package com.weltedor.weltedor.ui.statistics.util;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SharedLastPeriodStorage extends LastPeriodStorage {

    private Context appContext;
    private static SharedLastPeriodStorage instance = null;

    private SharedLastPeriodStorage(Context context) {
        appContext = context;
    }

    private void init() {
    }

    /**
     * Only the first call's context is used, and only its application context is kept, so the
     * instance holds no Activity. Later arguments are ignored.
     */
    public static SharedLastPeriodStorage getInstance(Context context) {
        if (instance == null) {
            // Sets the AndroidAnnotations notifier to null while the instance is built and
            // restores the previous notifier afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SharedLastPeriodStorage(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }
}

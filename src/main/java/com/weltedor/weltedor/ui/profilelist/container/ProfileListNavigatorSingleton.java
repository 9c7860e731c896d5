/*
 * Keeps one ProfileListNavigator for the process, built on the first getInstance call with the
 * application context so it holds no activity. While it is built, the current
 * OnViewChangedNotifier is swapped for null and then restored.
 */
package com.weltedor.weltedor.ui.profilelist.container;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ProfileListNavigatorSingleton extends ProfileListNavigator {

    private static ProfileListNavigatorSingleton instance;

    private Context appContext;

    private ProfileListNavigatorSingleton(Context context) {
        appContext = context;
    }

    public static ProfileListNavigatorSingleton getInstance(Context context) {
        if (instance == null) {
            OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(null);
            instance = new ProfileListNavigatorSingleton(context.getApplicationContext());
            instance.setup();
            OnViewChangedNotifier.replaceNotifier(previousInjector);
        }
        return instance;
    }

    private void setup() {
    }
}

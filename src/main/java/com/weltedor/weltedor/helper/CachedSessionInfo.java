/*
 * Keeps one process-wide SessionInfo built on the application context and gives it a DeviceInfo.
 * The first getInstance call creates and fills it, and later calls return that same object
 * whatever context they pass.
 */
package com.weltedor.weltedor.helper;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CachedSessionInfo extends SessionInfo {

    private static CachedSessionInfo instance;

    private Context appContext;

    private CachedSessionInfo(Context context) {
        appContext = context;
    }

    public static CachedSessionInfo getInstance(Context context) {
        if (instance == null) {
            // No view notifications while the singleton is built
            OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(null);
            // The instance is stored before populate runs because DeviceInfoImpl calls back into
            // getInstance. That nested call finds it already set and returns it instead of
            // building another.
            instance = new CachedSessionInfo(context.getApplicationContext());
            instance.populate();
            OnViewChangedNotifier.replaceNotifier(previousScope);
        }
        return instance;
    }

    private void populate() {
        deviceInfo = DeviceInfoImpl.create(appContext);
    }
}

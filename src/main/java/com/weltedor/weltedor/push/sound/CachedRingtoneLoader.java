/*
 * Provides one process-wide RingtoneLoader, created lazily on the first getInstance call with the
 * application context and the App_ instance, so its in-memory ringtone list outlives any single
 * screen.
 */
package com.weltedor.weltedor.push.sound;

import android.content.Context;

import com.weltedor.weltedor.app.App_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CachedRingtoneLoader extends RingtoneLoader {

    private Context context;

    private static CachedRingtoneLoader instance;

    public static CachedRingtoneLoader getInstance(Context context) {
        if (instance == null) {
            // No view notifier while the singleton is created
            OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);
            // The application context is kept rather than the caller's, so the singleton does not
            // hold on to an activity.
            instance = new CachedRingtoneLoader(context.getApplicationContext());
            instance.initApp();
            // The previous notifier is put back, so the caller's view scope is the same as before
            // the call.
            OnViewChangedNotifier.replaceNotifier(scope);
        }

        return instance;
    }

    private CachedRingtoneLoader(Context context) {
        this.context = context;
    }

    private void initApp() {
        app = App_.getInstance();
    }
}

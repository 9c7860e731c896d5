/*
 * Holds one process-wide SoundChannelManagerImpl, created on the first getInstance call with the
 * application context. init assigns the system NotificationManager and the App_ instance before
 * getInstance returns, so callers get a manager with both fields assigned. The view notifier is
 * cleared during creation and put back afterwards.
 */
package com.weltedor.weltedor.push.sound;

import android.app.NotificationManager;
import android.content.Context;

import com.weltedor.weltedor.app.App_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SoundChannelManagerSingleton extends SoundChannelManagerImpl {

    private Context context;

    private static SoundChannelManagerSingleton instance;

    public static SoundChannelManagerSingleton getInstance(Context context) {
        if (instance == null) {
            // No view notifier while the singleton is created
            OnViewChangedNotifier scope = OnViewChangedNotifier.replaceNotifier(null);
            instance = new SoundChannelManagerSingleton(context.getApplicationContext());
            instance.init();
            OnViewChangedNotifier.replaceNotifier(scope);
        }

        return instance;
    }

    private SoundChannelManagerSingleton(Context context) {
        this.context = context;
    }

    private void init() {
        // On API 26 and later the channel methods depend on this service.
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        app = App_.getInstance();
    }
}

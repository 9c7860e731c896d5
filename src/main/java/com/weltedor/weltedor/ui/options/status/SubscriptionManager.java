/*
 * Process-wide subscription helper with a single instance: the first getInstance call creates it
 * and every later call returns it.
 */
package com.weltedor.weltedor.ui.options.status;

import android.content.Context;

public final class SubscriptionManager extends SingletonBase {

    private static SubscriptionManager instance;

    private SubscriptionManager() {
    }

    public static SubscriptionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SubscriptionManager();
        }
        return instance;
    }
}

/*
 * Process-wide cache with a single instance: the first getInstance call creates it and every later
 * call returns that same object.
 */
package com.weltedor.weltedor.helper.cache;

import android.content.Context;

public final class ContextCache extends ObjectList {

    private static ContextCache instance;

    private ContextCache() {
    }

    public static ContextCache getInstance(Context context) {
        if (instance == null) {
            instance = new ContextCache();
        }
        return instance;
    }
}

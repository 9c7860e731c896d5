/*
 * Builds an AppHolder whose app field is set from App_.getInstance() as the constructor's last
 * step; the given context is only stored.
 */
package com.weltedor.weltedor.push.sound;

import android.content.Context;

import com.weltedor.weltedor.app.App_;

public final class AppContextHolder extends AppHolder {

    private Context context;

    public static AppContextHolder create(Context context) {
        return new AppContextHolder(context);
    }

    private AppContextHolder(Context context) {
        this.context = context;
        // Runs inside the constructor, so app is already set when create returns.
        initApp();
    }

    private void initApp() {
        app = App_.getInstance();
    }
}

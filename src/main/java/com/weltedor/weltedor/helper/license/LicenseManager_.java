package com.weltedor.weltedor.helper.license;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * One instance per process, so the agreement loaded by the profile list is the one the agreement
 * screen shows.
 */
public final class LicenseManager_ extends LicenseManager {

    private static LicenseManager_ instance;

    private LicenseManager_() {
    }

    /**
     * The context argument is not used.
     */
    public static LicenseManager_ getInstance(Context context) {
        if (instance == null) {
            // Construction runs with no view-change notifier, and the caller's notifier is put
            // back afterwards so it is left as it was.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier((OnViewChangedNotifier) null);
            instance = new LicenseManager_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance;
    }
}

/*
 * Stores one boolean preference and caches it after the first read or write. Reads default to true
 * when nothing is stored.
 */
package com.weltedor.weltedor.ui.statistics.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class LastPeriodStorage {

    /**
     * Null means not yet read. After that, reads come from this field.
     */
    private Boolean cachedValue;

    /**
     * Commits the clear synchronously. An instance that already cached a value keeps returning it
     * afterwards.
     */
    @SuppressLint("ApplySharedPref")
    public static void clearLastPeriod(Context context) {
        context.getSharedPreferences("LAST_PERIOD_STORAGE", Context.MODE_PRIVATE).edit().clear().commit();
    }

    public void setLastPeriod(Context context, boolean lastPeriod) {
        SharedPreferences.Editor sharedPref = context.getSharedPreferences("LAST_PERIOD_STORAGE", Context.MODE_PRIVATE).edit();
        sharedPref.putBoolean("LAST_PERIOD", lastPeriod);
        // apply writes in the background, and the cache update below makes the new value visible
        // to getLastPeriod at once.
        sharedPref.apply();
        cachedValue = lastPeriod;
    }

    public boolean getLastPeriod(Context context) {
        if (cachedValue == null) {
            cachedValue = context.getSharedPreferences("LAST_PERIOD_STORAGE", Context.MODE_PRIVATE).getBoolean("LAST_PERIOD", true);
        }
        return cachedValue;
    }
}

/*
 * Static helpers over one private SharedPreferences file. The push token is kept under PUSH_TOKEN
 * and the last refresh time under PUSH_TOKEN_REFRESHED as a formatted string. Writes use apply,
 * which updates the in-memory values at once and saves them to disk in the background.
 */
package com.weltedor.weltedor.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class PushTokenStorage {
    public static String getToken(Context context) {
        // Returns "UNKNOWN" if no token is saved.
        return context.getSharedPreferences("FIREBASE_PUSH_TOKEN_STORAGE", Context.MODE_PRIVATE)
                .getString("PUSH_TOKEN", "UNKNOWN");
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences settings = context.getSharedPreferences(
                "FIREBASE_PUSH_TOKEN_STORAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("PUSH_TOKEN", token);
        editor.apply();
    }

    public static void saveRefreshTime(Context context, Date date) {
        // Writes 24-hour time followed by day.month.year; Locale.US keeps the digits ASCII
        // whatever the device locale is.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy", Locale.US);
        String nowStr = dateFormat.format(date);

        // Logs the formatted time at debug level through Timber before it is stored.
        Timber.d("Last Push token update time %s", nowStr);

        SharedPreferences settings = context.getSharedPreferences(
                "FIREBASE_PUSH_TOKEN_STORAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("PUSH_TOKEN_REFRESHED", nowStr);
        editor.apply();
    }
}

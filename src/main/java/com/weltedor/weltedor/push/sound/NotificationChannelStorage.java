/*
 * Keeps a map from profile id to notification channel id in the private SharedPreferences file
 * ProfilesNotificationChannelsStorage. Each static method opens that file by name. Writes use
 * apply, which queues the disk write but makes the value visible to later reads at once. A profile
 * with no entry reads back as the text UNKNOWN, and callers compare against that text rather than
 * against null.
 */
package com.weltedor.weltedor.push.sound;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores the notification channel id of each profile
 */
public class NotificationChannelStorage {

    public NotificationChannelStorage() {
    }

    public static void clearChannels(Context context) {
        if(context == null) {
            // The writers reject a null context with an unchecked exception before touching the
            // preferences.
            throw new RuntimeException("Context is null");
        }
        SharedPreferences fSettings =
                context.getSharedPreferences("ProfilesNotificationChannelsStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fSettings.edit();
        // clear removes the mapping of every profile, not only one.
        editor.clear();
        editor.apply();
    }

    public static void removeChannel(Context context, String id) {
        if(context == null) {
            throw new RuntimeException("Context is null");
        }
        SharedPreferences fSettings =
                context.getSharedPreferences("ProfilesNotificationChannelsStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fSettings.edit();
        editor.remove(id);
        editor.apply();
    }

    public static void saveChannel(Context context, String id, String channelId) {
        if(context == null) {
            throw new RuntimeException("Context is null");
        }
        SharedPreferences fSettings =
                context.getSharedPreferences("ProfilesNotificationChannelsStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fSettings.edit();
        editor.putString(id, channelId);
        editor.apply();
    }


    /**
     * Returns UNKNOWN, not null, when nothing is stored for the id.
     */
    public static String getChannelId(Context context, String id) {
        SharedPreferences fSettings =
                context.getSharedPreferences("ProfilesNotificationChannelsStorage", Context.MODE_PRIVATE);
        return fSettings.getString(id, "UNKNOWN");
    }
}

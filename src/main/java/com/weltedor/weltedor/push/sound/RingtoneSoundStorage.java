/*
 * Maps a profile id to the Uri text of its chosen sound in the private SharedPreferences file
 * ProfilesNotificationsSoundStorage. getSound returns UNKNOWN for a profile never saved, the same
 * marker RingtoneAdapter checks for.
 */
package com.weltedor.weltedor.push.sound;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stores users' ring tone sound settings
 */
public class RingtoneSoundStorage {

    public RingtoneSoundStorage() {
    }

    public void saveSound(Context context, String id, String uri) {
        if(context == null) {
            throw new RuntimeException("Context is null");
        }
        SharedPreferences fSettings =
                context.getSharedPreferences("ProfilesNotificationsSoundStorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = fSettings.edit();
        // apply writes asynchronously, but a later getSound sees the value at once.
        editor.putString(id, uri);
        editor.apply();
    }

    public String getSound(Context context, String id) {
        SharedPreferences fSettings =
                context.getSharedPreferences("ProfilesNotificationsSoundStorage", Context.MODE_PRIVATE);
        return fSettings.getString(id, "UNKNOWN");
    }
}

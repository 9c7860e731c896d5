/*
 * Per-profile notification channel operations. The returned Strings are channel ids, which the
 * implementation returns as null where no channel exists.
 */
package com.weltedor.weltedor.push.sound;

import android.net.Uri;

public interface SoundChannelManager {
    String getChannelId(String profileId);
    String updateSound(String profileId, Uri soundUri);
    String createChannel(String profileId, String profileName);
    void clearChannels();
    void deleteChannel(String profileId);
}

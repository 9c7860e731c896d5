/*
 * Gives each profile its own notification channel on API 26 and later, and keeps the
 * profile-to-channel link in NotificationChannelStorage. Channels get random UUID ids that are
 * checked against existing channels. Because a channel's sound cannot be changed after creation,
 * updateSound copies the channel under a new id with the new sound and deletes the old channel.
 * getChannelId returns an id only if it is stored and the channel still exists. app and
 * notificationManager must be set before use; with no manager or an older API, methods return null
 * or do nothing.
 */
package com.weltedor.weltedor.push.sound;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;

import java.util.UUID;

public class SoundChannelManagerImpl implements SoundChannelManager {

    App app;

    NotificationManager notificationManager;

    /**
     * Copies name, importance, lights, light color, vibration and sound with its audio attributes
     * into a channel with a new id; the caller then replaces the sound.
     */
    private NotificationChannel copyChannel(NotificationChannel sourceChannel, String newChannelId) {
        NotificationChannel channel =
                new NotificationChannel(newChannelId, sourceChannel.getName(), sourceChannel.getImportance());
        channel.enableLights(sourceChannel.shouldShowLights());
        channel.setLightColor(sourceChannel.getLightColor());
        channel.enableVibration(sourceChannel.shouldVibrate());
        channel.setVibrationPattern(sourceChannel.getVibrationPattern());
        channel.setSound(sourceChannel.getSound(), sourceChannel.getAudioAttributes());
        return channel;
    }

    /**
     * Loops until a random UUID is not already used as a channel id; a clash is very unlikely, so
     * this normally returns on the first try.
     */
    private String generateUniqueId(NotificationManager notificationManager) {
        String candidateId;
        while (true) {
            candidateId = UUID.randomUUID().toString();

            NotificationChannel channel = notificationManager.getNotificationChannel(candidateId);
            if (channel == null) {
                return candidateId;
            }
        }
    }

    /**
     * Builds a high-importance channel with lights, vibration and sound, registers it and stores
     * the link. Without a user name the channel is named from the id, e.g. User 42. The pattern
     * 0,250,250,250 means no delay, buzz 250 ms, pause 250 ms, buzz 250 ms.
     */
    private String createNotificationChannel(NotificationManager notificationManager, String userName, String profileId, Uri soundUri) {
        // The id of the channel.
        String id = generateUniqueId(notificationManager);
        // The user-visible name of the channel.
        CharSequence name = userName != null ? userName : String.format("User %s", profileId);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        mChannel.enableLights(true);
        mChannel.setLightColor(ContextCompat.getColor(app, R.color.notification_led));
        mChannel.enableVibration(true);
        mChannel.setVibrationPattern(new long[] {0, 250, 250, 250});
        // A null sound falls back to the system default notification sound.
        mChannel.setSound(soundUri != null ? soundUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), null);
        notificationManager.createNotificationChannel(mChannel);

        // Persist relation between profile and its channel
        NotificationChannelStorage.saveChannel(app, profileId, id);
        return id;
    }

    /**
     * Returns null below API 26, without a manager, when nothing or UNKNOWN is stored, or when the
     * stored channel no longer exists, e.g. because it was deleted elsewhere while the link
     * remained.
     */
    @Override
    public String getChannelId(String profileId) {
        String channelId = NotificationChannelStorage.getChannelId(app, profileId);

        String returnValue = null;

        // Phones before Oreo don't have NotificationChannels
        // and we are unable to create it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            if (channelId != null && !channelId.isEmpty() && !channelId.equals("UNKNOWN") && notificationManager.getNotificationChannel(channelId) != null) {
                returnValue = channelId;
            }
        }

        return returnValue;
    }

    @Override
    public String updateSound(String profileId, Uri soundUri) {
        String id = null;

        // Phones before Oreo don't have NotificationChannels
        // and we are unable to create it
        if (notificationManager != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // A live channel is copied with the new sound; a profile without one gets a new
            // channel with that sound, as on O and later the channel's sound is the one played.
            String newChannelId = getChannelId(profileId);
            // No live channel, so a new one named from the profile id is created with this sound.
            if (newChannelId == null) {
                id = createNotificationChannel(notificationManager, null, profileId, soundUri);
            } else {
                // The stored id is read again because getChannelId's result is overwritten with
                // the fresh UUID on the next line.
                String oldChannelId = NotificationChannelStorage.getChannelId(app, profileId);
                newChannelId = generateUniqueId(notificationManager);
                // Not null here, because getChannelId has just confirmed that this channel exists.
                NotificationChannel sourceChannel = notificationManager.getNotificationChannel(oldChannelId);

                NotificationChannel channel =
                        copyChannel(sourceChannel, newChannelId);
                // The old channel and its link are removed before the copy is registered, and then
                // the link is saved with the new id.
                deleteChannel(profileId);
                if (channel != null) {
                    channel.setSound(soundUri, null);
                    notificationManager.createNotificationChannel(channel);
                    NotificationChannelStorage.saveChannel(app, profileId, newChannelId);
                    id = newChannelId;
                }
            }
        }

        return id;
    }

    @Override
    public String createChannel(String profileId, String profileName) {
        String id = null;

        String existingId = getChannelId(profileId);
        if (existingId != null) {
            deleteChannel(profileId);
        }

        // Phones before Oreo don't have NotificationChannels
        // and we are unable to create it
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            id = createNotificationChannel(notificationManager, profileName, profileId, null);
        }

        return id;
    }

    @Override
    public void clearChannels() {
        // Phones before Oreo don't have NotificationChannels
        // DO NOTHING
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
                notificationManager.deleteNotificationChannel(channel.getId());
            }
            NotificationChannelStorage.clearChannels(app);
        }
    }

    @Override
    public void deleteChannel(String profileId) {
        // Never null, because a missing entry reads back as UNKNOWN, and then nothing is deleted.
        String channelId = NotificationChannelStorage.getChannelId(app, profileId);

        // Phones before Oreo don't have NotificationChannels
        if (notificationManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !channelId.equals("UNKNOWN")) {
            // The link is removed before the channel is deleted.
            NotificationChannelStorage.removeChannel(app, profileId);
            notificationManager.deleteNotificationChannel(channelId);
        }
    }
}

/*
 * Checks how the sound channel manager maps a profile id to a system notification channel:
 * creation with the default notification sound, replacement under a new id when the sound changes,
 * deletion of one channel, and clearing of all of them. Each step is checked twice, once through
 * the manager's own getChannelId and once through the system NotificationManager, so the two views
 * must agree. The second test deletes a channel directly through the system service, as the user
 * can in the settings, and expects the manager to notice and rebuild it.
 */
package com.weltedor.weltedor.push.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundChannelManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager system =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The instance comes from SoundChannelManagerSingleton rather than a constructor, and the
     * tests give each profile a distinct id.
     */
    private final SoundChannelManager manager = SoundChannelManagerSingleton.getInstance(app);
    /**
     * The bundled silent resource, which differs from the default notification sound, so a sound
     * change can be observed.
     */
    private final Uri vibration = Uri.parse("android.resource://com.weltedor.weltedor/raw/silence");

    @Test
    public void aProfilesChannelIsCreatedGetsANewSoundIsDeletedAndAllAreCleared() {
        // A null name leaves the naming to the manager, and the next assertions expect "User "
        // plus the profile id.
        String created = manager.createChannel("41", null);
        assertEquals(created, manager.getChannelId("41"));
        assertEquals("User 41", system.getNotificationChannel(created).getName());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                system.getNotificationChannel(created).getSound());

        // A channel's sound cannot change: the profile gets a copy under a new id with the new sound
        String changed = manager.updateSound("41", vibration);
        assertNotEquals(created, changed);
        assertEquals(changed, manager.getChannelId("41"));
        assertNull(system.getNotificationChannel(created));
        NotificationChannel copy = system.getNotificationChannel(changed);
        assertEquals(vibration, copy.getSound());
        assertEquals("User 41", copy.getName());
        // The replacement channel is expected to have high importance, lights, and the vibration
        // pattern 0, 250, 250, 250 ms along with the new sound.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, copy.getImportance());
        assertTrue(copy.shouldShowLights());
        assertArrayEquals(new long[]{0, 250, 250, 250}, copy.getVibrationPattern());

        // The profile is deleted
        manager.deleteChannel("41");
        assertNull(manager.getChannelId("41"));
        assertNull(system.getNotificationChannel(changed));

        // The account is deleted
        String other = manager.createChannel("42", null);
        // A second channel with a non-numeric id and an explicit name, so clearChannels is shown
        // to remove channels beyond profile ones too.
        manager.createChannel("subscription", "Subscription");
        manager.clearChannels();
        // An empty list from the system means no channel of either kind survives the clear.
        assertTrue(system.getNotificationChannels().isEmpty());
        assertNull(manager.getChannelId("42"));
        assertNull(system.getNotificationChannel(other));
    }

    @Test
    public void aChannelTheUserRemovedInTheSettingsIsMadeAnewWithTheChosenSound() {
        String removed = manager.createChannel("43", null);
        // The channel is removed through the system service, so the manager's stored mapping is
        // not told about it.
        system.deleteNotificationChannel(removed);

        // getChannelId is expected to check the system as well, since it reports null for the
        // removed channel here.
        assertNull(manager.getChannelId("43"));
        // updateSound on a missing channel is expected to create a new one rather than fail.
        String made = manager.updateSound("43", vibration);
        assertNotNull(made);
        assertEquals(made, manager.getChannelId("43"));
        assertEquals(vibration, system.getNotificationChannel(made).getSound());
    }
}

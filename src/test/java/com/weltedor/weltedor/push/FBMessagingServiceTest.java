/*
 * Drives FBMessagingService directly with data bundles and reads what it posted from the
 * NotificationManager. The tests then check channels, large icons and the intents a tap would
 * send. receive runs onMessageReceived on its own thread, waits until it ends, and takes the
 * active notification with the highest id as the last one posted. newProfile registers a Telegram
 * profile for the logged-in user, so pushes carry a pid the server knows. The token tests call
 * onNewToken and read the stub server's request log through lastSent.
 */
package com.weltedor.weltedor.push;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.push.sound.RingtoneSoundStorage;
import com.weltedor.weltedor.push.sound.SoundChannelManagerSingleton;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FBMessagingServiceTest {

    /**
     * Android's vibration pattern: a 0 ms delay, then 250 ms on, 250 ms off and 250 ms on.
     */
    private static final long[] VIBRATION = {0, 250, 250, 250};

    private final BackendServer server = TestBackend.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Plays Firebase: hands the service a data message on a worker thread (a profile push waits
     * for its picture there) and returns the notification it posted last.
     */
    private Notification receive(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments alternate key and value; an odd count makes keysAndValues[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        FBMessagingService service = Robolectric.buildService(FBMessagingService.class).create().get();
        Thread worker = new Thread(() -> service.onMessageReceived(new RemoteMessage(data)));
        worker.start();
        // Waiting for the worker to end ensures every notification it posts is active before the
        // scan.
        Await.until(() -> !worker.isAlive());
        StatusBarNotification last = null;
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            // The highest id is taken as the newest, since ids are compared and not post times.
            if (last == null || posted.getId() > last.getId()) {
                last = posted;
            }
        }
        assertNotNull(last);
        return last.getNotification();
    }

    private String newProfile(String name) {
        // The number is "+1555" plus the name's length, so names of equal length share a number:
        // Ann and Bob both get +15553, Anna +15554. The id is returned as text because push data
        // carries strings.
        return String.valueOf(server.addProfile(server.lastUserId(), "telegram", "+1555" + name.length(), name));
    }

    private static List<Intent> tapIntents(Notification notification) {
        // These are the intents saved in the content PendingIntent; when there are two, the list
        // screen comes first and the target screen second.
        return Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
    }

    @Test
    public void aProfilePushShowsItsAvatarItsSoundAndOpensItsStatistics() {
        String pid = newProfile("Ann");
        // The user chose the app's own sound for Ann before any push came (as the more-sheet does)
        Uri chosen = Uri.parse("android.resource://com.weltedor.weltedor/raw/chech");
        // Saving the choice and updating the channel are separate steps; doing both means the push
        // finds Ann's sound already in her channel.
        new RingtoneSoundStorage().saveSound(app, pid, chosen.toString());
        SoundChannelManagerSingleton.getInstance(app).updateSound(pid, chosen);

        // Type "1" marks a profile push; the icon URL points at the stub server's photo for this
        // pid.
        Notification n = receive("type", "1", "title", "Online", "body", "Ann is online",
                "icon", "http://127.0.0.1:8090/photo?pid=" + pid, "pid", pid);

        assertEquals("Ann is online", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(n.getLargeIcon());
        NotificationChannel channel = notifications.getNotificationChannel(n.getChannelId());
        assertEquals(chosen, channel.getSound());
        assertTrue(channel.shouldVibrate());
        assertArrayEquals(VIBRATION, channel.getVibrationPattern());
        assertTrue(channel.shouldShowLights());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());

        List<Intent> tap = tapIntents(n);
        assertEquals(2, tap.size());
        assertEquals("com.weltedor.weltedor.ui.profilelist.ProfileListActivity_", tap.get(0).getComponent().getClassName());
        assertEquals("com.weltedor.weltedor.ui.statistics.ClockActivity_", tap.get(1).getComponent().getClassName());
        // The pid arrives in the push as a string but is put in the intent as an int extra.
        assertEquals(Integer.parseInt(pid), tap.get(1).getIntExtra("pid", -1));
        assertTrue(tap.get(1).getBooleanExtra("fromNotification", false));
    }

    @Test
    public void eachProfileNotificationOpensItsOwnProfile() {
        String anna = newProfile("Anna");
        String boris = newProfile("Boris");
        // pid=0 names no profile, and a later test shows that such a push gets no large icon.
        String noPicture = "http://127.0.0.1:8090/photo?pid=0";

        Notification first = receive("type", "1", "body", "Anna is online", "icon", noPicture, "pid", anna);
        receive("type", "1", "body", "Boris is online", "icon", noPicture, "pid", boris);

        // The first notification still targets Anna after Boris's push, so each notification's tap
        // intent keeps its own pid.
        assertEquals(Integer.parseInt(anna), tapIntents(first).get(1).getIntExtra("pid", -1));
    }

    @Test
    public void withoutAChosenSoundOrAPictureAProfilePushRingsTheDefaultToneInItsOneChannel() {
        String pid = newProfile("Bob");
        String noPicture = "http://127.0.0.1:8090/photo?pid=0";

        Notification first = receive("type", "1", "body", "Bob is online", "icon", noPicture, "pid", pid);
        Notification second = receive("type", "1", "body", "Bob is offline", "icon", noPicture, "pid", pid);

        assertNull(first.getLargeIcon());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                notifications.getNotificationChannel(first.getChannelId()).getSound());
        // The channel name is built from the pid, giving one channel per profile.
        assertEquals("User " + pid, notifications.getNotificationChannel(first.getChannelId()).getName());
        // The second push uses the same channel and does not replace the first notification
        assertEquals(first.getChannelId(), second.getChannelId());
        assertEquals(2, notifications.getActiveNotifications().length);
    }

    @Test
    public void aSubscriptionPushOpensTheSubscriptionScreenAndAnyOtherTypeTheApp() {
        // Type "2" is the subscription push; "7" has no case of its own and takes the default
        // path.
        Notification subscription = receive("type", "2", "title", "Subscription", "body", "It ends tomorrow");
        Notification other = receive("type", "7", "title", "News", "body", "A new version");

        assertEquals("It ends tomorrow", subscription.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        List<Intent> tap = tapIntents(subscription);
        assertEquals(2, tap.size());
        assertEquals("com.weltedor.weltedor.ui.profilelist.ProfileListActivity_", tap.get(0).getComponent().getClassName());
        assertEquals("com.weltedor.weltedor.ui.options.SubscriptionActivity_", tap.get(1).getComponent().getClassName());
        assertEquals("Subscription", notifications.getNotificationChannel(subscription.getChannelId()).getName());

        assertEquals("News", other.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        tap = tapIntents(other);
        assertEquals(1, tap.size());
        // The default tap is a plain MAIN intent to the list screen, with no second screen above
        // it.
        assertEquals(Intent.ACTION_MAIN, tap.get(0).getAction());
        assertEquals("com.weltedor.weltedor.ui.profilelist.ProfileListActivity_", tap.get(0).getComponent().getClassName());
        // Subscription and other pushes share one channel, unlike profile pushes, which get one
        // channel per pid.
        assertEquals(subscription.getChannelId(), other.getChannelId());
    }

    /**
     * Scans from the end, so the newest request carrying this token is returned; it returns null
     * if none matches.
     */
    private Map<String, String> lastSent(String path, String token) {
        List<Map<String, String>> requests = server.requests(path);
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (token.equals(requests.get(i).get("pushToken"))) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Test
    public void aNewTokenIsStoredAndSentToTheServer() {
        // nanoTime keeps the token unique, so requests left by earlier tests are not matched.
        String token = "token-" + System.nanoTime();

        Robolectric.buildService(FBMessagingService.class).create().get().onNewToken(token);

        // The token is stored before onNewToken returns, while the two server calls come later,
        // hence the wait.
        assertEquals(token, PushTokenStorage.getToken(app));
        Await.until(() -> lastSent("pushToken", token) != null && lastSent("sendPush", token) != null);
        assertEquals("com.weltedor.weltedor", lastSent("sendPush", token).get("packageName"));
    }

    @Test
    public void aNewTokenWhileTheServerIsUnreachableIsKeptAndTheAppGoesOn() {
        String token = "token-" + System.nanoTime();
        server.stop();
        try {
            Robolectric.buildService(FBMessagingService.class).create().get().onNewToken(token);
            // Gives the failing calls a second to run their course before anything is checked.
            Await.idle(1000);
        } finally {
            BackendServer.get();
        }

        // The token is kept locally even though sending it failed.
        assertEquals(token, PushTokenStorage.getToken(app));
        // the crash report screen, which also ends the process, is not started
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}

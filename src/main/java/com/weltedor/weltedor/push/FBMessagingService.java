/*
 * Turns incoming Firebase data messages into system notifications and re-registers the device when
 * the push token changes. onMessageReceived copies the message's title, body, icon, pid and type
 * into instance fields. dispatchNotification then picks a posting method by type: 1 fetches a
 * round icon and opens ClockActivity_ for that pid, 2 or 3 opens the subscription screen, and any
 * other value opens the app's launch screen. All three methods take their notification id from the
 * shared static counter. On Android O and later they also take their channel from
 * SoundChannelManager: one channel per pid for type 1, and a shared "subscription" channel for the
 * others.
 */
package com.weltedor.weltedor.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.request.CallRequest;
import com.weltedor.weltedor.model.request.device.DeviceCall;
import com.weltedor.weltedor.presenter.ResultCallback;
import com.weltedor.weltedor.push.sound.RingtoneSoundStorage;
import com.weltedor.weltedor.push.sound.SoundChannelManager;
import com.weltedor.weltedor.push.sound.SoundChannelManagerSingleton;
import com.weltedor.weltedor.ui.options.SubscriptionActivity_;
import com.weltedor.weltedor.ui.statistics.ClockActivity_;

import java.util.concurrent.ExecutionException;

public class FBMessagingService extends FirebaseMessagingService {
    /**
     * Static, so ids keep growing across service instances in the same process. Each posting
     * method uses the current value for notify and then increments it, so the first notification
     * gets id 0 and the next gets 1 rather than replacing it.
     */
    private static int notificationCounter = 0;
    private int thumbnailSize;
    /**
     * The message fields are rewritten on every onMessageReceived call and read afterwards by the
     * dispatch and posting methods.
     */
    private int type;

    private String title;
    private String body;
    private String iconUrl;
    private String pid;

    private RingtoneSoundStorage soundUriResolver;

    SoundChannelManager soundManager;

    private void dispatchNotification() {
        if (type == 1) {
            Bitmap notificationLargeIcon = null;
            try {
                // submit(...).get() blocks until the circle-cropped bitmap, sized thumbnailSize by
                // thumbnailSize pixels, is loaded or the load fails.
                notificationLargeIcon = Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(iconUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .submit(thumbnailSize, thumbnailSize)
                        .get();
            } catch (InterruptedException | ExecutionException e) {
                // The notification is then shown without a large icon
            }
            postNotification(notificationLargeIcon, pid);
        }
        else if (type == 2 || type == 3) {
            postSubscriptionNotification();
        }
        else {
            postLaunchNotification();
        }
    }

    private void postNotification(Bitmap largeIcon, String pid) {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        // A sound stored for this pid is parsed as a URI; the "UNKNOWN" marker falls back to the
        // default notification sound.
        String sound = soundUriResolver.getSound(getApplicationContext(), pid);
        Uri soundUri;
        if (sound.equals("UNKNOWN")) {
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } else {
            soundUri = Uri.parse(sound);
        }

        String channelId = "";

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // addParentStack adds the parents declared for ClockActivity_, so Back from it leads up to
        // them; the next intent adds ClockActivity_ itself for the pid.
        stackBuilder.addParentStack(ClockActivity_.class);
        try {
            // If pid is not an integer, the ClockActivity_ intent is skipped and the stack holds
            // only the parent activities.
            int pid_int = Integer.parseInt(pid);

            stackBuilder.addNextIntent(ClockActivity_.intent(getApplicationContext())
                    .pidText(Integer.toString(pid_int))
                    .pid(pid_int)
                    .fromNotification(true)
                    .get());
        } catch (NumberFormatException ignored) {
        }

        // Using the counter as request code gives each pid notification its own PendingIntent.
        // With a fixed code, FLAG_UPDATE_CURRENT would overwrite an earlier notification's pid
        // extras.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(notificationCounter, PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from O onward; below that channelId stays "" and is used only as the
        // builder's argument.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The pid's existing channel is reused, and a channel is created only when
            // getChannelId returns null.
            channelId = soundManager.getChannelId(pid);
            if (channelId == null)
                channelId = soundManager.createChannel(pid, null);
        }

        // Type-1 notifications show the body as their title and have no content text. The
        // vibration pattern waits 0 ms, vibrates 250 ms, pauses 250 ms and vibrates 250 ms. The
        // LED is on for 1000 ms and off for 1000 ms. From O, the channel's settings take the place
        // of sound, vibration and priority set on the builder.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, channelId != null ? channelId : "")
                .setSmallIcon(R.drawable.ic_statusbar_icon)
                .setColor(getResources().getColor(R.color.netwa))
                .setContentTitle(body)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[] {0, 250, 250, 250})
                .setLights(ContextCompat.getColor(this, R.color.notification_led), 1000, 1000)
                .setContentIntent(resultPendingIntent);

        if (largeIcon != null) {
            notification.setLargeIcon(largeIcon);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
            notification.setChannelId(channelId != null ? channelId : "");

        notificationManager.notify(notificationCounter, notification.build());

        notificationCounter++;
    }

    private void postSubscriptionNotification()
    {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        // Subscription notifications always use the default sound and ignore any per-pid sound.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SubscriptionActivity_.class);
        try {
            stackBuilder.addNextIntent(SubscriptionActivity_.intentBuilder(getApplicationContext()).get());
        } catch (NumberFormatException ignored) {
        }

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // "subscription" is only the builder's initial channel id; from O it is replaced by the id
        // returned from soundManager.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "subscription")
                .setSmallIcon(R.drawable.ic_statusbar_icon)
                .setColor(getResources().getColor(R.color.netwa))
                .setContentTitle(title)
                .setContentText(body)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[] {0, 250, 250, 250})
                .setLights(ContextCompat.getColor(this, R.color.notification_led), 1000, 1000)
                .setContentIntent(resultPendingIntent);

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = soundManager.getChannelId("subscription");
            if (channelId == null)
                channelId = soundManager.createChannel("subscription", getString(R.string.subscription));
            notification.setChannelId(channelId);
        }

        notificationManager.notify(notificationCounter, notification.build());

        notificationCounter++;
    }

    private void postLaunchNotification() {
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        try {
            // The package's own launch intent opens the app's entry screen; when there is none,
            // nothing is added to the stack.
            Intent startIntent =
                    getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (startIntent != null)
                stackBuilder.addNextIntent(startIntent);
        } catch (NumberFormatException ignored) {
        }

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "subscription")
                .setSmallIcon(R.drawable.ic_statusbar_icon)
                .setColor(getResources().getColor(R.color.netwa))
                .setContentTitle(title)
                .setContentText(body)
                .setSound(soundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVibrate(new long[] {0, 250, 250, 250})
                .setLights(ContextCompat.getColor(this, R.color.notification_led), 1000, 1000)
                .setContentIntent(resultPendingIntent);

        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = soundManager.getChannelId("subscription");
            if (channelId == null)
                channelId = soundManager.createChannel("subscription", getString(R.string.app_name));
            notification.setChannelId(channelId);
        }

        notificationManager.notify(notificationCounter, notification.build());

        notificationCounter++;
    }

    @Override
    public void onNewToken(String token) {
        // Builds a fresh registrar for each new token.
        PushRegistrar registrar = PushRegistrar.create(getApplicationContext());
        // No screen is open here for the registration's error dialog, so its failures are not shown.
        DeviceCall device = registrar.deviceApi;
        // The registrar's device call is replaced before updateToken runs, because registerToken
        // reads deviceApi when it is called. setCallback passes the callback on with error display
        // turned off, and execute delegates unchanged.
        registrar.deviceApi = new DeviceCall() {
            @Override
            public CallRequest setCallback(ResultCallback callback) {
                return device.setCallback(callback.setShowError(false));
            }

            @Override
            public void execute(RequestParams params) {
                device.execute(params);
            }
        };
        registrar.updateToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Fetched once and then reused for later messages handled by this instance.
        if (soundManager == null)
            soundManager = SoundChannelManagerSingleton.getInstance(this);

        soundUriResolver = new RingtoneSoundStorage();

        title = remoteMessage.getData().get("title");
        body = remoteMessage.getData().get("body");
        iconUrl = remoteMessage.getData().get("icon");
        pid = remoteMessage.getData().get("pid");
        // Any value other than 1, 2 or 3 leads to the launch notification.
        type = Integer.parseInt(remoteMessage.getData().get("type"));

        // Pixel size of the square icon requested from Glide for type-1 notifications.
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.profile_notification_thumbnail);
        dispatchNotification();
    }
}

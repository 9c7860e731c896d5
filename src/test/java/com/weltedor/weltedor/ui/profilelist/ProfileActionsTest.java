package com.weltedor.weltedor.ui.profilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.push.sound.NotificationChannelStorage;
import com.weltedor.weltedor.push.sound.RingtoneSoundStorage;
import com.weltedor.weltedor.push.sound.SoundChannelManagerSingleton;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;
import com.weltedor.weltedor.ui.options.OptionsActivity_;
import com.weltedor.weltedor.ui.profilelist.sheet.ProfileListBottomSheet;
import com.weltedor.weltedor.ui.statistics.ClockActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileActionsTest {

    private final BackendServer server = TestBackend.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    private void type(String text) {
        ((EditText) view(R.id.numberInputEditText)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Every text in a view tree, buttons included. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static List<String> dialogTexts() {
        return texts(shownDialog().getWindow().getDecorView());
    }

    /** Dismisses the prompts as they come, and returns their titles in order. */
    private List<String> okPrompts() {
        List<String> titles = new ArrayList<>();
        Await.idle(1000);
        while (shownDialog() != null && shownDialog().findViewById(R.id.promptOkBtn) != null) {
            Dialog prompt = shownDialog();
            titles.add(((TextView) prompt.findViewById(R.id.promptTitle)).getText().toString());
            prompt.findViewById(R.id.promptOkBtn).performClick();
            Await.idle(1000);
        }
        return titles;
    }

    private boolean containerOpen() {
        return view(R.id.inner_fragment) != null;
    }

    /** Starts the main screen and accepts the agreement on the screen that opens over it. */
    private void start() {
        activity = Robolectric.buildActivity(ProfileListActivity_.class).setup().get();
        Await.until(() -> view(R.id.agreementSwitch) != null && view(R.id.agreementSwitch).isEnabled());
        click(R.id.agreementSwitch);
        click(R.id.acceptLicense);
        Await.until(() -> !containerOpen());
    }

    private ProfileListActivity main() {
        return (ProfileListActivity) activity;
    }

    /** A profile added to this device's user on the server, shown after a refresh. */
    private int followed(String network, String profileId, String name) {
        int pid = server.addProfile(server.lastUserId(), network, profileId, name);
        main().onRefreshRequested(false);
        Await.until(() -> row(pid) != null);
        return pid;
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.profileList);
    }

    private List<Long> shownPids() {
        List<Long> pids = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            pids.add(list().getAdapter().getItemId(i));
        }
        return pids;
    }

    /** The row of a profile, scrolled into view; null when the list has none. */
    private View row(int pid) {
        int position = shownPids().indexOf((long) pid);
        if (position < 0) {
            return null;
        }
        list().scrollToPosition(position);
        Await.idle(50);
        RecyclerView.ViewHolder holder = list().findViewHolderForItemId(pid);
        return holder == null ? null : holder.itemView;
    }

    private String rowName(int pid) {
        return ((TextView) row(pid).findViewById(R.id.profileName)).getText().toString();
    }

    /** Swipes the row open and taps one of the actions under it. */
    private void rowAction(int pid, int actionId) {
        ((SwipeLayout) row(pid).findViewById(R.id.swipe)).open(false, true);
        Await.idle(50);
        row(pid).findViewById(actionId).performClick();
        Await.idle(50);
    }

    private BackendServer.Profile onServer(String profileId) {
        for (BackendServer.Profile p : server.profiles(server.lastUserId())) {
            if (p.profileId.equals(profileId)) {
                return p;
            }
        }
        return null;
    }

    // --- the jobs ---

    @Test
    public void addsATelegramProfileWithItsName() {
        start();
        click(R.id.addProfileBtn);
        Await.until(() -> view(R.id.telegramButton) != null);
        click(R.id.telegramButton);
        Await.until(() -> view(R.id.numberInputEditText) != null);
        assertEquals(app.getString(R.string.telegramPid), text(R.id.enterTitle));
        type("+15550100");
        click(R.id.confirmPidButton);
        Await.until(() -> text(R.id.enterTitle).equals(app.getString(R.string.telegramName)));
        type("Anna");
        click(R.id.confirmPidButton);
        Await.until(() -> !containerOpen());

        BackendServer.Profile added = onServer("+15550100");
        assertEquals("telegram", added.network);
        assertEquals("Anna", added.name);
        Await.until(() -> row(added.pid) != null);
        assertEquals("Anna", rowName(added.pid));
        assertTrue(view(R.id.addProfileBtn).isShown());
        assertEquals(java.util.Arrays.asList(app.getString(R.string.you_need_to_wait_prompt_title),
                app.getString(R.string.how_to_remove_profile_prompt_title),
                app.getString(R.string.how_to_off_notifications_prompt_title)), okPrompts());
    }

    @Test
    public void renamesAProfile() {
        start();
        int pid = followed("vk", "durov", "Pavel");
        rowAction(pid, R.id.action_rename);
        Await.until(() -> view(R.id.numberInputEditText) != null);
        assertEquals(app.getString(R.string.newName), text(R.id.enterTitle));
        type("Pasha");
        click(R.id.confirmPidButton);
        Await.until(() -> !containerOpen());

        assertEquals("Pasha", server.profile(pid).name);
        Await.until(() -> rowName(pid).equals("Pasha"));
    }

    @Test
    public void deletesAProfileAndItsNotificationChannel() {
        start();
        int pid = followed("telegram", "+15550200", "Boris");
        String channel = SoundChannelManagerSingleton.getInstance(app).createChannel(String.valueOf(pid), "Boris");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(channel));

        rowAction(pid, R.id.action_delete);
        Await.until(() -> row(pid) == null);

        assertNull(server.profile(pid));
        assertNull(notifications.getNotificationChannel(channel));
        assertEquals("UNKNOWN", NotificationChannelStorage.getChannelId(app, String.valueOf(pid)));
    }

    @Test
    public void switchesPushOnAndBackWhenTheServerRefuses() {
        start();
        int pid = followed("whatsapp", "+15550300", "Clara");
        View pushSwitch = row(pid).findViewById(R.id.profileNotificationSwitch);
        pushSwitch.performClick();
        Await.until(() -> server.profile(pid).needPush);
        assertTrue(((android.widget.Checkable) row(pid).findViewById(R.id.profileNotificationSwitch)).isChecked());

        // Stopped following on another device (same account): the server refuses the next switch.
        deleteElsewhere(pid);
        pushSwitch = row(pid).findViewById(R.id.profileNotificationSwitch);
        pushSwitch.performClick();
        Await.until(() -> shownDialog() != null);
        assertTrue(dialogTexts().contains("There is no such profile in your list."));
        assertTrue(((android.widget.Checkable) row(pid).findViewById(R.id.profileNotificationSwitch)).isChecked());
    }

    /** Sends deleteProfile with this device's account, as the app on another of its screens would. */
    private void deleteElsewhere(int pid) {
        java.util.Map<String, String> session = server.requests("profiles").get(server.requests("profiles").size() - 1);
        StringBuilder form = new StringBuilder("pid=" + pid);
        for (String key : new String[]{"userId", "uhash", "identifierForVendor"}) {
            form.append('&').append(key).append('=').append(session.get(key));
        }
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                    new java.net.URL("http://127.0.0.1:8090/deleteProfile").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
            assertEquals(200, connection.getResponseCode());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        assertNull(server.profile(pid));
    }

    @Test
    public void tappingARowOpensItsStatistics() {
        start();
        int pid = followed("telegram", "+15550400", "Dora");
        row(pid).findViewById(R.id.feedItemView).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockActivity_.class.getName(), started.getComponent().getClassName());
        assertEquals(pid, started.getIntExtra(ClockActivity_.PID_EXTRA, 0));
    }
}

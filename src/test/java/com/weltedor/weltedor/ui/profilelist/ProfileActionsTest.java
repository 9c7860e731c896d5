/*
 * Robolectric tests for what a user does on the profile list after the agreement: adding profiles
 * per network, renaming, deleting, switching push, opening statistics, reordering by drag, the
 * more sheet's link copy and sound picker, and deleting the account from options. Each test drives
 * the real activity with view clicks and synthetic touch events. It checks the outcome on the
 * BackendServer stub, through its stored profiles and per-endpoint request logs, and on Android
 * services such as notifications and the clipboard. launch or start must run first. Tests that
 * move to OptionsActivity_ or recreate the screen reassign activity so that the view helpers
 * search the new screen. Steps are separated by Await.until or Await.idle, so asynchronous work
 * and server replies land before anything is asserted.
 */
package com.weltedor.weltedor.ui.profilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.helper.license.LicenseManager_;
import com.weltedor.weltedor.push.sound.RingtoneSoundStorage;
import com.weltedor.weltedor.push.sound.SoundChannelManagerSingleton;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;
import com.weltedor.weltedor.ui.options.OptionsActivity_;
import com.weltedor.weltedor.ui.profilelist.container.ProfileListNavigatorSingleton;
import com.weltedor.weltedor.ui.profilelist.list.adapter.ProfileItemListener;
import com.weltedor.weltedor.ui.profilelist.list.adapter.ProfileViewHolder;
import com.weltedor.weltedor.ui.profilelist.sheet.ProfileListBottomSheet;
import com.weltedor.weltedor.ui.statistics.ClockActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ProfileActionsTest {

    /**
     * The sound a profile should have after the second sound picker entry is chosen; it is
     * compared both with the stored sound and with the notification channel's sound.
     */
    private static final String SILENCE = "android.resource://com.weltedor.weltedor/raw/silence";

    /**
     * A server per test instance; its profiles and request logs are the ground truth the tests
     * assert against.
     */
    private final BackendServer server = TestBackend.start();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned whenever a test moves to another screen or recreates this one, so view, click and
     * text always look in the current screen.
     */
    private Activity activity;
    /**
     * Kept so that a test can recreate the activity, as a screen rotation would.
     */
    private ActivityController<ProfileListActivity_> controller;

    /**
     * Returns null when the current screen has no such view; many waits rely on that null to see a
     * screen open or close.
     */
    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
    }

    /**
     * Only fills the shared input field; the caller still clicks confirm to send it.
     */
    private void type(String text) {
        ((EditText) view(R.id.numberInputEditText)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Every text in a view tree, buttons included. */
    private static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // Only shown TextViews count, so hidden texts in a dialog do not match; buttons are
        // TextView subclasses, which is why they are included.
        if (root instanceof TextView && root.isShown()) {
            out.add(((TextView) root).getText().toString());
        }
        // Depth-first, children in order, so the list follows the layout order.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was dismissed but is still the latest counts as none, which is how waits
        // and the prompt loop see a dialog close.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static List<String> dialogTexts() {
        // A dialog must be showing; callers either wait for one or have just opened one.
        return texts(shownDialog().getWindow().getDecorView());
    }

    /** Dismisses the prompts as they come, and returns their titles in order. */
    private List<String> okPrompts() {
        List<String> titles = new ArrayList<>();
        // The first wait lets the first prompt appear. The loop goes on only while the showing
        // dialog is a prompt with an OK button, so an error or alert dialog stops it, and no
        // prompt at all gives an empty list.
        Await.idle(1000);
        while (shownDialog() != null && shownDialog().findViewById(R.id.promptOkBtn) != null) {
            Dialog prompt = shownDialog();
            titles.add(((TextView) prompt.findViewById(R.id.promptTitle)).getText().toString());
            prompt.findViewById(R.id.promptOkBtn).performClick();
            // Gives the next prompt in the sequence time to show before the loop checks again.
            Await.idle(1000);
        }
        return titles;
    }

    private boolean containerOpen() {
        // True while the container's inner fragment is in the view tree; the add, rename and sound
        // screens are awaited closed through this.
        return view(R.id.inner_fragment) != null;
    }

    /** Starts the main screen, lets it load, and accepts the agreement on the screen over it. */
    private void start() {
        launch();
        // Turning the switch on is what enables accept, as the agreement test asserts.
        click(R.id.agreementSwitch);
        click(R.id.acceptLicense);
        // Waiting for the refresh to end as well makes sure the list has loaded before any prompt
        // is dismissed or any row is searched.
        Await.until(() -> !containerOpen()
                && !((SwipeRefreshLayout) view(R.id.refreshList)).isRefreshing());
        // the first visit's prompt, when the list is empty
        okPrompts();
    }

    private void launch() {
        controller = Robolectric.buildActivity(ProfileListActivity_.class).setup();
        activity = controller.get();
        Await.until(() -> view(R.id.agreementSwitch) != null && view(R.id.agreementSwitch).isEnabled()
                && ((ViewGroup) view(R.id.loadingPlaceholder)).getChildCount() == 0);
        Await.idle(100);
    }

    private ProfileListActivity main() {
        return (ProfileListActivity) activity;
    }

    /** A profile added to this device's user on the server, shown after a refresh. */
    private int followed(String network, String profileId, String name) {
        // The profile is written on the server directly for the user this device last registered.
        // The app learns of it only through a refresh, hence onRefreshRequested followed by the
        // wait for its row. The returned pid also serves as the row's item id.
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
        // Each adapter item id is read as a profile pid.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            pids.add(list().getAdapter().getItemId(i));
        }
        return pids;
    }

    /** The row of a profile, scrolled into view; null when the list has none. */
    private View row(int pid) {
        // The cast to long matters: the list holds Longs, and an int argument would box to an
        // Integer that never equals any of them, giving -1.
        int position = shownPids().indexOf((long) pid);
        if (position < 0) {
            return null;
        }
        // Off-screen rows have no view holder, so the list is scrolled first and given time to lay
        // out; otherwise findViewHolderForItemId could return null for a listed profile.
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
        // Taps on the rows closer than half a second apart count once.
        Await.idle(600);
        // The row is looked up again after the wait, since its holder may have been rebound
        // meanwhile.
        row(pid).findViewById(actionId).performClick();
        Await.idle(50);
    }

    private BackendServer.Profile onServer(String profileId) {
        // Linear search over the current user's server profiles by the network-side id; null when
        // none matches, so a caller's later field access fails at that point.
        for (BackendServer.Profile p : server.profiles(server.lastUserId())) {
            if (p.profileId.equals(profileId)) {
                return p;
            }
        }
        return null;
    }

    /** Sends deleteProfile with this device's account, as the app on another of its screens would. */
    private void deleteElsewhere(int pid) {
        // Reuses the credentials of the latest logged "profiles" request, so at least one refresh
        // must have happened before this is called.
        Map<String, String> session = server.requests("profiles").get(server.requests("profiles").size() - 1);
        // For pid 7 the body becomes "pid=7&userId=…&uhash=…&identifierForVendor=…", with each
        // value copied unencoded from the logged request.
        StringBuilder form = new StringBuilder("pid=" + pid);
        for (String key : new String[]{"userId", "uhash", "identifierForVendor"}) {
            form.append('&').append(key).append('=').append(session.get(key));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8090/deleteProfile").openConnection();
            connection.setDoOutput(true);
            connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
            // Any reply but 200, or an IO failure, fails the test; afterwards the server must no
            // longer hold the pid.
            assertEquals(200, connection.getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        assertNull(server.profile(pid));
    }

    private void touch(long down, int action, float x, float y) {
        // Every event of one gesture shares its down time, while the event time is now;
        // coordinates are relative to the list, and meta state is 0.
        list().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
        Await.idle(50);
    }

    private Dialog sheet() {
        // The sheet is found by its fragment tag. A missing fragment, a null dialog or a hidden
        // dialog all give null, so waits can see the sheet open and close.
        Fragment sheet = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("ProfileListBottomSheet");
        Dialog dialog = sheet == null ? null : ((ProfileListBottomSheet) sheet).getDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Answers the storage permission request as the user would. */
    private void answerStoragePermission(int answer) {
        // Waits until the app has asked for permission. The shadow application gets the grant only
        // when the answer is a grant, so later checks by the app agree with the answer. Both
        // entries of the result array carry the same answer.
        Await.until(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        }
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{answer, answer});
        Await.idle(500);
    }

    // --- the jobs ---

    @Test
    public void addsATelegramProfileWithItsName() {
        start();
        // Adding is two steps on the same input field and confirm button: the title switches from
        // telegramPid to telegramName once the number is accepted.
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
        // After the first profile is added, three prompts follow in this order; okPrompts also
        // dismisses them.
        assertEquals(Arrays.asList(app.getString(R.string.you_need_to_wait_prompt_title),
                app.getString(R.string.how_to_remove_profile_prompt_title),
                app.getString(R.string.how_to_off_notifications_prompt_title)), okPrompts());
    }

    @Test
    public void renamesAProfile() {
        start();
        int pid = followed("vk", "durov", "Pavel");
        // Rename reuses the add screen's input, titled newName.
        rowAction(pid, R.id.action_rename);
        Await.until(() -> view(R.id.numberInputEditText) != null);
        assertEquals(app.getString(R.string.newName), text(R.id.enterTitle));
        type("Pasha");
        click(R.id.confirmPidButton);
        Await.until(() -> !containerOpen());

        // The server is checked before the row, since the row changes only after the server has
        // the new name.
        assertEquals("Pasha", server.profile(pid).name);
        Await.until(() -> rowName(pid).equals("Pasha"));
    }

    @Test
    public void deletesAProfileAndItsNotificationChannel() {
        start();
        int pid = followed("telegram", "+15550200", "Boris");
        // A channel is created first, so that the deletion has one to remove.
        String channel = SoundChannelManagerSingleton.getInstance(app).createChannel(String.valueOf(pid), "Boris");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(channel));

        ((SwipeLayout) row(pid).findViewById(R.id.swipe)).open(false, true);
        Await.idle(600);
        // While a row is swiped open the orientation is locked; once the row is gone it is
        // unspecified again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        row(pid).findViewById(R.id.action_delete).performClick();
        Await.until(() -> row(pid) == null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        assertNull(server.profile(pid));
        assertNull(notifications.getNotificationChannel(channel));
        // The channel manager must also forget the mapping from this pid to its channel.
        assertNull(SoundChannelManagerSingleton.getInstance(app).getChannelId(String.valueOf(pid)));
    }

    @Test
    public void switchesPushOnAndBackWhenTheServerRefuses() {
        start();
        // The second profile is only used later, as the one the same row gets rebound to.
        int other = followed("whatsapp", "+15550301", "Dan");
        int pid = followed("whatsapp", "+15550300", "Clara");
        View pushSwitch = row(pid).findViewById(R.id.profileNotificationSwitch);
        pushSwitch.performClick();
        // The server is awaited first, then the switch is checked to stay on.
        Await.until(() -> server.profile(pid).needPush);
        assertTrue(((Checkable) row(pid).findViewById(R.id.profileNotificationSwitch)).isChecked());

        // Stopped following on another device (same account): the server refuses the next switch.
        deleteElsewhere(pid);
        pushSwitch = row(pid).findViewById(R.id.profileNotificationSwitch);
        pushSwitch.performClick();
        Await.until(() -> shownDialog() != null);
        // The server's refusal text is shown in a dialog, and the switch is set back to on, the
        // state it had before the tap.
        assertTrue(dialogTexts().contains("There is no such profile in your list."));
        assertTrue(((Checkable) row(pid).findViewById(R.id.profileNotificationSwitch)).isChecked());

        // The row shows another profile before the next refusal comes (the server answers only
        // once its lock is free): it keeps that one's state.
        shownDialog().dismiss();
        RecyclerView.ViewHolder holder = list().findViewHolderForItemId(pid);
        // The click is sent while this block holds the server's lock, and the holder is rebound to
        // the other profile's position before the lock is released. The refusal therefore arrives
        // after the rebind.
        synchronized (server) {
            holder.itemView.findViewById(R.id.profileNotificationSwitch).performClick();
            Await.idle(100);
            list().getAdapter().onBindViewHolder(holder, shownPids().indexOf((long) other));
        }
        Await.until(() -> shownDialog() != null);
        assertEquals("Dan", ((TextView) holder.itemView.findViewById(R.id.profileName)).getText().toString());
        // The other profile's push was never switched on, so its switch must stay off even though
        // the refusal for the first profile arrives on this holder.
        assertFalse(((Checkable) holder.itemView.findViewById(R.id.profileNotificationSwitch)).isChecked());
    }

    @Test
    public void aRowBoundAgainHearsEachSwipeOnce() {
        start();
        int pid = followed("telegram", "+15550310", "Eddie");
        // Rebinds the same rows three times, the case in which a swipe listener could be attached
        // more than once.
        for (int i = 0; i < 3; i++) {
            list().getAdapter().notifyDataSetChanged();
            Await.idle(50);
        }
        Map<String, Integer> calls = new HashMap<>();
        ProfileViewHolder holder = (ProfileViewHolder) list().findViewHolderForItemId(pid);
        // A dynamic proxy counts each call on the listener interface by method name and returns
        // null.
        holder.setListener((ProfileItemListener.RowActionListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ProfileItemListener.RowActionListener.class}, (proxy, method, args) -> {
                    calls.merge(method.getName(), 1, Integer::sum);
                    return null;
                }));

        ((SwipeLayout) holder.itemView.findViewById(R.id.swipe)).open(false, true);
        Await.idle(100);
        // Exactly one onRowOpened call for a single swipe, despite the repeated binding.
        assertEquals(Integer.valueOf(1), calls.get("onRowOpened"));
    }

    @Test
    public void tappingARowOpensItsStatistics() {
        start();
        int pid = followed("telegram", "+15550400", "Dora");
        View row = row(pid);
        // The centre of the row in list coordinates, since the touches are dispatched to the list
        // itself.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        touch(down, MotionEvent.ACTION_UP, x, y);
        Await.idle(500);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClockActivity_.class.getName(), started.getComponent().getClassName());
        // getIntExtra falls back to 0, so a missing extra would fail this check for any real pid.
        assertEquals(pid, started.getIntExtra(ClockActivity_.PID_EXTRA, 0));
        // Once only, though the row hears the tap both as a gesture and as a click.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void reordersByDragAndKeepsTheOrderAfterARefresh() {
        start();
        int first = followed("telegram", "+15550500", "Emil");
        int second = followed("telegram", "+15550501", "Fanny");
        // A long press on one row, then the finger moves it past the other (within the list, so
        // that it does not scroll).
        View upper = row(first);
        View lower = row(second);
        // If the upper row's top is below the list's top, the lower row is dragged up to one pixel
        // above the upper row's top; otherwise the upper row is dragged down to one pixel past the
        // lower row's bottom. For rows 100 tall at 0 and 100, the upper row moves by 200 + 1 − 100
        // = 101.
        View dragged = upper.getTop() > 0 ? lower : upper;
        float dy = dragged == lower ? upper.getTop() - 1 - lower.getTop() : lower.getBottom() + 1 - upper.getBottom();
        float x = dragged.getWidth() / 2f;
        float y = dragged.getTop() + dragged.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        // Holding still for a second turns the press into a long press, which starts the drag.
        Await.idle(1000);
        // Eight moves of dy/8 each, so the drag passes through in steps rather than jumping.
        for (int step = 1; step <= 8; step++) {
            touch(down, MotionEvent.ACTION_MOVE, x, y + step * dy / 8);
        }
        touch(down, MotionEvent.ACTION_UP, x, y + dy);
        Await.idle(500);
        assertTrue(shownPids().indexOf((long) second) < shownPids().indexOf((long) first));

        // A profile added meanwhile, which the saved order does not know yet, comes last.
        int added = server.addProfile(server.lastUserId(), "telegram", "+15550502", "Gesa");
        main().onRefreshRequested(false);
        Await.until(() -> shownPids().contains((long) added));
        assertTrue(shownPids().indexOf((long) second) < shownPids().indexOf((long) first));
        // The new profile sits at the last index, while the two dragged rows keep their saved
        // order.
        assertEquals(shownPids().size() - 1, shownPids().indexOf((long) added));
    }

    @Test
    public void moreSheetCopiesTheLinkAndSetsTheProfilesSound() {
        start();
        int pid = followed("telegram", "+15550600", "Gustav");
        rowAction(pid, R.id.action_more);
        Await.until(() -> sheet() != null);
        // The sheet is titled with the profile's name, and copying puts the network-side id on the
        // clipboard.
        assertEquals("Gustav", ((TextView) sheet().findViewById(R.id.bottomSheetTitle)).getText().toString());
        sheet().findViewById(R.id.copyLinkButton).performClick();
        Await.until(() -> sheet() == null);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+15550600", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        rowAction(pid, R.id.action_more);
        Await.until(() -> sheet() != null);
        // The sheet comes back with its profile after the screen turns.
        controller.recreate();
        activity = controller.get();
        Await.until(() -> sheet() != null);
        assertEquals("Gustav", ((TextView) sheet().findViewById(R.id.bottomSheetTitle)).getText().toString());
        sheet().findViewById(R.id.changeNotificationSoundButton).performClick();
        answerStoragePermission(PackageManager.PERMISSION_GRANTED);
        // Waits for more than one entry, so that position 1, the silent entry, exists.
        Await.until(() -> view(R.id.soundsRecycler) != null && ((RecyclerView) view(R.id.soundsRecycler)).getChildCount() > 1);
        // While the picker is open, the sheet is closed and the add button hidden.
        assertNull(sheet());
        Await.until(() -> !view(R.id.addProfileBtn).isShown());
        // The second entry is the silent one (vibration only).
        ((RecyclerView) view(R.id.soundsRecycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        click(R.id.soundOkButton);
        Await.until(() -> !containerOpen());

        // Both the stored sound for the pid and the sound of its notification channel must be the
        // silent URI.
        assertEquals(SILENCE, new RingtoneSoundStorage().getSound(app, String.valueOf(pid)));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = SoundChannelManagerSingleton.getInstance(app).getChannelId(String.valueOf(pid));
        assertEquals(SILENCE, notifications.getNotificationChannel(channel).getSound().toString());
    }

    @Test
    public void agreementIsAcceptedThenViewedAndTheAccountDeletedFromOptions() {
        // launch rather than start, so that the agreement itself can be checked before it is
        // accepted.
        launch();
        assertFalse(text(R.id.agreementText).isEmpty());
        assertFalse(view(R.id.acceptLicense).isEnabled());
        click(R.id.agreementSwitch);
        assertTrue(view(R.id.acceptLicense).isEnabled());
        click(R.id.acceptLicense);
        Await.until(() -> !containerOpen());
        int pid = followed("vk", "hanna", "Hanna");
        String channel = SoundChannelManagerSingleton.getInstance(app).createChannel(String.valueOf(pid), "Hanna");
        int user = server.lastUserId();
        // Counted beforehand, so that the check is for exactly one more deleteAccount call rather
        // than an absolute total.
        int deleteCalls = server.requests("deleteAccount").size();

        click(R.id.settingsImg);
        // Robolectric records started activities instead of starting them, so the options screen
        // is built from the recorded intent.
        Intent options = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity(OptionsActivity_.class, options).setup().get();
        click(R.id.agreementBtn);
        Await.until(() -> view(R.id.deleteAllBtn) != null && view(R.id.deleteAllBtn).isShown());
        assertFalse(text(R.id.agreementText).isEmpty());
        // Shown from options, the agreement is for reading only: accept is hidden and delete-all
        // is offered.
        assertFalse(view(R.id.acceptLicense).isShown());
        click(R.id.deleteAllBtn);
        assertTrue(dialogTexts().contains(app.getString(R.string.delete_account)));
        ((AlertDialog) shownDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Await.until(activity::isFinishing);

        assertEquals(deleteCalls + 1, server.requests("deleteAccount").size());
        assertTrue(server.profiles(user).isEmpty());
        assertFalse(LicenseManager_.getInstance(app).isAccepted(app));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(notifications.getNotificationChannel(channel));
        // Deleting the account also removes the server's profiles, the accepted flag and the
        // profile's channel, and clears the app's user data.
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    // --- the rules these rest on ---

    @Test
    public void addsWhatsAppWithItsNumberHintAndVkWithoutANameAndPromptsOnlyOnce() {
        start();
        click(R.id.addProfileBtn);
        // WhatsApp asks for its number first and shows a single prompt about entering a correct
        // number before anything is typed.
        Await.until(() -> view(R.id.whatsuppButton) != null);
        click(R.id.whatsuppButton);
        Await.until(() -> view(R.id.numberInputEditText) != null);
        assertEquals(app.getString(R.string.whatsuppPid), text(R.id.enterTitle));
        assertEquals(Collections.singletonList(app.getString(R.string.enter_correct_number_prompt_title)), okPrompts());
        type("+15550700");
        click(R.id.confirmPidButton);
        Await.until(() -> text(R.id.enterTitle).equals(app.getString(R.string.whatsappName)));
        type("Ida");
        click(R.id.confirmPidButton);
        Await.until(() -> !containerOpen());
        assertEquals("whatsapp", onServer("+15550700").network);
        assertEquals("Ida", onServer("+15550700").name);
        // The first add again brings three prompts, as in the Telegram test.
        assertEquals(3, okPrompts().size());

        click(R.id.addProfileBtn);
        Await.until(() -> view(R.id.vkButton) != null);
        click(R.id.vkButton);
        Await.until(() -> view(R.id.numberInputEditText) != null);
        // VK takes a plain text id, not a phone number, and goes straight to adding without a name
        // step.
        assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) view(R.id.numberInputEditText)).getInputType());
        type("ida.vk");
        click(R.id.confirmPidButton);
        Await.until(() -> !containerOpen());
        BackendServer.Profile vk = onServer("ida.vk");
        assertEquals("vk", vk.network);
        Await.until(() -> row(vk.pid) != null);
        // The prompts after adding come only once, so the second add shows none.
        assertTrue(okPrompts().isEmpty());
    }

    @Test
    public void refusesAnEmptyNumberOrNameAndShowsTheServersRefusal() {
        start();
        click(R.id.addProfileBtn);
        Await.until(() -> view(R.id.telegramButton) != null);
        click(R.id.telegramButton);
        Await.until(() -> view(R.id.numberInputEditText) != null);
        // An empty number is refused by the app itself with a local error dialog.
        click(R.id.confirmPidButton);
        assertTrue(dialogTexts().contains(app.getString(R.string.error_number_empty)));
        shownDialog().dismiss();

        // Blanks pass the app's check; the server refuses them, and the screen stays for a retry.
        type("  ");
        // Keeps this confirm click apart in time from the previous one.
        Await.idle(600);
        click(R.id.confirmPidButton);
        Await.until(() -> shownDialog() != null);
        // The server's own message is shown, and confirm is enabled again for another try.
        assertTrue(dialogTexts().contains("Enter the number or the id of the profile."));
        shownDialog().dismiss();
        assertTrue(view(R.id.confirmPidButton).isEnabled());

        type("+15550800");
        Await.idle(600);
        click(R.id.confirmPidButton);
        Await.until(() -> text(R.id.enterTitle).equals(app.getString(R.string.telegramName)));
        type("");
        click(R.id.confirmPidButton);
        assertTrue(dialogTexts().contains(app.getString(R.string.error_name_empy)));
        // No setNickname request names this pid, so the empty name never reached the server.
        assertTrue(server.requests("setNickname").stream().noneMatch(r -> r.get("pid").equals(String.valueOf(onServer("+15550800").pid))));
    }

    @Test
    public void backStepsFromTheNumberToTheNetworksThenCloses() {
        start();
        click(R.id.addProfileBtn);
        Await.until(() -> view(R.id.vkButton) != null);
        click(R.id.vkButton);
        Await.until(() -> view(R.id.numberInputEditText) != null);
        // The first back returns from the number to the network choice; the second closes the
        // container without finishing the activity.
        activity.onBackPressed();
        Await.until(() -> view(R.id.numberInputEditText) == null && view(R.id.vkButton) != null);
        activity.onBackPressed();
        Await.until(() -> !containerOpen());
        assertTrue(view(R.id.addProfileBtn).isShown());
        assertFalse(activity.isFinishing());

        // With no screen chosen, back is left to the main screen, which closes the container.
        click(R.id.addProfileBtn);
        Await.until(() -> view(R.id.vkButton) != null);
        // Clearing the navigator's name is how the test sets up a container with no screen chosen.
        ProfileListNavigatorSingleton.getInstance(activity).setName(null);
        activity.onBackPressed();
        Await.until(() -> !containerOpen());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theSoundPickerStaysClosedWhenStorageIsRefused() {
        start();
        int pid = followed("telegram", "+15550900", "Jon");
        rowAction(pid, R.id.action_more);
        Await.until(() -> sheet() != null);
        sheet().findViewById(R.id.changeNotificationSoundButton).performClick();
        answerStoragePermission(PackageManager.PERMISSION_DENIED);

        // A refusal leaves the sheet open, keeps the picker from opening and hides the sheet's
        // progress bar.
        assertNotNull(sheet());
        assertFalse(containerOpen());
        assertEquals(View.GONE, sheet().findViewById(R.id.changeNotificationSoundProgressBar).getVisibility());
    }

    @Test
    public void deletingTheAccountOfflineShowsTheConnectionErrorAndRetries() {
        start();
        click(R.id.settingsImg);
        activity = Robolectric.buildActivity(OptionsActivity_.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        click(R.id.agreementBtn);
        Await.until(() -> view(R.id.deleteAllBtn) != null && view(R.id.deleteAllBtn).isShown());
        int deleteCalls = server.requests("deleteAccount").size();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // The shadow connectivity manager reports a disconnected Wi-Fi network, so the app sees
        // itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        click(R.id.deleteAllBtn);
        Await.until(() -> shownDialog() != null);
        // Offline, the app offers a retry instead of the delete confirmation.
        assertTrue(dialogTexts().contains(app.getString(R.string.retryButton)));
        assertFalse(dialogTexts().contains(app.getString(R.string.delete_account)));

        // Online again, the retry leads on to the confirmation.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        ((AlertDialog) shownDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Await.until(() -> shownDialog() != null && dialogTexts().contains(app.getString(R.string.delete_account)));
        // No deleteAccount request was sent, neither while offline nor before the confirmation.
        assertEquals(deleteCalls, server.requests("deleteAccount").size());
    }
}

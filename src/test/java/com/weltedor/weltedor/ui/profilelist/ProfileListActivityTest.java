/*
 * Robolectric tests of the profile list screen against a stub backend. Each test first calls start
 * so that a session exists and the agreement is accepted. It then adds profiles on the stub server
 * for the cached user id and checks what the list shows. Helpers find a row by its name text among
 * the list's laid-out children, read a row's text views, and fire the refresh listener straight
 * from the swipe layout.
 */
package com.weltedor.weltedor.ui.profilelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;
import com.weltedor.weltedor.ui.profilelist.list.adapter.ProfileListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Tall enough to show every row the tests add.
@Config(qualifiers = "h1600dp")
public class ProfileListActivityTest {

    /**
     * Each test instance gets its own; the tests add profiles to it and read back its reports.
     */
    private final BackendServer server = TestBackend.start();
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the main screen, waits for its first load and accepts the agreement if asked. */
    private ProfileListActivity_ start() {
        // setup() runs create, start, postCreate, resume and visible in one call, so the activity
        // is already running when the wait begins.
        ProfileListActivity_ activity = Robolectric.buildActivity(ProfileListActivity_.class).setup().get();
        // The first load counts as over once the fragment in the loading placeholder has been
        // removed.
        Await.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.loadingPlaceholder) == null);
        // The agreement views exist only while it is not yet accepted; the switch must be on
        // before accept is clicked, and the flow ends when the container_fragment tag is gone.
        if (activity.findViewById(R.id.agreementSwitch) != null) {
            ((SwitchButton) activity.findViewById(R.id.agreementSwitch)).performClick();
            activity.findViewById(R.id.acceptLicense).performClick();
            Await.until(() -> activity.getSupportFragmentManager().findFragmentByTag("container_fragment") == null);
        }
        return activity;
    }

    private int userId() {
        // The cached session holds the id as a string; it must be numeric or parseInt throws
        // NumberFormatException, and the tests read it only after start has logged in.
        return Integer.parseInt(CachedSessionInfo.getInstance(app).getUserId());
    }

    private static View row(ProfileListActivity_ activity, String name) {
        RecyclerView list = activity.findViewById(R.id.profileList);
        // Only children the RecyclerView has laid out are scanned, so a row that is not on screen
        // gives null rather than a view.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.profileName).equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static List<String> names(ProfileListActivity_ activity) {
        RecyclerView list = activity.findViewById(R.id.profileList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewByPosition returns null for a position that is not laid out, and text then
            // throws a NullPointerException, so every item must be on screen.
            names.add(text(list.getLayoutManager().findViewByPosition(i), R.id.profileName));
        }
        return names;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** What a pull on the list does. */
    private static void pullToRefresh(ProfileListActivity_ activity) throws Exception {
        // Calls the listener that SwipeRefreshLayout keeps in its private mListener field, as a
        // finished swipe would, without simulating the drag; this works only while the support
        // library uses that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.refreshList))).onRefresh();
    }

    @Test
    public void showsTheServersProfilesOnceTheLoadingScreenGoes() {
        start();
        // start already logged in, so these profiles belong to that user and are on the server
        // before the second activity loads.
        int anna = server.addProfile(userId(), "telegram", "+15550101", "Anna");
        // Unix seconds; Anna's session began a minute ago with 0 as its end and gets a specific
        // last-online color, while Boris has no session and uses feed_last_online.
        long now = System.currentTimeMillis() / 1000;
        server.addOnline(anna, now - 60, 0);
        server.addProfile(userId(), "vk", "boris_id", "Boris");

        // The lifecycle is stepped by hand so the loading placeholder can be checked after create
        // and start, before postCreate and resume.
        ActivityController<ProfileListActivity_> controller = Robolectric.buildActivity(ProfileListActivity_.class);
        ProfileListActivity_ activity = controller.create().start().get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.loadingPlaceholder));
        controller.postCreate(null).resume().visible();
        Await.until(() -> row(activity, "Boris") != null);
        Await.until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.loadingPlaceholder) == null);

        View annaRow = row(activity, "Anna");
        assertEquals("telegram", text(annaRow, R.id.socialNetwork));
        assertEquals("+15550101", text(annaRow, R.id.pid));
        assertFalse(text(annaRow, R.id.lastOnline).isEmpty());
        assertEquals(Color.argb(255, 76, 175, 80), ((TextView) annaRow.findViewById(R.id.lastOnline)).getCurrentTextColor());
        assertFalse(((SwitchButton) annaRow.findViewById(R.id.profileNotificationSwitch)).isChecked());
        View borisRow = row(activity, "Boris");
        assertEquals("boris_id", text(borisRow, R.id.pid));
        assertEquals(app.getResources().getColor(R.color.feed_last_online),
                ((TextView) borisRow.findViewById(R.id.lastOnline)).getCurrentTextColor());
        assertFalse(activity.findViewById(R.id.hint_add_profile).isShown());
        // After a second of idle time the stub must have recorded no reports from this load.
        Await.idle(1000);
        assertEquals(new ArrayList<String>(), server.reports());
    }

    @Test
    public void aPullShowsAProfileAddedOnTheServerMeanwhile() throws Exception {
        ProfileListActivity_ activity = start();
        server.addProfile(userId(), "whatsapp", "+15550102", "Clara");
        // The profile exists only on the server until a refresh, so the list cannot show it yet.
        assertNull(row(activity, "Clara"));

        pullToRefresh(activity);
        Await.until(() -> row(activity, "Clara") != null);
        // The refresh indicator must be off again once the new row is in.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refreshList)).isRefreshing());

        // New items are announced in the same step that puts them in, before any layout pass.
        RecyclerView.Adapter adapter = ((RecyclerView) activity.findViewById(R.id.profileList)).getAdapter();
        // A one-element array lets the anonymous observer bump a count that the test then reads.
        int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // Pending main-thread work is run first, so notifications left over from the refresh are
        // not counted.
        shadowOf(Looper.getMainLooper()).idle();
        ((ProfileListAdapter) adapter).replaceItems(new ArrayList<>());
        // Tasks run one at a time and stop at the first point where the items are gone, so exactly
        // one onChanged must have come by then.
        while (adapter.getItemCount() > 0) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1, changes[0]);
    }
}

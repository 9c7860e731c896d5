/*
 * Drives the sound picker fragment in a bare FragmentActivity against a fake media store and
 * recorded media players. A ContentProvider registered under the "media" authority answers queries
 * for three internal tones by id. ShadowMediaPlayer gets media info for each tone URI and for the
 * bundled CHECH resource, so previews can start. Each test opens the picker with a previous URI,
 * waits for the list to fill, reads row titles and selection, taps rows to preview them, and
 * presses OK to check the ringtone passed to the listener.
 */
package com.weltedor.weltedor.push.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SoundPickerFragmentTest {

    /**
     * Titles in id order: 1 is Pixie Dust, 2 is Vibration, 3 is Chech. The first test expects the
     * two titles the app also ships not to appear twice in the list.
     */
    private static final String[] SYSTEM_TONES = {"Pixie Dust", "Vibration", "Chech"};
    private static final Uri PIXIE_DUST = Uri.parse("content://media/internal/audio/media/1");
    private static final Uri CHECH = Uri.parse("android.resource://com.weltedor.weltedor/raw/chech");
    private static final Uri SILENCE = Uri.parse("android.resource://com.weltedor.weltedor/raw/silence");

    /** Plays the system's media store: its notification tones, found by title. */
    public static class SystemTones extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.toString().startsWith("content://media/internal")) {
                return cursor;
            }
            for (int id = 1; id <= SYSTEM_TONES.length; id++) {
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals("" + id)) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        row[i] = projection[i].equals("_id") ? (Object) id : SYSTEM_TONES[id - 1];
                    }
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during a test is added here by the create listener, in creation
     * order, so player(Uri) can pick out the latest one for a sound.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The listener lambda needs an effectively final holder it can write to when OK is pressed.
     */
    private final AtomicReference<NotificationRingtone> chosen = new AtomicReference<>();
    private FragmentActivity activity;
    private RecyclerView list;

    @Before
    public void systemSounds() {
        Robolectric.setupContentProvider(SystemTones.class, "media");
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Index 0 stands for the bundled CHECH sound and 1 to 3 for the internal tones, so all
        // four playable sources get a MediaInfo with an 800 ms duration and no preparation delay.
        for (int id = 0; id <= SYSTEM_TONES.length; id++) {
            Uri sound = id == 0 ? CHECH : Uri.parse("content://media/internal/audio/media/" + id);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(800, 0));
        }
    }

    /** Opens the picker in an activity as the main screen's container does. */
    private void open(String previousUri) {
        // setup() takes the activity through create, start and resume, so the fragment can be
        // committed and laid out straight away.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SoundPickerFragment picker = SoundPickerFragmentImpl.builder()
                .setPreviousSelectedUri(previousUri)
                .build()
                .setListener((fragment, ringtone) -> chosen.set(ringtone));
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, picker, "screen_select_sound").commitNow();
        list = activity.findViewById(R.id.soundsRecycler);
        // The list fills asynchronously. Waiting for both items and laid-out children lets row()
        // find view holders by position.
        Await.until(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
    }

    private View row(int position) {
        // Only rows that the RecyclerView has laid out have a view holder.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.soundTitle)).getText().toString();
    }

    /** The player of the last preview of a sound; the system's tones have players of their own. */
    private ShadowMediaPlayer player(Uri sound) {
        ShadowMediaPlayer found = null;
        // Keeps the last match rather than the first, so a sound previewed more than once resolves
        // to its newest player.
        for (ShadowMediaPlayer player : players) {
            if (DataSource.toDataSource(app, sound).equals(player.getDataSource())) {
                found = player;
            }
        }
        return found;
    }

    @Test
    public void listsTheSoundsMarksThePreviousPlaysATappedOneAndReturnsIt() {
        // PIXIE_DUST is the internal tone with id 1, so its row should start out selected.
        open(PIXIE_DUST.toString());

        // The system's own Vibration and Chech tones are not listed twice
        assertEquals(4, list.getAdapter().getItemCount());
        // Order: Default first, then the app's own Vibration and Chech, then the remaining system
        // tone.
        assertEquals("Default", title(0));
        assertEquals("Vibration", title(1));
        // The app's Chech title is expected to carry a leading zero-width space (U+200B).
        assertEquals("\u200BChech", title(2));
        assertEquals("Pixie Dust", title(3));
        assertTrue(row(3).isSelected());
        assertFalse(row(0).isSelected());

        row(2).performClick();
        // Runs the posted preview work before the player state is read.
        Await.idle(50);
        ShadowMediaPlayer preview = player(CHECH);
        assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
        assertTrue(row(2).isSelected());
        assertFalse(row(3).isSelected());

        activity.findViewById(R.id.soundOkButton).performClick();
        assertEquals(CHECH, chosen.get().getUri());
        // Pressing OK is expected to leave the preview's player in IDLE again.
        assertEquals(ShadowMediaPlayer.State.IDLE, preview.getState());
    }

    @Test
    public void withNoPreviousChoiceDefaultIsMarkedAndVibrationOnlyVibrates() {
        // A URI that matches no row, so the Default row is expected to be marked.
        open("UNKNOWN");

        assertTrue(row(0).isSelected());
        // Row 1 is the app's Vibration entry.
        row(1).performClick();
        Await.idle(50);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // A 500 ms vibration with no player started means this entry previews by vibrating only.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        for (ShadowMediaPlayer player : players) {
            assertFalse(player.getState() == ShadowMediaPlayer.State.STARTED);
        }

        activity.findViewById(R.id.soundOkButton).performClick();
        // Choosing Vibration returns the silent resource as its URI.
        assertEquals(SILENCE, chosen.get().getUri());
    }
}

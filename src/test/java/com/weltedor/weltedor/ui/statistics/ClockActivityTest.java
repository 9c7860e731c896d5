/*
 * Robolectric tests of the statistics screen, which draws a profile's sessions as sectors on a
 * 12-hour clock face and as rows in an expandable list. Before each test the default time zone is
 * set so that the clock reads 18:00, a user is logged in on the stub backend, and a last period is
 * stored. Each test adds a profile whose sessions are given as local start and end times, opens
 * the screen and waits for loading to end. Checks read the list's row titles and render views with
 * native graphics to compare pixels at points worked out on the dial or in a row. Clicks, taps and
 * opens are followed by settle, so the pie's fade has ended before any pixel is read.
 */
package com.weltedor.weltedor.ui.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltedor.stub.BackendServer;
import com.weltedor.weltedor.R;
import com.weltedor.weltedor.helper.CachedSessionInfo;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.testing.TestBackend;
import com.weltedor.weltedor.ui.prompt.PromptIdDialog;
import com.weltedor.weltedor.ui.statistics.intervaltable.AnimatedExpandableListView;
import com.weltedor.weltedor.ui.statistics.util.SharedLastPeriodStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class ClockActivityTest {

    /** A zone, whole minutes from UTC, in which the tests start at 18:00, an afternoon. */
    private static final TimeZone SIX_PM = new SimpleTimeZone(
            (int) ((18 * 60 - System.currentTimeMillis() / 60000 % 1440 + 600) % 1440 - 600) * 60000,
            "SixPm");

    /**
     * Expected ARGB pixel values for an unselected sector, a selected sector, the clock face, a
     * row and a selected row, compared with getPixel results.
     */
    private static final int SECTOR = 0xFF42A5F5;
    private static final int SELECTED_SECTOR = 0xFFFF6F00;
    private static final int FACE = 0xFFECEFF1;
    private static final int ROW = 0xFFFFFFFF;
    private static final int SELECTED_ROW = 0xFFBBDEFB;

    private final BackendServer server = TestBackend.start();
    /**
     * Set in logIn; open replaces screen each time, so the helpers always read the latest opened
     * activity.
     */
    private Application app;
    private int userId;
    private ClockActivity_ screen;

    @Before
    public void logIn() {
        // SIX_PM's offset in minutes takes the current UTC minute of day m and moves 18 * 60 - m
        // into the range -600 to 839 by adding 600, taking % 1440 and subtracting 600. At 12:00
        // UTC, m = 720 gives +360, that is +6 h. At 01:40 UTC, m = 100 gives 1580 % 1440 - 600 =
        // -460, that is -7:40, so local time is 18:00 the day before. The offset is fixed when the
        // class loads, so later tests start at 18:00 plus the time already spent.
        TimeZone.setDefault(SIX_PM);
        app = RuntimeEnvironment.getApplication();
        TestBackend.logIn(app);
        userId = Integer.parseInt(CachedSessionInfo.getInstance(app).getUserId());
        SharedLastPeriodStorage.getInstance(app).setLastPeriod(app, true);
    }

    private void promptSeen() {
        // Marks the full-time prompt as seen so the first-visit tutorial and prompt stay off
        // screen; commit writes it before the screen opens.
        app.getSharedPreferences("PROMPTS_PREFERENCES", 0).edit()
                .putBoolean("HOW_TO_SEE_FULL_TIME", true).commit();
    }

    /** Unix seconds of a local time, days from today. */
    private static long at(int days, int hour, int minute) {
        // Uses the default zone, SIX_PM after logIn; at(0, 13, 20) is 13:20 today, 4 h 40 min
        // before the 18:00 start, and at(-1, 20, 0) is 20:00 yesterday.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        // Milliseconds are not cleared, but dividing by 1000 drops them.
        return c.getTimeInMillis() / 1000;
    }

    private int profileOnline(long[]... sessions) {
        // The pid text ends in part of System.nanoTime, so successive calls get differing numbers;
        // each session is {start, end} in Unix seconds, and an end of 0 shows as an ongoing
        // "online" row.
        int pid = server.addProfile(userId, "telegram", "+1555" + System.nanoTime() % 100000, "Ann");
        for (long[] s : sessions) {
            server.addOnline(pid, s[0], s[1]);
        }
        return pid;
    }

    /** Opens the statistics as the profile list does and waits for the sessions. */
    private void open(int pid) {
        // setup runs the whole lifecycle; loading is over when the progress view turns GONE, and
        // settle then finishes the pie's fade.
        screen = Robolectric.buildActivity(ClockActivity_.class,
                ClockActivity_.intent(app).pid(pid).get()).setup().get();
        Await.until(() -> screen.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        settle();
    }

    private AnimatedExpandableListView list() {
        return screen.findViewById(R.id.intervalList);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView title = list().getChildAt(i).findViewById(R.id.interval_group_item_title);
            // Group rows have a group title view; any other row is a child and gets two leading
            // spaces, so an open group reads "15:30 ... 16:20", "  16:00 - 16:20".
            rows.add(title != null ? title.getText().toString()
                    : "  " + ((TextView) list().getChildAt(i)
                    .findViewById(R.id.interval_child_item_title)).getText());
        }
        return rows;
    }

    private static Bitmap draw(View view) {
        // Bitmap.createBitmap throws for a zero width or height, so the view must be laid out
        // before it is drawn.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The pie cross-fades to each new drawing: a first draw starts the fade, the clock ends it. */
    private void settle() {
        // The drawing is thrown away; only its side effect of starting the fade matters.
        draw(screen.getWindow().getDecorView());
        Await.idle(300);
    }

    private static int pixel(View view, float x, float y) {
        return draw(view).getPixel((int) x, (int) y);
    }

    /** A point inside the pie at a local time on the 12-hour dial. */
    private float[] onDial(int hour, int minute) {
        View pie = screen.findViewById(R.id.clockPie);
        // Degrees clockwise from 12 o'clock, 30 per hour and half a degree per minute: for 14:25
        // that is 2 * 30 + 12.5 = 72.5 degrees.
        double angle = Math.toRadians((hour % 12) * 30 + minute / 2.0);
        // The point lies 0.3 of clockpie_size from the center; y is subtracted because screen y
        // grows downward.
        float r = app.getResources().getDimensionPixelSize(R.dimen.clockpie_size) * 0.3f;
        return new float[]{pie.getWidth() / 2f + (float) (r * Math.sin(angle)),
                pie.getHeight() / 2f - (float) (r * Math.cos(angle))};
    }

    private int dial(int hour, int minute) {
        float[] p = onDial(hour, minute);
        return pixel(screen.findViewById(R.id.clockPie), p[0], p[1]);
    }

    private void tapDial(int hour, int minute) {
        View pie = screen.findViewById(R.id.clockPie);
        float[] p = onDial(hour, minute);
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make a tap.
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        pie.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        Await.idle(100);
        settle();
    }

    private int rowColor(int row) {
        View view = list().getChildAt(row);
        // Sampled 4 px in from the right edge at mid-height.
        return pixel(view, view.getWidth() - 4, view.getHeight() / 2f);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        Await.idle(500);
        settle();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth-first in child order; only text views that are shown count.
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private String dayLabel() {
        return ((TextView) screen.findViewById(R.id.dayLabel)).getText().toString();
    }

    private void savePng(String name) throws IOException {
        Bitmap bitmap = draw(screen.getWindow().getDecorView());
        // Written under target in the working directory; mkdirs does nothing if it already exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File("target", name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void showsTheProfilesSessionsAsSectorsAndRowsNewestFirst() throws IOException {
        promptSeen();
        int pid = profileOnline(
                new long[]{at(0, 13, 0), at(0, 13, 20)},
                new long[]{at(0, 14, 10), at(0, 14, 40)},
                new long[]{at(0, 15, 30), at(0, 15, 50)},
                new long[]{at(0, 16, 0), at(0, 16, 20)},
                new long[]{at(0, 17, 0), 0});

        open(pid);
        savePng("statistics.png");

        assertEquals("Today", dayLabel());
        // Newest first; 15:30 - 15:50 and 16:00 - 16:20, ten minutes apart, share one row, 14:10
        // and 13:00 stay apart, and the open 17:00 session reads online.
        assertEquals(Arrays.asList("17:00 - online", "15:30 ... 16:20", "14:10 - 14:40", "13:00 - 13:20"), rows());
        // One point inside each session, including the open one, which reaches the 18:00 start;
        // the assertion message names the time checked.
        for (int[] inside : new int[][]{{13, 10}, {14, 25}, {15, 40}, {16, 10}, {17, 30}}) {
            assertEquals(inside[0] + ":" + inside[1], SECTOR, dial(inside[0], inside[1]));
        }
        // 13:45 falls in a gap, 16:40 lies between the last closed session and 17:00, and 19:00 is
        // after the current time.
        for (int[] outside : new int[][]{{13, 45}, {16, 40}, {19, 0}}) {
            assertEquals(outside[0] + ":" + outside[1], FACE, dial(outside[0], outside[1]));
        }
    }

    @Test
    public void aTapOnASectorSelectsItsRowAndATapOnARowSelectsItsSector() {
        promptSeen();
        open(profileOnline(
                new long[]{at(0, 13, 0), at(0, 13, 20)},
                new long[]{at(0, 14, 10), at(0, 14, 40)},
                new long[]{at(0, 17, 0), 0}));

        // 14:25 lies in the 14:10 - 14:40 session, which is row 1 because row 0 is the open
        // session.
        tapDial(14, 25);
        assertEquals(SELECTED_ROW, rowColor(1));
        assertEquals(ROW, rowColor(0));
        assertEquals(SELECTED_SECTOR, dial(14, 25));

        // Clicking the open session's row moves the selection to it in both the list and the dial.
        list().getChildAt(0).performClick();
        settle();
        assertEquals(SELECTED_ROW, rowColor(0));
        assertEquals(ROW, rowColor(1));
        assertEquals(SELECTED_SECTOR, dial(17, 30));
        assertEquals(SECTOR, dial(14, 25));
    }

    @Test
    public void aRowOfCloseSessionsOpensIntoThemAndALongPressShowsTheFullTime() {
        promptSeen();
        // The 15:50 end is 7 seconds past the minute, so the full time shown on a long press
        // differs from the row's minute text.
        open(profileOnline(
                new long[]{at(0, 13, 0), at(0, 13, 20)},
                new long[]{at(0, 15, 30), at(0, 15, 50) + 7},
                new long[]{at(0, 16, 0), at(0, 16, 20)}));

        // Row 0 is the merged group; clicking it opens its two sessions as child rows, newest
        // first.
        list().getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("15:30 ... 16:20", "  16:00 - 16:20", "  15:30 - 15:50", "13:00 - 13:20"), rows());

        // Row 2 is the 15:30 child; while held it shows seconds, and after release it shows
        // minutes again.
        assertEquals(Arrays.asList("15:30:00 - 15:50:07"), longPress(2));
        assertEquals(Arrays.asList("15:30 - 15:50"), texts(list().getChildAt(2)));

        // A second click closes the group, so the 13:00 session moves up to row 1.
        list().getChildAt(0).performClick();
        settle();
        assertEquals(Arrays.asList("15:30 ... 16:20", "13:00 - 13:20"), rows());
        assertEquals(Arrays.asList("13:00:00 - 13:20:00"), longPress(1));
        assertEquals(Arrays.asList("13:00 - 13:20"), texts(list().getChildAt(1)));
    }

    /** The texts of a row while it is held down; it is then let go. */
    private List<String> longPress(int row) {
        View view = list().getChildAt(row);
        // performLongClick runs the long-click handling without a touch down; the ACTION_UP at
        // (10, 10) that follows is the release.
        view.performLongClick();
        Await.idle(300);
        List<String> held = texts(view);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        Await.idle(300);
        return held;
    }

    @Test
    public void aHeldRowOpensOnceAndALongPressWhileRowsMoveLeavesNothingPending() {
        promptSeen();
        open(profileOnline(
                new long[]{at(0, 13, 0), at(0, 13, 20)},
                new long[]{at(0, 15, 30), at(0, 15, 50)},
                new long[]{at(0, 16, 0), at(0, 16, 20)}));
        List<String> open = Arrays.asList("15:30 ... 16:20", "  16:00 - 16:20", "  15:30 - 15:50", "13:00 - 13:20");

        // A held group opens at the long press; the list then lays its rows out anew, so letting
        // go clicks nothing more.
        touch(list(), MotionEvent.ACTION_DOWN);
        // 1500 ms is longer than Android's default long-press timeout of 500 ms, so the group
        // opens while it is still held.
        Await.idle(1500);
        touch(list(), MotionEvent.ACTION_UP);
        settle();
        // The group opened exactly once; the release did not toggle it back.
        assertEquals(open, rows());

        // Closing the group animates, so clicks are locked while the other row is held; a touch
        // that then turns into a scroll toggles nothing.
        list().getChildAt(0).performClick();
        // The close is still animating, so the 13:00 session is still row 3.
        View single = list().getChildAt(3);
        single.performLongClick();
        touch(single, MotionEvent.ACTION_UP);
        settle();
        // A down followed by a cancel is what a touch that turns into a scroll delivers.
        touch(list().getChildAt(0), MotionEvent.ACTION_DOWN);
        touch(list().getChildAt(0), MotionEvent.ACTION_CANCEL);
        settle();
        // The group ended closed, and the long press during the animation left the 13:00 sector
        // unselected.
        assertEquals(Arrays.asList("15:30 ... 16:20", "13:00 - 13:20"), rows());
        assertEquals(SECTOR, dial(13, 10));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Both event times equal now, at (10, 10) in the view's own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void switchingDayAndHalfDayShowsThatPeriodsSessionsAndTheHalfDayIsKept() {
        promptSeen();
        int pid = profileOnline(
                new long[]{at(-1, 9, 0), at(-1, 9, 40)},
                new long[]{at(-1, 20, 0), at(-1, 20, 30)},
                new long[]{at(0, 10, 0), at(0, 10, 30)});
        // At 18:00 the screen starts on today's later half, which lacks the 10:00 session, so the
        // list is empty and the empty view shows.
        open(pid);
        assertEquals(Arrays.asList(), rows());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyView).getVisibility());

        click(R.id.previousDayButton);
        assertEquals("Yesterday", dayLabel());
        assertEquals(Arrays.asList("20:00 - 20:30"), rows());

        // firstHalfButton switches to the morning of the same day.
        click(R.id.firstHalfButton);
        assertEquals(Arrays.asList("09:00 - 09:40"), rows());
        assertEquals(SECTOR, dial(9, 20));

        click(R.id.previousDayButton);
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DATE, -2);
        // Days older than yesterday are labeled in English as weekday, day and short month.
        assertEquals(new SimpleDateFormat("EEE, d MMM", Locale.ENGLISH).format(twoDaysAgo.getTime()), dayLabel());
        assertEquals(Arrays.asList(), rows());

        // Two steps forward reach today, and the first half stays selected, so the 10:00 session
        // shows.
        click(R.id.nextDayButton);
        click(R.id.nextDayButton);
        assertEquals("Today", dayLabel());
        assertEquals(Arrays.asList("10:00 - 10:30"), rows());
        assertEquals(View.GONE, screen.findViewById(R.id.emptyView).getVisibility());

        // Reopening starts on today again and keeps the first half.
        open(pid);
        assertEquals(Arrays.asList("10:00 - 10:30"), rows());
    }

    @Test
    public void theFirstVisitShowsTheTutorialAndThePromptOnce() {
        // Clearing the prompt history makes this a first visit.
        app.getSharedPreferences("PROMPTS_PREFERENCES", 0).edit().clear().commit();
        // A profile with no sessions is enough for the tutorial and the prompt to appear.
        int pid = profileOnline();
        open(pid);
        Await.idle(500);

        assertNotNull(screen.getSupportFragmentManager().findFragmentById(R.id.tutorialContainer));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof PromptIdDialog && prompt.isShowing());
        prompt.dismiss();
        Await.idle(100);
        // Dismissing the prompt records HOW_TO_SEE_FULL_TIME as seen.
        assertTrue(app.getSharedPreferences("PROMPTS_PREFERENCES", 0).getBoolean("HOW_TO_SEE_FULL_TIME", false));

        open(pid);
        Await.idle(500);
        assertNull(screen.getSupportFragmentManager().findFragmentById(R.id.tutorialContainer));
        // The latest dialog is still the dismissed one, so the second opening created no dialog.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anErrorAnswerShowsTheServersMessage() {
        promptSeen();
        // The profile is added for a different user id, so the server answers with an error whose
        // message shows in a dialog.
        open(server.addProfile(userId + 1000, "vk", "someone", "Someone"));
        Await.idle(500);

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(texts(error.getWindow().getDecorView()).contains("There is no such profile in your list."));
    }
}

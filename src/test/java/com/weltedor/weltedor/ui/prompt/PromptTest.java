/*
 * Robolectric tests of the prompt manager, run over a freshly set-up options screen. nextPrompt
 * idles the main looper for 400 ms and returns the newest dialog only if it is showing and differs
 * from the one passed in, so each call tells whether a new prompt came. ok presses a prompt's OK
 * button and asserts that the prompt closed, which lets the manager move on. The last two tests
 * add the tutorial fragment to the screen's content view and drive its pages by clicks and by a
 * turn to landscape.
 */
package com.weltedor.weltedor.ui.prompt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.testing.Await;
import com.weltedor.weltedor.ui.options.OptionsActivity_;
import com.weltedor.weltedor.ui.prompt.manager.ContextPromptManager;
import com.weltedor.weltedor.ui.prompt.manager.PromptManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The hints over the screens: the prompt sequence, the free-text prompt and the clock screen's
 * tutorial, hosted by the options screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PromptTest {

    /**
     * Built in field initializers, so each test method, which JUnit runs on a new instance, gets
     * its own running screen and manager.
     */
    private final ActivityController<OptionsActivity_> controller =
            Robolectric.buildActivity(OptionsActivity_.class).setup();
    private final OptionsActivity_ activity = controller.get();
    private final PromptManager prompts = ContextPromptManager.create(activity);

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // Null stands for a view that is not VISIBLE, so assertNull checks that a text is hidden;
        // an id that is not in the dialog throws a NullPointerException here.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** The prompt on screen after the manager's delay, null when none came. */
    private Dialog nextPrompt(Dialog before) {
        Await.idle(400);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With before null and no dialog ever shown, getLatestDialog gives null, which equals
        // before, so null comes back; a dialog that is already closed also counts as none.
        return dialog == before || !dialog.isShowing() ? null : dialog;
    }

    private static void ok(Dialog dialog) {
        dialog.findViewById(R.id.promptOkBtn).performClick();
        // The short idle lets the dismissal run before isShowing is checked.
        Await.idle(50);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSequenceShowsEachPromptNotSeenYetOneAfterAnother() {
        String[] ids = {"YOU_NEED_TO_WAIT_PROMPT", "HOW_TO_REMOVE_PROFILE", "HOW_TO_OFF_NOTIFICATIONS"};
        // Only ids not yet recorded as seen are shown, one at a time in array order.
        prompts.showPrompts(ids);

        Dialog first = nextPrompt(null);
        assertEquals("Please wait", text(first, R.id.promptTitle));
        assertEquals("The first data about a new profile appears within a few minutes.",
                text(first, R.id.promptText));
        assertEquals(View.VISIBLE, first.findViewById(R.id.promptImage).getVisibility());
        // A second wait brings no new dialog, since the next prompt waits until the first is
        // closed.
        assertSame(first, nextPrompt(null));
        ok(first);

        Dialog second = nextPrompt(first);
        assertEquals("Swipe a profile to rename or remove it", text(second, R.id.promptTitle));
        // This prompt has no body text, so its text view is hidden and text returns null.
        assertNull(text(second, R.id.promptText));
        ok(second);
        Dialog third = nextPrompt(second);
        assertEquals("Use the switch to turn notifications off", text(third, R.id.promptTitle));
        ok(third);
        // Once the third prompt is closed, no further prompt appears.
        assertNull(nextPrompt(third));

        // Showing the same ids again brings nothing, since closing each one with OK recorded it as
        // seen.
        prompts.showPrompts(ids);
        assertNull(nextPrompt(third));
    }

    @Test
    public void switchedOffPromptsAreNotRecordedAndClearingTheHistoryShowsThemAgain() {
        prompts.showPrompts("HOW_TO_REMOVE_PROFILE");
        Dialog shown = nextPrompt(null);

        // Switching prompts off closes the one on screen.
        prompts.setPromptsEnabled(false);
        assertFalse(shown.isShowing());

        // That closing did not mark the prompt seen, so it comes back; closing it with OK does
        // mark it.
        prompts.showPrompts("HOW_TO_REMOVE_PROFILE");
        Dialog again = nextPrompt(shown);
        assertEquals("Swipe a profile to rename or remove it", text(again, R.id.promptTitle));
        ok(again);
        prompts.showPrompts("HOW_TO_REMOVE_PROFILE");
        assertNull(nextPrompt(again));

        // Clearing the stored history lets the recorded prompt show once more.
        prompts.clearPromptPreferences();
        prompts.showPrompts("HOW_TO_REMOVE_PROFILE");
        assertEquals("Swipe a profile to rename or remove it", text(nextPrompt(again), R.id.promptTitle));
    }

    @Test
    public void theFreeTextPromptShowsItsTitleAndText() {
        // The free-text prompt shows the title and text as given, with its image hidden.
        prompts.showPrompt(true, true, 0, "Monthly plan", "Follow up to 10 profiles.");

        Dialog dialog = nextPrompt(null);
        assertEquals("Monthly plan", text(dialog, R.id.promptTitle));
        assertEquals("Follow up to 10 profiles.", text(dialog, R.id.promptText));
        assertEquals(View.GONE, dialog.findViewById(R.id.promptImage).getVisibility());
        ok(dialog);

        // A screen that closes while the prompt waits gets none.
        prompts.showPrompt(true, true, 300, "Monthly plan", "Follow up to 10 profiles.");
        // finish runs at once, before the 400 ms idle in nextPrompt, so the screen is already
        // finishing when the prompt would appear.
        activity.finish();
        assertNull(nextPrompt(dialog));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeTheSequenceShowsTheOrientationErrorOnce() {
        prompts.showPrompts("HOW_TO_REMOVE_PROFILE");

        // In landscape the sequence shows this AlertDialog in place of the prompt.
        AlertDialog error = (AlertDialog) nextPrompt(null);
        assertEquals("Landscape", ((TextView) error.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Hints are shown in portrait only.",
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        error.dismiss();

        // Once dismissed, the error does not come back for a repeat call, and no prompt shows
        // either.
        prompts.showPrompts("HOW_TO_REMOVE_PROFILE");
        assertNull(nextPrompt(error));
    }

    @Test
    public void theTutorialStepsThroughItsPagesAndCloses() {
        // The tutorial tag lets the tests check later whether the fragment was removed.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TutorialFragmentGenerated.builder().build(), "tutorial").commit();
        // The idle lets the commit run before the tutorial's views are looked up.
        Await.idle(50);

        // Each child of mainView is one page, and only the current page is VISIBLE.
        ViewGroup pages = activity.findViewById(R.id.mainView);
        assertEquals(View.VISIBLE, pages.getChildAt(0).getVisibility());
        assertEquals("Tap a sector of the clock to see its session",
                ((TextView) pages.getChildAt(0)).getText().toString());
        assertEquals(View.GONE, pages.getChildAt(1).getVisibility());

        // A click anywhere on the pages moves to the next page.
        pages.performClick();
        assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, pages.getChildAt(1).getVisibility());
        assertEquals("Long-press a row to see the full time",
                ((TextView) pages.getChildAt(1)).getText().toString());

        // A click on the last page removes the fragment, and its page view with it.
        pages.performClick();
        Await.idle(50);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tutorial"));
        assertNull(activity.findViewById(R.id.mainView));
    }

    @Test
    public void turningToLandscapeClosesTheTutorial() {
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, TutorialFragmentGenerated.builder().build(), "tutorial").commit();
        Await.idle(50);

        // +land adds the landscape qualifier to the current ones, and configurationChange then
        // applies it to the screen.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        Await.idle(50);

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tutorial"));
        assertNull(activity.findViewById(R.id.mainView));
    }
}

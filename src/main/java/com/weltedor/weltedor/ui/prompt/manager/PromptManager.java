/*
 * Shows prompt dialogs on the bound activity, either as sequences of id-based prompts or as single
 * title-and-text prompts. Id prompts appear in portrait only, each after a delay posted to the
 * main looper, and each dismissal chains to the next id. An id already recorded in the
 * PROMPTS_PREFERENCES shared preferences is skipped unless forced. In landscape a screen-mode
 * error can be shown instead, and a static flag shared by all instances decides whether dismissals
 * are recorded.
 */
package com.weltedor.weltedor.ui.prompt.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.weltedor.weltedor.errorbuilder.ErrorBuilder;
import com.weltedor.weltedor.errorbuilder.source.screen.ScreenModeError;
import com.weltedor.weltedor.ui.common.KeyboardUtils;
import com.weltedor.weltedor.ui.prompt.PromptDialog;
import com.weltedor.weltedor.ui.prompt.PromptIdDialog;

import java.lang.ref.WeakReference;

public class PromptManager {

	// When disabled, dismissed prompts are not remembered as shown.
	private static boolean promptsEnabled = true;

	/**
	 * Must be non-null before showPrompt, showErrorDialog or a sequence runs; showPrompts and
	 * showPromptsDelayed return early when it is null or finishing.
	 */
	Activity activity;

	private WeakReference<Dialog> currentDialog = new WeakReference<>(null);

	/**
	 * Set once showPromptSequence has shown the screen-mode error, so it is shown only once.
	 */
	private boolean errorShown = false;

	public void showErrorDialog() {
		ErrorBuilder errorBuilder;
		// 2: multi-window mode error, 1: wrong orientation error
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && activity.isInMultiWindowMode()) {
			errorBuilder = new ErrorBuilder(new ScreenModeError(2, activity));
		} else {
			errorBuilder = new ErrorBuilder(new ScreenModeError(1, activity));
		}

		errorBuilder.withContext(activity).dispatch();
	}

	public void showPromptsDelayed(int showDelay, String... promptIds) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		showPromptSequence(true, false, showDelay, promptIds);
	}


	public void setPromptsEnabled(boolean promptsEnabled) {
		PromptManager.promptsEnabled = promptsEnabled;

		// A prompt still on screen is dismissed. For an id prompt this runs onPromptDismissed,
		// which may start the next prompt in its sequence.
		Dialog dialog = currentDialog.get();
		if (dialog != null && dialog.isShowing() && activity != null && !activity.isFinishing()) {
			dialog.dismiss();
		}
	}

	public void showPrompt(boolean showErrorMsg, boolean forceShow, int showDelay,
						   String title, String text) {
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showTextPromptDelayed(forceShow, showDelay, title, text);
		} else if (showErrorMsg) {
			showErrorDialog();
		}
	}

	public void showPrompts(String... promptIds) {
		if (activity == null || activity.isFinishing()) {
			return;
		}

		showPromptsDelayed(300, promptIds);
	}

	private void onPromptDismissed(int index, String[] promptIds, boolean forceShow, int showDelay,
								   String promptId, PromptIdDialog dialog, DialogInterface dialogInterface) {

		// Chains the sequence: with ids A, B and C, dismissing A at index 0 calls showNextPrompt
		// for index 1.
		if (index + 1 < promptIds.length) {
			showNextPrompt(forceShow, showDelay, index + 1, promptIds);
		}

		if (promptsEnabled) {
			savePromptShown(promptId);
		}

		if (promptId.equals("ENTER_CORRECT_NUMBER")) {
			KeyboardUtils.toggleKeyboard(activity);
		}

		// Clears the reference only if it still points at this dialog, so a newer prompt set as
		// current in the meantime is not lost.
		if (currentDialog.get() == dialog) {
			currentDialog.clear();
		}
	}

	private void showPromptSequence(boolean showErrorDialog, boolean forceShow, int showDelay,
									String... promptIds) {
		// Requires a non-empty promptIds, since the first id is read either way. In landscape, the
		// error appears only when the first id was never shown and errorShown is unset, so at most
		// once per manager.
		if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showNextPrompt(forceShow, showDelay, 0, promptIds);
		} else if (showErrorDialog
				&& !wasPromptShown(promptIds[0])
				&& !errorShown) {
			showErrorDialog();
			errorShown = true;
		}
	}

	private void savePromptShown(String promptId) {
		SharedPreferences promptsPreferences = activity.getSharedPreferences(
				"PROMPTS_PREFERENCES",
				Activity.MODE_PRIVATE);

		SharedPreferences.Editor prefsEditor = promptsPreferences.edit();
		prefsEditor.putBoolean(promptId, true);
		// apply writes asynchronously, but the in-memory preferences update at once, so a
		// following wasPromptShown already sees true.
		prefsEditor.apply();
	}

	/**
	 * Clears the stored flags of which prompts were already shown.
	 */
	@SuppressLint("ApplySharedPref")
	public void clearPromptPreferences() {
		// commit writes synchronously, which is why the lint warning that prefers apply is
		// suppressed.
		activity.getSharedPreferences(
				"PROMPTS_PREFERENCES",
				Activity.MODE_PRIVATE).edit().clear().commit();
	}

	private void showPrompt(String promptId, int index, String[] promptIds, boolean forceShow, int showDelay) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		PromptIdDialog dialog = new PromptIdDialog(activity, promptId);
		// Re-enables recording and dismisses any prompt still on screen before this one takes its
		// place.
		setPromptsEnabled(true);
		currentDialog = new WeakReference<>(dialog);
		dialog.setOnDismissListener(dialogInterface -> onPromptDismissed(index, promptIds, forceShow, showDelay, promptId, dialog, dialogInterface));
		dialog.show();
	}

	private void showTextPrompt(String title, String text) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		PromptDialog.Builder builder = new PromptDialog.Builder(activity);
		builder.setTitle(title);
		builder.setText(text);
		PromptDialog dialog = builder.build();
		setPromptsEnabled(true);
		currentDialog = new WeakReference<>(dialog);
		dialog.show();
	}

	private void showNextPrompt(boolean forceShow, int showDelay, int index, String[] promptIds) {
		String promptId = promptIds[index];
		// Skips any id already shown, and any id while not in portrait, by recursing to the next
		// index; forceShow bypasses both checks. Example: with A, B and C where B is stored as
		// shown, A is shown, and its dismissal moves straight to C.
		if (((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) &&
				!wasPromptShown(promptId)) || forceShow) {
			new Handler(Looper.getMainLooper()).postDelayed(() ->
					showPrompt(promptId, index, promptIds, forceShow, showDelay), showDelay);
		} else if (index + 1 < promptIds.length) {
			showNextPrompt(forceShow, showDelay, index + 1, promptIds);
		}
	}

	private void showTextPromptDelayed(boolean forceShow, int showDelay, String title, String text) {
		// Text prompts get no dismiss listener, so they are never recorded as shown and never
		// chain.
		if ((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) || forceShow) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> showTextPrompt(title, text), showDelay);
		}
	}

	private boolean wasPromptShown(String promptId) {
		SharedPreferences promptsPreferences = activity.getSharedPreferences("PROMPTS_PREFERENCES",
				Activity.MODE_PRIVATE);

		return promptsPreferences.getBoolean(promptId, false);
	}

}

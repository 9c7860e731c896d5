package com.weltedor.weltedor.ui.prompt.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Prompt manager that takes its activity from the given context; the activity
 * is only set when that context is an Activity.
 */
public final class ContextPromptManager extends PromptManager {

	private Context context;

	public static ContextPromptManager create(Context context) {
		return new ContextPromptManager(context);
	}
	private ContextPromptManager(Context context) {
		this.context = context;
		applyContextActivity();
	}

	private void applyContextActivity() {
		if (context instanceof Activity) {
			activity = (Activity) context;
		} else {
			// Only logs; the manager is still returned without an activity.
			Log.w("PromptManager_",
					"Due to Context class " + context.getClass().getSimpleName() + ", the " +
					"@RootContext Activity won't be populated");
		}
	}
}

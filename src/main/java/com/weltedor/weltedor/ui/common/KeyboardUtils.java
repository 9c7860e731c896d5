/*
 * Hides or toggles the soft keyboard through the system input method service, and does nothing
 * when that service, or the content view needed for hiding, is unavailable.
 */
package com.weltedor.weltedor.ui.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // default to the window `content` view in case the editable view has not focus
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void toggleKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Zero for both the show and hide flags toggles the keyboard without the forced or
            // implicit modes.
            imm.toggleSoftInput(0,0);
        }
    }
}

/*
 * Descriptor for an unsupported screen mode, built from an integer type and a Context that
 * supplies localized strings. Type 2 selects the multi-window strings and type 1 the orientation
 * strings.
 */
package com.weltedor.weltedor.errorbuilder.source.screen;

import android.content.Context;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;

public class ScreenModeError extends ErrorDescriptor {

    private String title = "UNKNOWN";
    private String message = "UNKNOWN";

    public ScreenModeError(int type, Context context) {
        // Any other type leaves both title and message as the literal UNKNOWN. The strings are
        // resolved once here, not on each getter call.
        switch (type) {
            case 2:
                message = context.getString(R.string.multiwindow_error_message);
                title = context.getString(R.string.multiwindow_error_title);
                break;
            case 1:
                message = context.getString(R.string.orientation_error_message);
                title = context.getString(R.string.orientation_error_title);
                break;
        }
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getTitle() {
        return title;
    }
}

package reactive.activity.result;

import android.app.Activity;
import android.content.Intent;

/**
 * Replaces the result event of the reactive activity-result library (package
 * reactive.activity.result), which the registry does not serve: one activity result.
 */
public class ActivityResultEvent {

    private final int resultCode;
    private final Intent data;

    ActivityResultEvent(int resultCode, Intent data) {
        this.resultCode = resultCode;
        this.data = data;
    }

    public Intent getData() {
        return data;
    }

    /**
     * True when the started activity answered RESULT_OK.
     */
    public boolean isOk() {
        return resultCode == Activity.RESULT_OK;
    }
}

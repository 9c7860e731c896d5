package com.weltedor.weltedor.errorbuilder.info;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.ui.common.callback.Callback2;

/**
 * Mutable record of one error's display progress; the display type and dismissed flag are set
 * after construction.
 */
public class ErrorDisplayState {

    private ErrorDescriptor descriptor;
    private Callback2 displayType;
    private boolean dismissed;

    /**
     * Dismissed starts false and the display type starts null until it is set.
     */
    public ErrorDisplayState(ErrorDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public Callback2 getDisplayType() {
        return displayType;
    }

    public void setDisplayType(Callback2 displayType) {
        this.displayType = displayType;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public ErrorDescriptor getDescriptor() {
        return descriptor;
    }
}

package com.weltedor.weltedor.errorbuilder.info;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;

/**
 * Mutable record of one error's display progress; the retry callback and cancelable flag are set
 * after construction.
 */
public class ErrorDisplayState {

    private ErrorDescriptor descriptor;
    private TaskCallback retryCallback;
    private boolean cancelable;

    /**
     * Cancelable starts false and the retry callback starts null until it is set.
     */
    public ErrorDisplayState(ErrorDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public TaskCallback getRetryCallback() {
        return retryCallback;
    }

    public void setRetryCallback(TaskCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public ErrorDescriptor getDescriptor() {
        return descriptor;
    }
}

package com.weltedor.weltedor.errorbuilder.info;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.ui.common.callback.Callback2;

/**
 * Mutable record of one error's display progress; the retry callback and cancelable flag are set
 * after construction.
 */
public class ErrorDisplayState {

    private ErrorDescriptor descriptor;
    private Callback2 retryCallback;
    private boolean cancelable;

    /**
     * Cancelable starts false and the retry callback starts null until it is set.
     */
    public ErrorDisplayState(ErrorDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public Callback2 getRetryCallback() {
        return retryCallback;
    }

    public void setRetryCallback(Callback2 retryCallback) {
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

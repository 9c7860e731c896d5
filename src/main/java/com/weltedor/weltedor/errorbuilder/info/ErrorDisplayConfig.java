/*
 * Carries per-error options that are fixed once at construction and later read through getters.
 * They are the Android context, the descriptor of what went wrong, an optional retry callback, and
 * flags for full-screen display, subscription offer, cancelability and background reporting.
 */
package com.weltedor.weltedor.errorbuilder.info;

import android.content.Context;

import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;

/**
 * Immutable settings that control how an error is shown, whether it is reported, and
 * what can close it.
 */
public class ErrorDisplayConfig {
    /**
     * Set from its own constructor argument, so it is not derived from whether the context field
     * is null.
     */
    private boolean hasContext;

    private TaskCallback retryCallback;

    private ErrorDescriptor descriptor;

    private boolean cancelable;
    private boolean subscriptionOffered;
    private boolean fullScreen;
    private boolean backgroundReport;
    private Context context;

    /**
     * Parameter order differs from field order: context, fullScreen, subscriptionOffered,
     * hasContext, retryCallback, descriptor, cancelable, backgroundReport. Six of these are
     * booleans, so swapping two of them still compiles; check every call site when changing this
     * signature.
     */
    public ErrorDisplayConfig(Context context, boolean fullScreen, boolean subscriptionOffered, boolean hasContext, TaskCallback retryCallback, ErrorDescriptor descriptor, boolean cancelable, boolean backgroundReport) {
        this.context = context;
        this.fullScreen = fullScreen;
        this.backgroundReport = backgroundReport;
        this.hasContext = hasContext;
        this.retryCallback = retryCallback;
        this.descriptor = descriptor;
        this.cancelable = cancelable;
        this.subscriptionOffered = subscriptionOffered;
    }

    public boolean isBackgroundReport() {
        return backgroundReport;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean hasContext() {
        return hasContext;
    }

    public TaskCallback getRetryCallback() {
        return retryCallback;
    }

    public ErrorDescriptor getDescriptor() {
        return descriptor;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public Context getContext() {
        return context;
    }

    public boolean isSubscriptionOffered() {
        return subscriptionOffered;
    }
}

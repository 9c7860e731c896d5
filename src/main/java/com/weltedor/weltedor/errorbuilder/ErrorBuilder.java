/*
 * Fluent builder that gathers the display options for one error and hands them to an error chain.
 * Each with call sets a field and returns the same builder, so options must be set before
 * dispatch. dispatch packs them into an ErrorDisplayConfig and either wraps it in a new
 * ErrorChainContext or stores it on the chain already given. It then adds the chain's links and
 * dispatches it.
 */
package com.weltedor.weltedor.errorbuilder;

import android.content.Context;

import com.weltedor.weltedor.errorbuilder.info.ErrorDisplayConfig;
import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChain;
import com.weltedor.weltedor.errorbuilder.errorchain.ErrorChainContext;
import com.weltedor.weltedor.errorbuilder.source.ErrorDescriptor;
import com.weltedor.weltedor.ui.common.callback.TaskCallback;

/**
 * assemble an ErrorDisplayConfig & dispatch an ErrorChain.
 */

public class ErrorBuilder {
    private final ErrorDescriptor source;
    private TaskCallback retryCallback;
    private ErrorChainContext chain;
    private Context context;
    private boolean reportOnly;
    /**
     * Set by withContext even when the passed Context is null, so it records that the call was
     * made.
     */
    private boolean hasContext;
    /**
     * Errors can be cancelled unless withCancelable(false) is called.
     */
    private boolean cancelable = true;
    private boolean backgroundReport;
    private boolean subscriptionOffered = false;

    public ErrorBuilder(ErrorDescriptor source) {
        this.source = source;
    }

    public ErrorBuilder withContext(Context context) {
        this.context = context;
        hasContext = true;
        return this;
    }

    public ErrorBuilder withRetryCallback(TaskCallback retryCallback) {
        this.retryCallback = retryCallback;
        return this;
    }

    public ErrorBuilder withReport() {
        reportOnly = true;
        return this;
    }

    public ErrorBuilder withBackgroundReport() {
        backgroundReport = true;
        return this;
    }

    public ErrorBuilder withCancelable(boolean state) {
        cancelable = state;
        return this;
    }

    public ErrorBuilder withChain(ErrorChainContext chain) {
        this.chain = chain;
        return this;
    }

    public ErrorBuilder withSubscriptionOffer() {
        this.subscriptionOffered = true;
        return this;
    }

    public void dispatch() {
        ErrorDisplayConfig config = new ErrorDisplayConfig(context, reportOnly, subscriptionOffered, hasContext, retryCallback, source, cancelable, backgroundReport);

        // The created context is kept in the field, so a second dispatch reuses it and only
        // replaces its config.
        if (chain == null) {
            chain = new ErrorChainContext(config);
        } else {
            chain.setConfig(config);
        }

        new ErrorChain(chain).addLinks().dispatch();
    }
}

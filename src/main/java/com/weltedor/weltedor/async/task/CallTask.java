package com.weltedor.weltedor.async.task;

import com.weltedor.weltedor.model.params.RequestParams;
import com.weltedor.weltedor.model.request.CallRequest;

/**
 * One request with the params it is sent with; the params are read when the task runs.
 */
public class CallTask implements Runnable {

    private final CallRequest request;
    private final RequestParams params;
    /**
     * Volatile because cancel is called on a different thread from the one that runs the task.
     */
    private volatile boolean cancelled;

    /**
     * The request is sent with its own params.
     */
    public CallTask(CallRequest request) {
        this(request, null);
    }

    public CallTask(CallRequest request, RequestParams params) {
        this.request = request;
        this.params = params;
    }

    @Override
    public void run() {
        // A task cancelled before it starts never sends its request.
        if (!cancelled) {
            request.execute(params);
        }
    }

    public void cancel() {
        cancelled = true;
        request.cancel();
    }
}

package com.weltedor.weltedor.async;

import android.content.Context;

public final class ContextTaskQueue extends TaskQueue {

    private ContextTaskQueue() {
    }

    /**
     * A new queue for each caller.
     */
    public static ContextTaskQueue create(Context context) {
        // Each call returns a separate queue, so owners never share tasks.
        return new ContextTaskQueue();
    }
}

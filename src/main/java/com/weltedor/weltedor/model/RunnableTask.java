package com.weltedor.weltedor.model;

/**
 * A retry action handed to an error handler.
 */
public class RunnableTask implements Runnable {

    /**
     * Run as given; a null action makes run throw NullPointerException.
     */
    private final Runnable action;

    public RunnableTask(Runnable action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.run();
    }
}

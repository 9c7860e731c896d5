package com.weltedor.weltedor.async;

import com.weltedor.weltedor.async.task.CallTask;

import org.androidannotations.api.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs request tasks in the background. Each owner has its own queue, so cancelling one owner's
 * tasks leaves the others running.
 */
public class TaskQueue {

    private final List<CallTask> tasks = new ArrayList<>();

    public void enqueue(final CallTask task) {
        // Listed before it is scheduled, so cancelAll reaches a task that has not started yet.
        synchronized (tasks) {
            tasks.add(task);
        }
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancelable", 0L, "") {
            @Override
            public void execute() {
                task.run();
            }
        });
    }

    /**
     * Cancels every task queued here; a cancelled task hands no result to its callback.
     */
    public void cancelAll() {
        // The lock is held throughout, so no task is added between cancelling and clearing.
        synchronized (tasks) {
            for (CallTask task : tasks) {
                task.cancel();
            }
            tasks.clear();
        }
    }
}

/*
 * Ties background work to the activity's life: onDestroy disposes the disposables added through
 * addDisposable and cancels the queue a subclass assigns.
 */
package com.weltedor.weltedor.async.asyncui;

import android.support.v7.app.AppCompatActivity;

import com.weltedor.weltedor.async.TaskQueue;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Activity whose requests and subscriptions end with it.
 */
public abstract class AsyncActivity extends AppCompatActivity {

    protected TaskQueue taskQueue;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        // taskQueue stays null unless a subclass sets it, and then nothing is cancelled.
        if (taskQueue != null) {
            taskQueue.cancelAll();
        }
        super.onDestroy();
    }
}

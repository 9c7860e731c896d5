package com.weltedor.weltedor.async.asyncui;

import android.support.v4.app.Fragment;

import com.weltedor.weltedor.async.TaskQueue;

/**
 * Fragment that sends requests through its own queue.
 */
public abstract class AsyncFragment extends Fragment {

    /**
     * Null until set; nothing in this class cancels it when the fragment ends.
     */
    protected TaskQueue taskQueue;
}

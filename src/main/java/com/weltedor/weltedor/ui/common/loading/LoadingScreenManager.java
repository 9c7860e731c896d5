/*
 * Adds and removes a single loading fragment in the activity's fragment manager and tells a
 * LoadingHost activity once it is gone. show does nothing while a fragment is present and records
 * when it was shown. dismiss keeps the screen up for at least 500 ms from that time.
 */
package com.weltedor.weltedor.ui.common.loading;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.weltedor.weltedor.R;

/**
 * Manage the whole loading screen with fragment lifecycle in mind
 */
public class LoadingScreenManager {

  FragmentActivity activity;
  private LoadingFragment fragment;
  private volatile long lastShownAt = 0;

  /**
   * Removes the loading screen once it has been shown for at least MIN_DURATION,
   * otherwise retries after the remaining time
   */
  public void dismiss() {
    Handler mainLooper = new Handler(Looper.getMainLooper());
    long now = System.currentTimeMillis();
    final long MIN_DURATION = 500;
    // Example: shown at 1000 ms and dismissed at 1200 ms, 200 is not over 500, so dismiss is
    // retried 300 ms later on the main thread.
    if (now - lastShownAt > MIN_DURATION) {
      // Even with no fragment the host is notified, so every dismiss call triggers
      // onLoadingDismissed.
      if (!hasFragment()) {
        if (activity instanceof LoadingHost) ((LoadingHost) activity).onLoadingDismissed();
        return;
      }
      FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
      ft.setCustomAnimations(0, R.anim.fade_out_with_delay);
      ft.remove(fragment).commit();
      fragment = null;
      if (activity instanceof LoadingHost) ((LoadingHost) activity).onLoadingDismissed();
    } else {
      mainLooper.postDelayed(this::dismiss, MIN_DURATION - (now - lastShownAt));
    }
  }

  private boolean hasFragment() {
    return fragment != null;
  }

  public void show(int container, int rootViewId) {
    if (hasFragment()) return;
    fragment = LoadingScreenFragment.builder().withRootView(rootViewId).build();
    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
    ft.add(container, fragment);
    ft.commit();
    lastShownAt = System.currentTimeMillis();
  }
}

package com.weltedor.weltedor.ui.common.loading;

import com.weltedor.weltedor.ui.common.callback.TaskCallback;

/**
 * Host classes of LoadingFragment
 * Any class that is the host of loading fragment can
 * 1) give an callback for LoadingFragment
 * 2) receive an event when the loading screen has been dismissed
 */
public interface LoadingHost {

  /**
   * Callback the loading screen reports results through.
   */
  TaskCallback getCallback();

  /**
   * Called by the manager after the loading screen is removed, or when there was none to remove.
   */
  void onLoadingDismissed();
}

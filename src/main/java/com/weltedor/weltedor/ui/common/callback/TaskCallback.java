package com.weltedor.weltedor.ui.common.callback;

/**
 * Task success or failure callback
 */
public interface TaskCallback {
  /**
   * Called when the task completes.
   */
  void onSuccess();
  /**
   * Called when the task fails.
   */
  void onFailure();
}

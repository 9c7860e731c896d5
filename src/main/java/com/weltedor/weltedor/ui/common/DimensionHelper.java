/*
 * Reads two fixed dimension resources as whole pixels through the inherited context field, which
 * must be set before either getter is called.
 */
package com.weltedor.weltedor.ui.common;

import android.content.Context;

import com.weltedor.weltedor.R;

public class DimensionHelper {

  Context context;

  public int getStatusBarHeight() {
    return (int) context.getResources().getDimension(R.dimen.status_bar);
  }

  public int getActionBarHeight() {
    return (int) context.getResources().getDimension(R.dimen.ios_action_bar);
  }
}

/*
 * Each getInstance call returns a new, empty ProfileStoreProvider, so nothing is shared between
 * callers.
 */
package com.weltedor.weltedor.model.request;

import android.content.Context;

public final class ProfileStoreProvider extends ProfileStore {

  private ProfileStoreProvider() {
  }

  public static ProfileStoreProvider getInstance(Context context) {
    return new ProfileStoreProvider();
  }
}

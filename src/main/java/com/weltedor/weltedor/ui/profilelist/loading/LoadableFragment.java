package com.weltedor.weltedor.ui.profilelist.loading;

/**
 * Implemented by the container fragment to report whether its content has finished loading.
 */
public interface LoadableFragment {

    boolean isLoaded();
}

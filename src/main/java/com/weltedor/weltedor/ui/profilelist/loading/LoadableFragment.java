package com.weltedor.weltedor.ui.profilelist.loading;

/**
 * Implemented by the container fragment to take a back press for the screen it shows.
 */
public interface LoadableFragment {

    boolean handleBackPress();
}

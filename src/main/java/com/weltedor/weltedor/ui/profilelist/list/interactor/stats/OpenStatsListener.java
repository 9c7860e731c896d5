/*
 * Callback asked to open statistics for the profile with the given id.
 */
package com.weltedor.weltedor.ui.profilelist.list.interactor.stats;

public interface OpenStatsListener {
    void onOpenStats(int profileId);
}

/*
 * Callback invoked with a Profile when its more action is requested.
 */
package com.weltedor.weltedor.ui.profilelist.list.listener;

import com.weltedor.weltedor.model.profile.Profile;

public interface MoreActionListener {
    void onMoreAction(Profile profile);
}

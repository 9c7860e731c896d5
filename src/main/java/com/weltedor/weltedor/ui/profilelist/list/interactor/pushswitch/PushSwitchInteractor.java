/*
 * Turns push on or off for a profile and reports the resulting switch state to the given listener.
 */
package com.weltedor.weltedor.ui.profilelist.list.interactor.pushswitch;

import com.weltedor.weltedor.ui.profilelist.list.adapter.ProfileItemListener.SwitchStateListener;

public interface PushSwitchInteractor {
    void switchPush(SwitchStateListener callback, boolean enabled, int profileId);
}

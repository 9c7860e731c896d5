/*
 * Declares the callbacks a profile row reports through: RowActionListener carries row actions
 * keyed by pid, and most actions also pass a SwitchStateListener so the handler can later set that
 * same row's switch.
 */
package com.weltedor.weltedor.ui.profilelist.list.adapter;

import com.weltedor.weltedor.model.profile.Profile;

public interface ProfileItemListener {
    // Handed to the push-switch interactor so it can update the row's switch
    public interface SwitchStateListener {
        void setSwitchChecked(boolean isChecked);
    }

    interface RowActionListener {
        void onItemTapped(int pid, SwitchStateListener listener);

        void onDeleteClicked(int pid, SwitchStateListener listener);

        void onSwitchToggled(int pid, boolean isChecked, SwitchStateListener listener);

        void onMoreClicked(Profile profile, SwitchStateListener listener);

        void onPressChanged(boolean pressed);

        void onRenameClicked(int pid, SwitchStateListener listener);

        /**
         * Swipe-state events from the row; the adapter counts open rows from these to lock and
         * unlock screen orientation.
         */
        void onRowOpened();
        void onRowClosed();
        void onRowSwipeStarted();
    }
}

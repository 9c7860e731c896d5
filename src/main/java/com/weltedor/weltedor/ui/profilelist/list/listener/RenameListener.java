/*
 * Callback invoked with the id of the profile to rename.
 */
package com.weltedor.weltedor.ui.profilelist.list.listener;

public interface RenameListener {
    void onRename(int profileId);
}

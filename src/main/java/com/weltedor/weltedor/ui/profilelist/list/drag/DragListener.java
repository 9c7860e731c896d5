/*
 * Receives drag state changes with the item view, and moves between adapter positions.
 */
package com.weltedor.weltedor.ui.profilelist.list.drag;

import android.view.View;

public interface DragListener {
    void onSelectedChanged(int actionState, View view);
    void onMove(int start, int end);
}

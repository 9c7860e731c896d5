/*
 * Tracks an active and a pending list item view, matched by reference, for DividerDecoration,
 * which leaves dividers out around them. invalidateDecorations makes the RecyclerView redo its
 * item decorations.
 */
package com.weltedor.weltedor.ui.profilelist.list.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DecorationHelper {
    private RecyclerView recyclerView;
    private View activeView = null;
    private View pendingView = null;

    public DecorationHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void invalidateDecorations() {
        recyclerView.invalidateItemDecorations();
    }

    /**
     * This is an identity check, not equals, so a null argument matches while no active view is
     * set.
     */
    boolean isActiveView(View view) {
        return activeView == view;
    }

    public void clearActiveView() {
        this.activeView = null;
    }

    boolean isPendingView(View view) {
        return pendingView == view;
    }

    public void clearPendingView() {
        this.pendingView = null;
    }

    public void setActiveView(View view) {
        this.activeView = view;
    }

    public void setPendingView(View view) {
        this.pendingView = view;
    }
}

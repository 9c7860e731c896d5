/*
 * Drives the pressed look of one child row. The constructor takes the row's ChildViewHolder from
 * its tag and registers itself for touches and long clicks on that row. A touch down switches to
 * the selected background, and a long press cross-fades the holder into its pressed state. The
 * matching up or cancel fades it back, then restores the plain background.
 */
package com.weltedor.weltedor.ui.statistics.intervaltable.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.weltedor.weltedor.ui.statistics.intervaltable.AnimatedExpandableListView;
import com.weltedor.weltedor.ui.statistics.intervaltable.views.ChildViewHolder;

public class ChildPressListener implements View.OnLongClickListener, View.OnTouchListener {

    private final AnimatedExpandableListView listView;
    private ChildViewHolder holder;
    private boolean longPressed;

    public ChildPressListener(AnimatedExpandableListView listView, View childView) {
        this.listView = listView;
        // The row's tag must already hold a ChildViewHolder, or this cast fails.
        this.holder = (ChildViewHolder) childView.getTag();
        childView.setOnTouchListener(this);
        childView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        longPressed = true;
        startLongPress();
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (longPressed) {
                    endLongPress();
                    longPressed = false;
                }
                release();
                break;
            default:
                break;
        }
        // Returning false leaves the event to the view, so its own long-click detection still
        // runs.
        return false;
    }

    private void startLongPress() {
        holder.press();
    }

    private void endLongPress() {
        holder.release();
    }

    private void pressDown() {
        holder.updateSelectedBackground();
    }

    private void release() {
        holder.updateBackground();
    }
}

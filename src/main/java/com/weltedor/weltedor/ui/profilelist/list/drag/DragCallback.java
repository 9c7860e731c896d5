/*
 * Adapts ItemTouchHelper to a DragListener: items can only be dragged up or down and swiping is
 * off. Each move is forwarded as a pair of adapter positions, and each change of selection is
 * forwarded with the item's view.
 */
package com.weltedor.weltedor.ui.profilelist.list.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragCallback extends ItemTouchHelper.Callback {
    private DragListener listener;

    public DragCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Sizes and elapsed time are ignored: an overflow of -37 gives -10, 0 gives 0 and 120 gives
     * 10, so auto-scroll while dragging keeps a constant step.
     */
    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView,
                                            int viewSize, int viewSizeOutOfBounds,
                                            int totalSize, long msSinceStartScroll) {
        // Fixed scroll step in the direction of the overflow
        return (int) Math.signum(viewSizeOutOfBounds) * 10;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        this.listener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells ItemTouchHelper that the move was accepted.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        // swiping is disabled
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // ItemTouchHelper passes a null holder when the selection ends, so the listener then
        // receives a null view.
        this.listener.onSelectedChanged(actionState, viewHolder != null ? viewHolder.itemView : null);
    }
}

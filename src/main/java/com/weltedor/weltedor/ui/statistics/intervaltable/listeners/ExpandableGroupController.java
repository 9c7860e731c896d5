/*
 * Coordinates selection and expansion of the groups in an AnimatedExpandableListView backed by an
 * IntervalAdapter. The constructor swallows the list's own group and child clicks, so groups open
 * and close only through this class's onClick, onLongClick and onTouch handlers. A group with more
 * than one entry expands with animation, and any other group is only marked selected. The scroll
 * spot is saved before an animated expand and restored in the collapse callback, while the expand
 * callback first collapses the previously expanded group. The is* queries and consumePendingOffset
 * expose this state to callers.
 */
package com.weltedor.weltedor.ui.statistics.intervaltable.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.weltedor.weltedor.ui.statistics.intervaltable.AnimatedExpandableListView;
import com.weltedor.weltedor.ui.statistics.intervaltable.IntervalAdapter;
import com.weltedor.weltedor.ui.statistics.intervaltable.views.GroupViewHolder;

public class ExpandableGroupController implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Index of the highlighted group; -1 means none.
     */
    private int selectedGroup = -1;
    /**
     * Group being collapsed, set by collapseExpanded and reset to -1 in the collapse callback.
     */
    private int currentGroup = -1;
    private boolean clickLocked = false;
    private int expandedGroup = -1;
    /**
     * True while a collapse started by tapping the expanded group is under way. It decides whether
     * isCurrentGroup or isClickedGroup matches, and the collapse callback turns that group into
     * the selected one.
     */
    private boolean fromClick = false;
    /**
     * Set before an animated collapse and handed out once by consumePendingOffset; -1 means the
     * group was fully visible or nothing is pending.
     */
    private int pendingOffset = -1;
    private GroupViewHolder pendingHolder;
    /**
     * Set when a group without children is long-pressed; the following up or cancel in onTouch
     * then performs the toggle.
     */
    private boolean pendingLongPress;
    private int restorePosition;
    private IntervalAdapter adapter;
    private int restoreOffset;
    private boolean restoreNeeded;
    private AnimatedExpandableListView listView;

    public ExpandableGroupController(AnimatedExpandableListView listView) {
        this.listView = listView;
        adapter = (IntervalAdapter) listView.getExpandableListAdapter();
        installGroupClickListener();
        installChildClickListener();
        installCollapseListener();
        installExpandListener();
    }

    private void installGroupClickListener() {
        // Returning true stops the list from expanding or collapsing groups by itself.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    private void installChildClickListener() {
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                return true;
            }
        });
    }

    private void installCollapseListener() {
        listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                currentGroup = -1;
                if (fromClick) {
                    selectedGroup = groupPosition;
                    fromClick = false;
                }
                if (expandedGroup == groupPosition) {
                    expandedGroup = -1;
                }
                restoreScrollPosition();
            }
        });
    }

    private void installExpandListener() {
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the group that was open before, so opening one group closes the
                // previous one.
                collapseIfOpen();
                expandedGroup = groupPosition;
            }
        });
    }

    public void restoreScrollPosition() {
        if (restoreNeeded) {
            listView.setSelectionFromTop(restorePosition, restoreOffset);
            restoreNeeded = false;
        }
    }

    public void selectGroup(int groupPosition) {
        // Does nothing if the group is expanded or already selected. Otherwise it drops the old
        // highlight, collapses any open group and asks the adapter to rebind so the new selection
        // shows.
        if (isExpanded(groupPosition)) {
            return;
        }

        if (isSelected(groupPosition)) {
            return;
        }

        clearPendingSelection();
        collapseIfOpen();

        selectedGroup = groupPosition;
        adapter.notifyDataSetChanged();
    }

    public void attachTouchListener(View view) {
        // The listener registers itself on the view in its constructor, so no reference is kept.
        new ChildPressListener(listView, view);
    }

    public void selectHolder(GroupViewHolder holder) {
        selectedGroup = holder.getGroupIndex();
        holder.showSelectedBackground();
    }

    public void setClickLocked(boolean locked) {
        clickLocked = locked;
    }

    public void resetSelection() {
        if (hasSelectedGroup()) {
            releasePendingSelection();
        }

        // Collapses without animation, so computePendingOffset is skipped.
        if (hasExpandedGroup()) {
            collapseExpanded(false);
        }
    }

    public boolean isSelected(int groupPosition) {
        return selectedGroup == groupPosition;
    }

    public int consumePendingOffset() {
        int offset = pendingOffset;
        pendingOffset = -1;
        return offset;
    }

    public boolean isExpanded(int groupPosition) {
        return listView.isGroupExpanded(groupPosition);
    }

    public boolean isCurrentGroup(int groupPosition) {
        return currentGroup == groupPosition && !fromClick;
    }

    public boolean isClickedGroup(int groupPosition) {
        return currentGroup == groupPosition && fromClick;
    }

    public boolean isGroupActive(int groupPosition) {
        return isSelected(groupPosition) || isExpanded(groupPosition) || isCurrentGroup(groupPosition) || isClickedGroup(groupPosition);
    }

    @Override
    public void onClick(View v) {
        // A pending long-press highlight is faded back first, even when clicks are locked.
        if (pendingLongPress) {
            resetHolder(pendingHolder);
            pendingLongPress = false;
        }

        if (clickLocked) {
            return;
        }

        GroupViewHolder holder = (GroupViewHolder) v.getTag();
        // Tapping an expanded group collapses the tracked expanded group through collapseForClick;
        // tapping any other group toggles it.
        if (isExpanded(holder.getGroupIndex())) {
            collapseForClick();
        } else {
            toggleGroup(holder);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        GroupViewHolder holder = (GroupViewHolder) v.getTag();
        // Groups with children treat a long press as a tap and return false. The others start a
        // pending highlight and return true, which consumes the long click, so the toggle waits
        // for onTouch.
        boolean expandable = hasChildren(holder.getGroupIndex());
        if (expandable) {
            onClick(v);
            return false;
        }

        pendingLongPress = true;
        pendingHolder = holder;
        highlightHolder(holder);
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        boolean cancelOrUp = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // Only the up or cancel that ends a pending long press is handled; everything else passes
        // through with false.
        if (!cancelOrUp || !pendingLongPress) {
            return false;
        }

        resetHolder(pendingHolder);
        // Cleared even when clicks are locked, so a later touch does not toggle this group.
        pendingLongPress = false;

        if (clickLocked) {
            return false;
        }

        GroupViewHolder holder = pendingHolder;
        if (isExpanded(holder.getGroupIndex())) {
            collapseForClick();
        } else {
            toggleGroup(holder);
        }
        return false;
    }

    private void toggleGroup(GroupViewHolder holder) {
        clearPendingSelection();
        // A group with more than one entry expands; otherwise it is only highlighted and any open
        // group is collapsed. The adapter is told of the click in both cases.
        if (hasChildren(holder.getGroupIndex())) {
            expandAnimated(holder);
        } else {
            selectHolder(holder);
            collapseIfOpen();
        }

        adapter.onGroupClicked(holder.getGroupIndex());
    }

    private void collapseForClick() {
        fromClick = true;
        collapseExpanded(true);
    }

    private void expandAnimated(GroupViewHolder holder) {
        // Must run before the expand, because the expand callback collapses the old group and the
        // collapse callback reads the saved position.
        saveScrollPosition();
        listView.expandGroupWithAnimation(holder.getGroupIndex());
        holder.showExpandedBackground();
    }

    // Remembers where to scroll back to when the expanded group lies above the visible area.
    private void saveScrollPosition() {
        if (hasExpandedGroup()) {
            // A restore is needed only when the old group's index is below the first visible
            // position. For example, expandedGroup 2 and first visible 5 need a restore.
            restoreNeeded = expandedGroup < listView.getFirstVisiblePosition();
            if (!restoreNeeded) {
                return;
            }

            long pos = ExpandableListView.getPackedPositionForGroup(expandedGroup);
            int flatPos = listView.getFlatListPosition(pos);
            // If the old group's flat row lies above the first visible row, the target is
            // expandedGroup + 2, otherwise expandedGroup + 1; for expandedGroup 2 that gives 4 or
            // 3.
            restorePosition = (flatPos < listView.getFirstVisiblePosition()) ? (expandedGroup + 2) : expandedGroup + 1;

            int offset = 0;
            // The first visible child's pixel offset is kept only when the group's flat row is
            // visible; otherwise the restore uses offset 0.
            if (flatPos >= listView.getFirstVisiblePosition()) {
                View firstView = listView.getChildAt(0);
                if (firstView != null) {
                    offset = firstView.getTop() - listView.getPaddingTop();
                }
            }
            restoreOffset = offset;
        }
    }

    private void computePendingOffset() {
        long groupPos = ExpandableListView.getPackedPositionForGroup(expandedGroup);
        int groupFlatPos = listView.getFlatListPosition(groupPos);
        int count = adapter.getChildItemCount(expandedGroup);
        long childPos = ExpandableListView.getPackedPositionForChild(expandedGroup, count - 1);
        int childFlatPos = listView.getFlatListPosition(childPos);
        // Four cases: the group row is above the top but its last child shows; the group and its
        // last child both show; the group shows but its last child lies below the last visible
        // row; anything else gives 0.
        boolean hideChildren = groupFlatPos < listView.getFirstVisiblePosition()
                && childFlatPos >= listView.getFirstVisiblePosition();
        boolean fullyVisible = groupFlatPos >= listView.getFirstVisiblePosition()
                && childFlatPos <= listView.getLastVisiblePosition();
        boolean isCutOff = groupFlatPos < listView.getLastVisiblePosition() && childFlatPos > listView.getLastVisiblePosition();
        if (hideChildren) {
            int relativePos = childFlatPos - listView.getFirstVisiblePosition();
            View view = listView.getChildAt(relativePos);
            pendingOffset = view.getBottom();
        } else if (fullyVisible) {
            pendingOffset = -1;
        } else if (isCutOff) {
            int position = orLastFlatPosition(groupFlatPos) - listView.getFirstVisiblePosition();
            View view = listView.getChildAt(position);
            int childrenHeightVisible = view.getBottom();
            // Example: with list top 0 and bottom 800, and the row picked by orLastFlatPosition
            // ending at 300 px, the offset is 800 - 300 = 500.
            pendingOffset = listView.getBottom() - listView.getTop() - childrenHeightVisible;
        } else {
            pendingOffset = 0;
        }
    }

    private int orLastFlatPosition(int position) {
        // After a tap on the expanded group this is the group row itself; otherwise it is the row
        // before it.
        return position - (fromClick ? 0 : 1);
    }

    private boolean hasExpandedGroup() {
        return expandedGroup != -1;
    }

    private boolean hasChildren(int position) {
        return adapter.getGroupEntries(position).getCount() > 1;
    }

    private boolean hasSelectedGroup() {
        return selectedGroup != -1;
    }

    private void collapseIfOpen() {
        if (hasExpandedGroup()) {
            collapseExpanded(true);
        }
    }

    private void collapseExpanded(boolean animate) {
        currentGroup = expandedGroup;
        if (animate) {
            // The offset is computed before the animation starts, while the children are still
            // laid out.
            computePendingOffset();
            listView.collapseGroupWithAnimation(expandedGroup);
        } else {
            listView.collapseGroup(expandedGroup);
        }
    }

    private void clearPendingSelection() {
        if (hasSelectedGroup()) {
            releasePendingSelection();
        }
    }

    private void releasePendingSelection() {
        GroupViewHolder previous = findSelectedHolder();
        if (previous != null) {
            previous.showNormalBackground();
        }
        // The index is cleared even when the row is off screen and its background could not be
        // reset.
        selectedGroup = -1;
    }

    private GroupViewHolder findSelectedHolder() {
        long pos = ExpandableListView.getPackedPositionForGroup(selectedGroup);
        int flatPos = listView.getFlatListPosition(pos);
        int first = listView.getFirstVisiblePosition();
        // ViewGroup.getChildAt returns null for an index outside the attached rows, so an
        // off-screen selection yields null.
        View view = listView.getChildAt(flatPos - first);
        if (view != null) {
            return (GroupViewHolder) view.getTag();
        }
        return null;
    }

    private void highlightHolder(GroupViewHolder holder) {
        holder.press();
        holder.showSelectedBackground();
    }

    private void resetHolder(GroupViewHolder holder) {
        holder.release();
    }
}

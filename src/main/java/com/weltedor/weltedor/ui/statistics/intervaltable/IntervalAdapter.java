/*
 * Shows a list of EntryGroup objects in an animated expandable list, where each group is one row
 * and a group of two or more entries opens into one child row per entry. Rows are reused through
 * their view tags, which hold a GroupViewHolder or a ChildViewHolder. New group views get the
 * controller as their click, long-click and touch listener, and new child views get its touch
 * listener. The controller also sets the start height of collapse animations, locks clicks while
 * animations run, and decides each group row's background. It has to be set before any row is
 * built or animated, because every call to it here has no null check.
 */
package com.weltedor.weltedor.ui.statistics.intervaltable;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.weltedor.weltedor.session.EntryGroup;
import com.weltedor.weltedor.ui.statistics.intervaltable.listeners.ExpandableGroupController;
import com.weltedor.weltedor.ui.statistics.intervaltable.transform.IntervalSelection;
import com.weltedor.weltedor.ui.statistics.intervaltable.views.ChildViewHolder;
import com.weltedor.weltedor.ui.statistics.intervaltable.views.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The interval table: one row per group, newest first; a group of several sessions expands into
 * one child row per session.
 */
public class IntervalAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    /**
     * Used only to create new row views.
     */
    private Context context;
    /**
     * Starts empty, so every count is zero until setGroups runs. After that it holds the caller's
     * list itself.
     */
    private List<EntryGroup> groups = new ArrayList<>();
    /**
     * Holds the expanded, selected, clicked and current group state that getGroupView reads each
     * time it binds a row.
     */
    private ExpandableGroupController controller;
    /**
     * Optional. While it is null, onGroupClicked does nothing.
     */
    private OnGroupClickedListener listener;

    public IntervalAdapter(Context context) {
        this.context = context;
    }

    /**
     * Groups must be in table order (see ListReverser) and non-empty.
     */
    public void setGroups(List<EntryGroup> groups) {
        // The base adapter's animations are cleared before the list is replaced, and every row is
        // rebound only after the new list is in place.
        clearAnimations();
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setController(ExpandableGroupController controller) {
        this.controller = controller;
    }

    public void setOnGroupClickedListener(OnGroupClickedListener listener) {
        this.listener = listener;
    }

    /**
     * The adapter only forwards group clicks. The listener alone decides what a click does.
     */
    public void onGroupClicked(int groupIndex) {
        if (listener != null) {
            listener.onGroupClicked(groupIndex);
        }
    }

    /**
     * A single session shows in its group row, so only groups of two or more have children.
     */
    public int getChildItemCount(int group) {
        int count = groups.get(group).getCount();
        // A group of 3 entries gives 3 children, while a group of 1 entry gives 0 and so cannot
        // expand.
        return count > 1 ? count : 0;
    }

    public EntryGroup getGroupEntries(int group) {
        return groups.get(group);
    }

    /**
     * The pending offset is consumed, so it applies to one collapse only.
     */
    @Override
    protected int getCollapseStartHeight(int groupPosition, int fullHeight) {
        // -1: all children are on screen; otherwise only the part still visible shrinks.
        int offset = controller.consumePendingOffset();
        // For example, with a full height of 300, an offset of 120 starts the collapse at 120 and
        // an offset of 500 is clamped to 300.
        return offset == -1 ? fullHeight : Math.min(offset, fullHeight);
    }

    @Override
    protected void onAnimationsRunning(boolean running) {
        // Clicks stay locked for as long as any expand or collapse animation is running.
        controller.setClickLocked(running);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // The base adapter's child count follows the same rule that leaves single-entry groups
        // with no children.
        return getChildItemCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A child position is used directly as the index into the group's items.
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so after setGroups an id names
        // whatever group now sits at that position.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat from group to group, because each is only the position inside its own
        // group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        View view;
        // A recycled view is reused only when its tag holds a GroupViewHolder. Any other view is
        // replaced by a new one.
        if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
            view = convertView;
            holder = (GroupViewHolder) convertView.getTag();
        } else {
            holder = new GroupViewHolder();
            view = holder.createView(context, parent);
            // The controller reads the holder from the tag.
            view.setTag(holder);
            // Listeners are set once, when the view is created. Reused views keep the ones they
            // already have.
            view.setOnClickListener(controller);
            view.setOnLongClickListener(controller);
            view.setOnTouchListener(controller);
        }
        // Binding runs on every call, whether the view is new or reused. A group row is never a
        // last child, so false is passed.
        holder.bind(groups.get(groupPosition), new IntervalSelection(groupPosition, false));

        // A collapsing group is still expanded, so it is checked first.
        if (controller.isCurrentGroup(groupPosition) || controller.isClickedGroup(groupPosition)) {
            holder.showCollapsingBackground();
        } else if (controller.isExpanded(groupPosition)) {
            holder.showExpandedState();
        } else if (controller.isSelected(groupPosition)) {
            holder.showSelectedBackground();
        } else {
            holder.showNormalBackground();
        }
        return view;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        View view;
        if (convertView != null && convertView.getTag() instanceof ChildViewHolder) {
            view = convertView;
            holder = (ChildViewHolder) convertView.getTag();
        } else {
            holder = new ChildViewHolder();
            // isLastChild shapes the view only when it is created. A reused view keeps that shape
            // and gets the current value through the IntervalSelection passed to bind.
            view = holder.createView(context, parent, isLastChild);
            // ChildPressListener reads the holder from the tag.
            view.setTag(holder);
            // The touch listener is attached once for each new child view.
            controller.attachTouchListener(view);
        }
        holder.bind(groups.get(groupPosition).getItems().get(childPosition),
                new IntervalSelection(groupPosition, isLastChild));
        return view;
    }

    public interface OnGroupClickedListener {
        void onGroupClicked(int groupIndex);
    }
}

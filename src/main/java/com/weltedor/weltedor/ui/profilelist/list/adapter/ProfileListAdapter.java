/*
 * Feeds the profile list with swipeable rows whose stable ids are their pids, and routes each
 * row's actions to the delete, push-switch and stats handlers and to optional listeners. Every
 * bind gives the ViewHolder a fresh RowActionListener that debounces taps, forwards the action,
 * then redraws all rows. Open or swiping rows are tracked by pid so screen orientation stays
 * locked while any is open. Drags reorder the list and save the order, and replaceItems applies
 * that saved order to new data. A row is removed only when the delete interactor calls
 * onDeleteFinished back.
 */
package com.weltedor.weltedor.ui.profilelist.list.adapter;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.helper.ListUtils;
import com.weltedor.weltedor.model.profile.Profile;
import com.weltedor.weltedor.ui.profilelist.ProfileListActivity;
import com.weltedor.weltedor.ui.profilelist.list.decoration.DecorationHelper;
import com.weltedor.weltedor.ui.profilelist.list.drag.DragListener;
import com.weltedor.weltedor.ui.profilelist.list.util.order.PidOrderHelper;
import com.weltedor.weltedor.ui.profilelist.list.interactor.delete.DeleteContract;
import com.weltedor.weltedor.ui.profilelist.list.interactor.pushswitch.PushSwitchInteractor;
import com.weltedor.weltedor.ui.profilelist.list.interactor.stats.OpenStatsListener;
import com.weltedor.weltedor.ui.profilelist.list.listener.ChangeListener;
import com.weltedor.weltedor.ui.profilelist.list.listener.MoreActionListener;
import com.weltedor.weltedor.ui.profilelist.list.listener.RenameListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProfileListAdapter extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter implements DeleteContract.DeleteCallback {

    /**
     * These three handlers are not set here; a subclass must fill them before any row action
     * arrives, since the row callbacks dereference them directly.
     */
    protected DeleteContract.DeleteInteractor deleteHandler;

    protected PushSwitchInteractor switchHandler;

    protected OpenStatsListener clickHandler;

    /**
     * Used to lock orientation and as the context for saving and applying row order, so it must be
     * set before rows open or data arrives.
     */
    ProfileListActivity activity;

    private ChangeListener<List<Profile>> dataChangeListener;
    private RenameListener renameListener;
    private DragListener moveHandler;
    private MoreActionListener moreActionListener;

    /**
     * When true, a switch toggle sets keepSwitchValues so the next replaceItems keeps what the
     * user toggled.
     */
    private boolean sortEnabled;
    private DecorationHelper decorationHelper;

    private List<Profile> items = new ArrayList<>();
    /**
     * One-shot flag: set by a toggle, consumed and cleared by replaceItems.
     */
    private boolean keepSwitchValues = false;
    /**
     * A set, so one row reported twice (swipe start, then open) counts once.
     */
    private Set<Integer> openRowIds = new HashSet<>();

    public ProfileListAdapter() {
        // Stable ids come from getItemId, so each pid must be unique within items.
        setHasStableIds(true);
        // Single mode lets the swipe library keep at most one row open at a time.
        setMode(com.daimajia.swipe.util.Attributes.Mode.Single);
    }

    /**
     * ***** Row open tracking ******
     */
    private void markRowOpen(int pid) {
        // Locks only on the change from no open rows to one; pid 7 reported by swipe start and
        // again by open still locks once.
        if (openRowIds.isEmpty()) {
            activity.lockOrientation(true);
        }
        openRowIds.add(pid);
    }

    private void markRowClosed(int pid) {
        openRowIds.remove(pid);
        // Removing a pid that is absent still unlocks if the set ends up empty, which
        // onDeleteFinished relies on.
        if (openRowIds.isEmpty()) {
            activity.lockOrientation(false);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }


    /**
     * ***** View Holder ******
     */
    public ProfileViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_list_item_new, parent, false);
        return new ProfileViewHolder(itemView);
    }

    public void bindItemView(ProfileViewHolder viewHolder, int position) {
        // Lets the swipe library's item manager track this position's open state before the row's
        // data is shown.
        mItemManger.bindView(viewHolder.itemView, position);
        final Profile profile = items.get(position);
        viewHolder.bind(profile);

        // The listener captures this bind's profile; its lastTapTime starts at zero, and every
        // action's refreshItems rebinds the row with a new listener.
        viewHolder.setListener(new ProfileItemListener.RowActionListener() {
            private long lastTapTime;
            private final long debounceMillis = 500;

            @Override
            public void onRowOpened() {
                markRowOpen(profile.getPid());
            }

            @Override
            public void onRowClosed() {
                markRowClosed(profile.getPid());
            }

            @Override
            public void onRowSwipeStarted() {
                markRowOpen(profile.getPid());
            }

            @Override
            public void onItemTapped(int profilePid, ProfileItemListener.SwitchStateListener switchState) {
                // A single tap can arrive twice, from the click listener and the gesture detector;
                // the debounce drops the second.
                if (!shouldHandleTap()) return;
                clickHandler.onOpenStats(profilePid);
                refreshItems();
            }

            @Override
            public void onDeleteClicked(int profilePid, ProfileItemListener.SwitchStateListener switchState) {
                if (!shouldHandleTap()) return;
                // The row stays until the interactor reports back through onDeleteFinished on this
                // adapter.
                ProfileListAdapter.this.deleteHandler.deleteItem(profilePid, ProfileListAdapter.this);
                refreshItems();
            }

            @Override
            public void onRenameClicked(int pid, ProfileItemListener.SwitchStateListener switchStateListener) {
                if (shouldHandleTap() && renameListener != null) {
                    renameListener.onRename(pid);
                    refreshItems();
                }
            }

            @Override
            public void onSwitchToggled(int profilePid, boolean isChecked, ProfileItemListener.SwitchStateListener switchState) {
                // Looks the pid up in the current items so the flag lands on the listed object; an
                // absent pid is skipped. Toggles are not debounced.
                Profile p = ListUtils.findFirst(items, p1 -> p1.getPid() == profilePid);
                if (p != null) {
                    p.setNeedPushFlag(isChecked);
                }
                if (sortEnabled) {
                    keepSwitchValues = true;
                }

                // switchState lets the interactor later set this row's switch, without firing a
                // new toggle.
                ProfileListAdapter.this.switchHandler.switchPush(switchState, isChecked, profile.getPid());
                refreshItems();
            }

            @Override
            public void onMoreClicked(Profile p, ProfileItemListener.SwitchStateListener switchStateListener) {
                if (shouldHandleTap() && moreActionListener != null) {
                    moreActionListener.onMoreAction(p);
                    refreshItems();
                }
            }

            @Override
            public void onPressChanged(boolean pressed) {
                // Pressing marks this row as the active view for decorations, release clears it;
                // both redraw the decorations.
                if (decorationHelper == null) return;
                if (pressed)
                    decorationHelper.setActiveView(viewHolder.itemView);
                else decorationHelper.clearActiveView();
                decorationHelper.invalidateDecorations();
            }

            // Ignores taps that follow the previous one too quickly
            private boolean shouldHandleTap() {
                long now = SystemClock.uptimeMillis();
                // Example: last handled tap at 1000 ms, next at 1400 gives 400, which is not over
                // 500, so it is dropped; one at 1600 is handled and becomes the new lastTapTime.
                if (Math.abs(now - lastTapTime) > debounceMillis) {
                    lastTapTime = now;
                    return true;
                }
                return false;
            }
        });
    }


    public void setMoreActionListener(MoreActionListener moreActionListener) {
        this.moreActionListener = moreActionListener;
    }

    public void setDataChangeListener(ChangeListener<List<Profile>> listener) {
        this.dataChangeListener = listener;
    }

    public void setRenameListener(RenameListener renameListener) {
        this.renameListener = renameListener;
    }


    public void setDecorationHelper(DecorationHelper decorationHelper) {
        this.decorationHelper = decorationHelper;
    }

    public void setSortEnabled(boolean sortEnabled) {
        this.sortEnabled = sortEnabled;
    }

    @Override
    public void onDeleteFinished(int pid) {
        // Removes only the first row with this pid; an unknown pid changes nothing.
        // dataChangeListener must be set before a delete finishes.
        for (int i = 0; i < items.size(); ++i) {
            Profile profile = items.get(i);
            if (profile.getPid() == pid) {
                items.remove(i);
                notifyItemRemoved(i);
                dataChangeListener.onChanged(items);
                // The deleted row may have been open, so it is dropped from open tracking to let
                // orientation unlock.
                markRowClosed(pid);
                break;
            }
        }
    }

    public boolean isListEmpty() {
        return items.isEmpty();
    }

    public void refreshItems() {
        // Rebinds every visible row, which also replaces each row's action listener.
        notifyDataSetChanged();
    }

    /**
     * ***** Drag Listener ******
     */
    public DragListener getMoveHandler() {
        // Created on first request and reused afterwards.
        if (moveHandler == null) {
            moveHandler = new DragListenerImpl();
        }
        return moveHandler;
    }

    private class DragListenerImpl implements DragListener {
        @Override
        public void onMove(int fromPosition, int toPosition) {
            // Adjacent swaps shift the items in between; moving 1 to 3 in [A,B,C,D] gives
            // [A,C,B,D] then [A,C,D,B].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
            // The order is saved after every move step, so it survives a later replaceItems.
            PidOrderHelper.saveOrder(activity, items);
        }

        @Override
        public void onSelectedChanged(int actionState, View view) {
            // The dragged view is held as pending for decorations only during a drag;
            // decorationHelper must be set for drags.
            refreshItems();
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                decorationHelper.setPendingView(view);
            } else {
                decorationHelper.clearPendingView();
            }
            decorationHelper.invalidateDecorations();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return items.get(i).getPid();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItemView((ProfileViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateItemView(viewGroup, i);
    }

    public void replaceItems(List<Profile> profiles) {
        // New data is put in the saved drag order before it replaces the list.
        List<Profile> sorted = PidOrderHelper.sortByOrder(activity, profiles);

        // Keeps the toggled values per pid: old pid 5 at 1 with new data at 0 stays 1, while pid
        // 9, absent before, keeps its own value as the default.
        if (keepSwitchValues) {
            SparseIntArray oldSwitchValues = new SparseIntArray();

            for (Profile p : items) {
                oldSwitchValues.put(p.getPid(), p.getNeedPush());
            }
            for (Profile p : sorted) {
                int value = oldSwitchValues.get(p.getPid(), p.getNeedPush());
                p.setNeedPush(value);
            }
        }

        // The same list object is refilled, so holders of the list from onChanged see the new
        // content.
        items.clear();
        items.addAll(sorted);

        // The list is told at once, so no layout pass sees the new items unannounced.
        refreshItems();
        // Cleared only after the copy, so one toggle affects exactly one replacement.
        keepSwitchValues = false;
    }
}

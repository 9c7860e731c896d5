/*
 * Animates expanding and collapsing groups through cooperation between this list and its adapter.
 * expandGroupWithAnimation and collapseGroupWithAnimation record a GroupAnimation in the adapter,
 * keyed by group position. While such a record exists, the adapter reports one child for that
 * group and returns a DummyView. That view measures and lays out every real child, draws them
 * stacked and takes its height from a ValueAnimator, which is created and started the first time
 * getChildView runs for that record. When the animator ends, finishAnimation removes the record,
 * collapses the group if it was closing and refreshes the list. onAnimationsRunning reports when
 * the set of records goes from empty to busy and back.
 */
package com.weltedor.weltedor.ui.statistics.intervaltable;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * ExpandableListView whose groups can open and close with their children sliding in and out.
 * While a group animates, its children are drawn by one stand-in row whose height changes.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    /**
     * Duration in milliseconds of each expand or collapse.
     */
    private static final int ANIMATION_DURATION = 300;

    /**
     * The same object given to super.setAdapter, kept with its concrete type so the animation
     * methods can be reached.
     */
    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The adapter must be an AnimatedExpandableListAdapter, or this cast fails.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (AnimatedExpandableListAdapter) adapter;
        // The adapter needs the list so that finishAnimation can collapse the group when a closing
        // animation ends.
        this.adapter.setParent(this);
    }

    public boolean expandGroupWithAnimation(int groupPos) {
        // A group row at or below the bottom edge opens at once: its children are off screen.
        if (!isOnScreen(groupPos)) {
            // Without a record the group's real children appear at once.
            return expandGroup(groupPos);
        }
        // The record is made before expandGroup, so the refresh that expandGroup causes already
        // gets the DummyView and starts the animator.
        adapter.startAnimation(groupPos, true);
        return expandGroup(groupPos);
    }

    /**
     * The group stays expanded until the animation ends, and only then collapses.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if (!isOnScreen(groupPos)) {
            return collapseGroup(groupPos);
        }
        adapter.startAnimation(groupPos, false);
        // Rebuilds the rows so the expanded group now shows the DummyView shrinking from its start
        // height.
        adapter.notifyDataSetChanged();
        // Returns the state now, before the collapse happens, so an expanded group gives true.
        return isGroupExpanded(groupPos);
    }

    /**
     * A group row scrolled off above still counts, since its children may be on screen.
     */
    private boolean isOnScreen(int groupPos) {
        // Example: with the group at flat position 8 and the first visible row at 5, index is 3;
        // if only 3 rows are on screen, index 3 is past them and the group counts as off screen.
        int flatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        int index = flatPos - getFirstVisiblePosition();
        if (index >= getChildCount()) {
            return false;
        }
        if (index < 0) {
            return true;
        }
        // A visible row counts only if its bottom is above the list's bottom edge.
        return getChildAt(index).getBottom() < getHeight();
    }

    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private AnimatedExpandableListView parent;
        /**
         * Keyed by group position; an entry lives from startAnimation until finishAnimation or
         * clearAnimations removes it.
         */
        private SparseArray<GroupAnimation> animations = new SparseArray<>();

        private void setParent(AnimatedExpandableListView parent) {
            this.parent = parent;
        }

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * The height a collapse starts from; by default the full height of the children.
         */
        protected int getCollapseStartHeight(int groupPosition, int fullHeight) {
            // Used only when collapsing; an expansion always starts from 0.
            return fullHeight;
        }

        /**
         * Called with true when a first animation starts and with false when the last one ends.
         */
        protected void onAnimationsRunning(boolean running) {
        }

        private void startAnimation(int groupPosition, boolean expanding) {
            if (animations.size() == 0) {
                // Checked before the put, so the callback fires only when the map goes from empty
                // to one entry.
                onAnimationsRunning(true);
            }
            GroupAnimation previous = animations.get(groupPosition);
            // Listeners are removed before cancel, because cancel ends the animator, and its end
            // listener would otherwise run finishAnimation and remove the new record put below.
            if (previous != null && previous.animator != null) {
                previous.animator.removeAllListeners();
                previous.animator.cancel();
            }
            // The new record has no animator yet; the next getChildView call for this group
            // creates and starts one.
            animations.put(groupPosition, new GroupAnimation(expanding));
        }

        /**
         * Drops running animations without their end actions, e.g. when the data is replaced.
         */
        protected void clearAnimations() {
            if (animations.size() == 0) {
                return;
            }
            // Without removing listeners, each cancel would run finishAnimation, collapsing groups
            // and changing the map while this loop walks it.
            for (int i = 0; i < animations.size(); i++) {
                ValueAnimator animator = animations.valueAt(i).animator;
                if (animator != null) {
                    animator.removeAllListeners();
                    animator.cancel();
                }
            }
            animations.clear();
            onAnimationsRunning(false);
        }

        private void finishAnimation(int groupPosition, GroupAnimation animation) {
            // Removed before notifyDataSetChanged so the refresh shows the real children again.
            animations.remove(groupPosition);
            if (!animation.expanding) {
                // A closing group is collapsed only here, after the DummyView has shrunk to 0.
                parent.collapseGroup(groupPosition);
            }
            notifyDataSetChanged();
            if (animations.size() == 0) {
                onAnimationsRunning(false);
            }
        }

        @Override
        public int getChildTypeCount() {
            // Two view types keep the list's recycler from passing a DummyView to getRealChildView
            // or a real child to the animation branch: type 1 is the DummyView and type 0 is a
            // real child.
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return animations.get(groupPosition) != null ? 1 : 0;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            // An animating group shows only the stand-in row.
            if (animations.get(groupPosition) != null) {
                return 1;
            }
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parentView) {
            final GroupAnimation animation = animations.get(groupPosition);
            if (animation == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parentView);
            }

            // A recycled DummyView is reused; with the two view types, a type 1 convertView is
            // always one.
            DummyView dummy = convertView instanceof DummyView ?
                    (DummyView) convertView : new DummyView(parentView.getContext());
            List<View> views = new ArrayList<>();
            int count = getRealChildrenCount(groupPosition);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parentView.getWidth(), View.MeasureSpec.EXACTLY);
            int fullHeight = 0;
            for (int i = 0; i < count; i++) {
                // Real children are built fresh with a null convertView on each call, then
                // measured at exactly the list's width and laid out at the origin for drawing.
                View child = getRealChildView(groupPosition, i, i == count - 1, null, parentView);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // A positive fixed layout height is used exactly; otherwise the child takes its
                // natural height, unconstrained.
                int heightSpec = lp != null && lp.height > 0 ?
                        View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) :
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                child.measure(widthSpec, heightSpec);
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
                views.add(child);
                // Example: three children of 48 px each give fullHeight 144, so an expansion
                // animates from 0 to 144.
                fullHeight += child.getMeasuredHeight();
            }
            dummy.setViews(views);
            // Points the record at the DummyView currently in the list, so the update listener
            // resizes the one being shown.
            animation.view = dummy;

            // The animator is made only once per record; later calls during the animation reuse it
            // and reapply the current height.
            if (animation.animator == null) {
                int from = animation.expanding ? 0 : getCollapseStartHeight(groupPosition, fullHeight);
                int to = animation.expanding ? fullHeight : 0;
                // Set before start, so a DummyView built before the first update frame already has
                // the starting height.
                animation.height = from;
                animation.animator = ValueAnimator.ofInt(from, to).setDuration(ANIMATION_DURATION);
                animation.animator.addUpdateListener(animator -> {
                    animation.height = (Integer) animator.getAnimatedValue();
                    animation.view.setHeight(animation.height);
                });
                animation.animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        finishAnimation(groupPosition, animation);
                    }
                });
                animation.animator.start();
            }
            // Applies the latest animated height to the view returned now, which may be a new or
            // recycled DummyView.
            dummy.setHeight(animation.height);
            return dummy;
        }
    }

    private static class GroupAnimation {
        private final boolean expanding;
        private ValueAnimator animator;
        private DummyView view;
        private int height;

        GroupAnimation(boolean expanding) {
            this.expanding = expanding;
        }
    }

    /**
     * Draws the group's children one below the other, cut at its own height.
     */
    private static class DummyView extends View {
        private List<View> views = new ArrayList<>();
        /**
         * The value set by the animator; onMeasure uses it as the height and takes the width from
         * the spec.
         */
        private int height;

        DummyView(Context context) {
            super(context);
        }

        void setViews(List<View> views) {
            this.views = views;
        }

        void setHeight(int height) {
            this.height = height;
            requestLayout();
            // requestLayout makes the list re-measure the row at the new height, and invalidate
            // redraws its contents.
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), getHeight());
            int top = 0;
            for (View view : views) {
                canvas.save();
                canvas.translate(0, top);
                view.draw(canvas);
                canvas.restore();
                // Each child is drawn below the ones before it: with heights 48 and 48, the tops
                // are 0 and 48.
                top += view.getHeight();
            }
            canvas.restore();
        }
    }
}

/*
 * Holds the views of one child row in the interval table and switches its background and height.
 * createView inflates the row. bind fills the texts, stores the IntervalSelection and picks the
 * last-child or regular layout. The background updaters read that stored selection, so bind must
 * run before them. The last child of a group gets its own drawables, a different height and extra
 * bottom padding.
 */
package com.weltedor.weltedor.ui.statistics.intervaltable.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.data.entry.Countdown;
import com.weltedor.weltedor.helper.ListItemDimens;
import com.weltedor.weltedor.ui.common.view.crossfadeview.CrossFadeView;
import com.weltedor.weltedor.ui.statistics.intervaltable.transform.IntervalSelection;

public class ChildViewHolder {

    private TextView titleView;
    private TextView moreView;
    private CrossFadeView container;

    private IntervalSelection selection;
    private ListItemDimens dimens = new ListItemDimens();
    /**
     * Tracks whether the container is cross-faded, so repeated press or release calls fade only
     * once.
     */
    private boolean pressed = false;

    public View createView(Context context, ViewGroup parent, boolean isLast) {
        View v = LayoutInflater.from(context).inflate(R.layout.table_child, parent, false);
        titleView = (TextView) v.findViewById(R.id.interval_child_item_title);
        moreView = (TextView) v.findViewById(R.id.interval_child_item_title_more);
        container = (CrossFadeView) v.findViewById(R.id.child_container);
        // The background is chosen here from isLast and set again from the selection in bind.
        if(isLast) {
            container.setBackgroundResource(R.drawable.table_child_last);
        } else {
            container.setBackgroundResource(R.drawable.table_child);
        }
        return v;
    }

    public void updateSelectedBackground() {
        if (selection.isLastChild()) {
            container.setBackgroundResource(R.drawable.table_child_last_selected);
        } else {
            container.setBackgroundResource(R.drawable.table_child_selected);
        }
    }

    public void bind(Countdown countdown, IntervalSelection selection) {
        titleView.setText(countdown.getTitleText());
        moreView.setText(countdown.getMoreText());
        this.selection = selection;

        if (selection.isLastChild()) {
            container.setBackgroundResource(R.drawable.table_child_last);
            applyPaddedLayout();
        } else {
            container.setBackgroundResource(R.drawable.table_child);
            applyCompactLayout();
        }
    }

    public void updateBackground() {
        if (selection.isLastChild()) {
            container.setBackgroundResource(R.drawable.table_child_last);
        } else {
            container.setBackgroundResource(R.drawable.table_child);
        }
    }

    public void press() {
        if (!pressed) {
            // press and release each call crossFade(200L) only when the pressed flag changes, so a
            // release without an earlier press does nothing.
            container.crossFade(200L);
        }
        pressed = true;
    }

    public void release() {
        if (pressed) {
            container.crossFade(200L);
        }
        pressed = false;
    }

    private void applyCompactLayout() {
        // Height comes from ListItemDimens for the container's context. The padding is reset
        // because this holder may earlier have been bound as a last child with bottom padding.
        container.getLayoutParams().height = dimens.getItemHeight(container.getContext());
        titleView.setPadding(0, 0, 0, 0);
        moreView.setPadding(0, 0, 0, 0);
    }

    private void applyPaddedLayout() {
        container.getLayoutParams().height = dimens.getBottomItemHeight(container.getContext());
        titleView.setPadding(0, 0, 0, dimens.getBottomExtraHeight(container.getContext()));
        moreView.setPadding(0, 0, 0, dimens.getBottomExtraHeight(container.getContext()));
    }

    public View getContainer() {
        return container;
    }
}

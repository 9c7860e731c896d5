/*
 * Holds the views of one group row and sets its background for the normal, selected, expanded and
 * collapsing looks. bind sets the group's text and the first entry's extra text, and stores the
 * IntervalSelection that getGroupIndex reads, so bind must come before getGroupIndex.
 */
package com.weltedor.weltedor.ui.statistics.intervaltable.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.session.EntryGroup;
import com.weltedor.weltedor.ui.common.view.crossfadeview.CrossFadeView;
import com.weltedor.weltedor.ui.statistics.intervaltable.transform.IntervalSelection;

public class GroupViewHolder {

    private TextView titleView;
    private TextView moreView;
    private CrossFadeView container;
    private IntervalSelection selection;
    /**
     * Records only whether press has cross-faded the container, not whether the group is expanded
     * in the list; press and release fade only when it changes.
     */
    private boolean expanded = false;

    public View createView(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.table_group, parent, false);
        titleView = (TextView) v.findViewById(R.id.interval_group_item_title);
        moreView = (TextView) v.findViewById(R.id.interval_group_item_title_more);
        container = (CrossFadeView) v.findViewById(R.id.group_container);
        return v;
    }

    /**
     * ExpandableGroupController uses this for selected groups and for long-press highlights.
     */
    public void showSelectedBackground() {
        container.setBackgroundResource(R.drawable.table_group_selected);
    }

    public void bind(EntryGroup group, IntervalSelection selection) {
        // The title is the group's string form.
        titleView.setText(group.toString());
        // Requires a non-empty group, or this line throws.
        moreView.setText(group.getItems().get(0).getMoreText());
        this.selection = selection;
    }

    public void showNormalBackground()  {
        container.setBackgroundResource(R.drawable.table_group);
    }

    public void showExpandedBackground() {
        container.setBackgroundResource(R.drawable.table_group_expanded);
    }

    public void showCollapsingBackground() {
        container.setBackgroundResource(R.drawable.table_group_collapsing);
    }

    public void showExpandedState() {
        // Sets the same drawable as showExpandedBackground.
        container.setBackgroundResource(R.drawable.table_group_expanded);
    }

    public int getGroupIndex() {
        return selection.getGroupIndex();
    }

    public void press() {
        if (!expanded) {
            container.crossFade(200L);
        }
        expanded = true;
    }

    public void release() {
        if (expanded) {
            container.crossFade(200L);
        }
        expanded = false;
    }

    public View getContainer() {
        return container;
    }
}

package com.weltedor.weltedor.ui.statistics.intervaltable.transform;

/**
 * Where a row sits in the table: its group and whether it is the group's last child.
 */
public class IntervalSelection {

    /**
     * The adapter passes false for group rows and the real isLastChild for child rows.
     */
    private int groupIndex;
    private boolean lastChild;

    public IntervalSelection(int groupIndex, boolean lastChild) {
        this.groupIndex = groupIndex;
        this.lastChild = lastChild;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public boolean isLastChild() {
        return lastChild;
    }
}

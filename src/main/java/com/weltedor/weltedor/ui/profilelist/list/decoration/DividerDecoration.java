/*
 * Draws a horizontal divider under each visible item of a RecyclerView and reserves the divider's
 * intrinsic height as bottom spacing for every item. Dividers start dividerPaddingLeft pixels in
 * from the left and follow each child's vertical translation. They are left out for the views that
 * DecorationHelper marks as active or pending, and for the row just above the active view.
 */
package com.weltedor.weltedor.ui.profilelist.list.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.weltedor.weltedor.R;

public class DividerDecoration extends RecyclerView.ItemDecoration {


    private static final int[] dividerAttrs = {android.R.attr.listDivider};

    private DecorationHelper decorationHelper;
    /**
     * This Rect is reused for every child's bounds, so drawing allocates no Rect per child.
     */
    private final Rect tempRect = new Rect();

    private int dividerPaddingLeft;
    private Drawable divider;

    public DividerDecoration(Context context, DecorationHelper decorationHelper) {
        this.decorationHelper = decorationHelper;
        final TypedArray a = context.obtainStyledAttributes(dividerAttrs);
        dividerPaddingLeft = context.getResources().getDimensionPixelSize(R.dimen.feed_divider_padding_left);
        divider = ContextCompat.getDrawable(context, R.drawable.item_divider);
        a.recycle();
    }

    private void drawDivider(Canvas c, android.support.v7.widget.RecyclerView parent) {
        // The canvas state is saved and restored around the clip, so the padding clip does not
        // affect later drawing on the same canvas.
        c.save();

        final int left;
        final int right;
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft() + dividerPaddingLeft;
            right = parent.getWidth() - parent.getPaddingRight();
            c.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = dividerPaddingLeft;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (decorationHelper.isActiveView(child) || decorationHelper.isPendingView(child)) {
                continue;
            }

            // The row directly above the active view gets no divider either; the index check keeps
            // getChildAt(i + 1) in range.
            if (i < childCount - 1 && decorationHelper.isActiveView(parent.getChildAt(i + 1))) {
                continue;
            }

            parent.getDecoratedBoundsWithMargins(child, tempRect);

            // Adding the rounded translation keeps the divider with a moving child: a decorated
            // bottom of 200 and translationY 12.6 give bottom 213, and an intrinsic height of 2
            // gives top 211.
            final int bottom = tempRect.bottom + Math.round(child.getTranslationY());
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
        c.restore();
    }


    @Override
    public void getItemOffsets(Rect outRect, View view,
                               android.support.v7.widget.RecyclerView parent, RecyclerView.State state) {
        // Without a divider drawable no space is reserved; otherwise each item, the last one
        // included, gets the divider's height below it.
        if (divider == null) {
            outRect.set(0, 0, 0, 0);
            return;
        }

        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent, RecyclerView.State state) {
        if (parent.getLayoutManager() == null || divider == null) {
            return;
        }
        drawDivider(c, parent);
    }


}

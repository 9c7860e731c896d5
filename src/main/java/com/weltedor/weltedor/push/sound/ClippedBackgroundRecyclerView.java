/*
 * A RecyclerView that clips its drawing to a rounded rectangle, inset by the selector stroke
 * width, so rows stay inside the rounded border. Both sizes are read from dimension resources
 * once, in the constructor, and reused on every onDraw. Below API 18 the view is switched to a
 * software layer, because clipPath with a non-rectangular path is not hardware accelerated there.
 */
package com.weltedor.weltedor.push.sound;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.weltedor.weltedor.R;

public class ClippedBackgroundRecyclerView extends RecyclerView {

    private int cornerRadius;
    private int strokeWidth;

    public ClippedBackgroundRecyclerView(Context context) {
        this(context, null);
    }

    public ClippedBackgroundRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClippedBackgroundRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readDimensions(context);

        // Software layer below API 18
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void readDimensions(Context context) {
        // getDimension returns pixels as a float, and the cast drops the fraction, e.g. 7.5px
        // becomes 7.
        cornerRadius = (int) context.getResources().getDimension(R.dimen.sound_recycler_corners);
        strokeWidth = (int) context.getResources().getDimension(R.dimen.sound_selector_stroke_width);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        // Rounded clip path, inset by the selector stroke width
        Path clipPath = new Path();
        // The no-argument getClipBounds returns a new Rect, so shrinking it does not touch the
        // canvas; with stroke 2, bounds 0,0,100,100 become 2,2,98,98.
        Rect bounds = canvas.getClipBounds();
        bounds.top += strokeWidth;
        bounds.left += strokeWidth;
        bounds.right -= strokeWidth;
        bounds.bottom -= strokeWidth;
        // The clip is set in onDraw, which runs before the children are drawn, so it also limits
        // every row.
        clipPath.addRoundRect(new RectF(bounds), cornerRadius, cornerRadius, Path.Direction.CW);
        // Set this path as a global clip path for all canvas commands
        // Anything outside of the path bounds will not be drawn.
        canvas.clipPath(clipPath);
    }

}

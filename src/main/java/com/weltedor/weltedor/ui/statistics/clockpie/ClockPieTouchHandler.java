/*
 * Tracks which sector of a clock pie the user picks and tells a listener about it. The touch
 * listener only stores where the finger went down. The click listener then looks up the sector
 * under that point, stores it as the selection and asks the view to redraw. The view passes in its
 * sector list and, on each draw, its label rectangles, so hit-testing always uses the shapes just
 * drawn. An index from setSectors or selectInterval uses the view's sector order, and label
 * indexes follow that same order.
 */
package com.weltedor.weltedor.ui.statistics.clockpie;

import android.annotation.SuppressLint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ClockPieTouchHandler {

    private List<ClockSector> sectors = new ArrayList<>();
    private OnIntervalSelectedListener listener;
    /**
     * Holds the x and y of the last ACTION_DOWN. handleClick reads it, because the click callback
     * itself carries no coordinates.
     */
    private float[] touchPoint = new float[2];
    private ClockPieView view;
    /**
     * -1 means nothing is selected. Any other value is a position in sectors.
     */
    private int selectedIndex = -1;
    /**
     * Stays null until the view's first drawLabels call hands in the rectangles.
     */
    private List<RectF> labelBounds;

    @SuppressLint("ClickableViewAccessibility")
    public ClockPieTouchHandler(final ClockPieView view) {
        this.view = view;

        // Returning false leaves the event unconsumed, so the view still turns the gesture into
        // the click that handleClick handles.
        view.setOnTouchListener((v, event) -> onTouch(v, event));
        view.setOnClickListener(v -> handleClick(view, v));
    }

    /**
     * A click outside every sector and label gives -1 from findIndexAt, which clears a previous
     * selection. A redraw happens only when the index actually changes.
     */
    private void handleClick(final ClockPieView view, final View v) {
        int index = findIndexAt(touchPoint[0], touchPoint[1]);
        if (index != selectedIndex) {
            selectedIndex = index;
            view.redraw();
        }
    }

    private boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchPoint[0] = event.getX();
            touchPoint[1] = event.getY();
        }
        return false;
    }

    private void clearSelection() {
        selectedIndex = -1;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Turns the touch into a clock angle, measured clockwise from twelve, and a distance from the
     * pie centre. It then returns the first sector, in list order, that contains the angle within
     * the radius, or whose own label rectangle holds the point. A hit also notifies the listener.
     */
    public int findIndexAt(float x, float y) {

        float midX = x - view.center.x;
        float midY = y - view.center.y;
        // This distance is compared with view.radius below, so angular hits beyond the rim are
        // rejected.
        double hypotenuse = Math.sqrt(Math.pow(midX, 2) + Math.pow(midY, 2));

        double ratio = midX / hypotenuse;

        double degrees = Math.toDegrees(Math.asin(ratio));

        // asin covers only -90..90, so the quadrant from the signs maps the result to 0..360; a
        // point straight below the centre gives 180 and one straight left of it 270.
        // Example: midX=1, midY=1 gives 180-45=135.
        if (!(midX > 0 && midY < 0)) {
            if (midX >= 0 && midY > 0) {
                degrees = 180 - degrees;
            } else if (midX < 0 && midY >= 0) {
                degrees = 180 + (degrees * -1);
            } else if (midX < 0 && midY < 0) {
                degrees = 360 - (degrees * -1);
            }
        }

        ClockSector testSector;
        for (int i = 0; i < sectors.size(); i++) {

            testSector = sectors.get(i);
            // Narrow sectors get a padded angle range first, so containsAngle can accept thin
            // slices. The touch angle is passed in to handle the wrap near twelve.
            if (testSector.isNarrow()) {
                testSector.expandToMinWidth(degrees);
            }

            // A touch inside the pie within the sector's angles selects it.
            if (!testSector.containsAngle(degrees) || hypotenuse > view.radius) {
                // Otherwise the touch may still hit one of this interval's labels.
                boolean labelHit = false;
                for (int ii = 0; ii < labelBounds.size(); ii++) {
                    if (labelBounds.get(ii).contains(x, y) && isIntervalAt(ii, i)) {
                        labelHit = true;
                        break;
                    }
                }
                if (!labelHit) {
                    continue;
                }
            }

            // Both kinds of hit end the search here. A later sector is never checked, even if it
            // overlaps.
            listener.onIntervalSelected(i);
            return i;
        }
        return -1;
    }

    /**
     * Counts from the end of the list. With 3 sectors, index 0 selects sector 2. It redraws but
     * does not notify the listener.
     */
    public void selectInterval(int index) {
        selectedIndex = sectors.size() - 1 - index;
        view.redraw();
    }

    public void setListener(final OnIntervalSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The view passes its own list object, so later clears and refills in the view are seen here.
     * Resetting the selection keeps an old index from pointing into new data.
     */
    public void setSectors(List<ClockSector> sectors) {
        this.sectors = sectors;
        clearSelection();
    }

    /**
     * Maps a label index to its sector. A combined sector owns two labels (start and end), any
     * other sector owns one, and the loop tracks the last label index each sector covers. Example:
     * with [combined, plain], labels 0 and 1 map to sector 0 and label 2 maps to sector 1. An
     * index past all labels returns false.
     */
    public boolean isIntervalAt(int index, int searchIndex) {

        int sectorIndex = -1;
        boolean found = false;
        for (int i = 0; i < sectors.size(); i++) {
            if (sectors.get(i).isCombined()) {
                sectorIndex += 2;
            } else {
                sectorIndex += 1;
            }
            if (index <= sectorIndex) {
                found = i == searchIndex;
                break;
            }
        }

        return found;
    }

    public void setLabelBounds(List<RectF> labelBounds) {
        this.labelBounds = labelBounds;
    }

    public boolean isSelected(int i) {
        return i == selectedIndex;
    }

    public interface OnIntervalSelectedListener {
        void onIntervalSelected(int i);
    }

}

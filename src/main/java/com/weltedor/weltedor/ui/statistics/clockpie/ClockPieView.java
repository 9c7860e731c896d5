/*
 * Draws a clock-face pie chart of time ranges and manages its selection state. setData turns each
 * entry group into one sector covering the whole group, plus one sub-sector per item when the
 * group has several, and builds the time labels. redraw paints the sectors, the sub-sectors and
 * then the labels onto a copy of the clock bitmap and cross-fades it in as the background.
 * createClockBitmap must have run before setData, setSelectedInterval or any click, because redraw
 * copies that bitmap. Selection and hit-testing live in ClockPieTouchHandler, which shares the
 * sector and label-bounds lists with this view.
 */
package com.weltedor.weltedor.ui.statistics.clockpie;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.session.EntryGroup;
import com.weltedor.weltedor.data.entry.Countdown;

import java.util.ArrayList;
import java.util.List;

public class ClockPieView extends AppCompatImageView {
    /**
     * Centre of the pie in view pixels. The touch handler reads it to turn touches into angles.
     */
    public Point center = new Point();
    float badgeRadiusX = 100f;
    float badgeRadiusY = 100f;
    private Context context;
    private Paint basePaint, sectorPaint, selectedSectorPaint,
            labelPaint, selectedLabelPaint, textPaint;
    private int textSize, pieSize, viewSize, badgeWidth, badgeHeight;
    /**
     * Package-visible so the touch handler can reject touches beyond the pie's edge.
     */
    int radius;
    private RectF sectorBounds = new RectF();
    private List<ClockSector> sectors = new ArrayList<>();
    private List<ClockSector> subSectors = new ArrayList<>();
    private List<PieLabel> labels = new ArrayList<>();
    /**
     * Filled during drawLabels in the same order as labels, and handed to the touch handler. It is
     * emptied only by clearData.
     */
    private List<RectF> labelBounds = new ArrayList<>();

    private Canvas canvas = new Canvas();
    /**
     * The bare clock face. redraw draws on copies, so sectors never build up on it across redraws.
     */
    private Bitmap clockBitmap;
    private ClockPieTouchHandler touchHandler;
    /**
     * The drawable the next cross-fade starts from.
     */
    private Drawable previousBackground;

    public ClockPieView(Context context) {
        this(context, null);
    }

    public ClockPieView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        touchHandler = new ClockPieTouchHandler(this);
        viewSize = context.getResources().getDimensionPixelSize(R.dimen.clockpieview_size);
        pieSize = context.getResources().getDimensionPixelSize(R.dimen.clockpie_size);
        // Example: a pie size of 240 px gives a radius of 120.
        radius = (pieSize / 2);
        textSize = getResources().getDimensionPixelSize(R.dimen.clockPieTextSize);
        badgeWidth = getResources().getDimensionPixelOffset(R.dimen.badgeWidth);
        badgeHeight = getResources().getDimensionPixelOffset(R.dimen.badgeHeight);
        badgeRadiusX = getResources().getDimensionPixelOffset(R.dimen.badgeRadiusX);
        badgeRadiusY = getResources().getDimensionPixelOffset(R.dimen.badgeRadiusY);

        basePaint = new Paint();
        basePaint.setAntiAlias(true);

        sectorPaint = new Paint(basePaint);
        sectorPaint.setColor(ContextCompat.getColor(context, R.color.sector_color));
        selectedSectorPaint = new Paint(basePaint);
        selectedSectorPaint.setColor(
                ContextCompat.getColor(context, R.color.selected_sector_color));
        labelPaint = new Paint(basePaint);
        labelPaint.setColor(
                ContextCompat.getColor(context, R.color.black_transparent));
        selectedLabelPaint = new Paint(basePaint);
        selectedLabelPaint.setColor(
                ContextCompat.getColor(context, R.color.selected_black_transparent));
        textPaint = new Paint(basePaint);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        Rect textBounds = new Rect();
        textPaint.getTextBounds("18", 0, 1, textBounds);
        // onMeasure forces a viewSize square, so its midpoint is the pie centre.
        center.set(viewSize / 2, viewSize / 2);
        sectorBounds.set(center.x - radius,
                center.y - radius,
                center.x + radius,
                center.y + radius);
    }

    /**
     * The loop index is the sector index the touch handler uses, so the selected sector is filled
     * with the highlight paint.
     */
    private void drawSectors(Canvas canvas) {
        Paint useColor;
        for (int i = 0; i < sectors.size(); i++) {

            useColor = touchHandler.isSelected(i) ?
                    selectedSectorPaint : sectorPaint;

            ClockSector sector = sectors.get(i);
            canvas.drawArc(sectorBounds,
                    sector.getDrawStartAngle(),
                    sector.getSweepAngle(),
                    true,
                    useColor);
        }
    }

    /**
     * Drawn after the main sectors and always with the plain paint. In a selected group with
     * several items, the highlight therefore shows only in the gaps between items.
     */
    private void drawSubSectors(Canvas canvas) {
        for (ClockSector sector : subSectors) {
            canvas.drawArc(sectorBounds,
                    sector.getDrawStartAngle(),
                    sector.getSweepAngle(),
                    true,
                    sectorPaint);
        }
    }

    /**
     * Each group becomes exactly one sector, which keeps sector indexes equal to group order. A
     * group of one item gets no sub-sectors, since its sector already matches the item.
     */
    private void buildSectors(List<EntryGroup> entries) {

        for (EntryGroup group : entries) {
            Countdown interval = PieLabelBuilder.mergeRange(group.getItems());
            ClockSector sector = new ClockSector(interval, true);
            sectors.add(sector);
            if (group.getItems().size() > 1) {
                for (Countdown item : group.getItems()) {
                    ClockSector subSector = new ClockSector(item);
                    subSectors.add(subSector);
                }
            }
        }
    }

    private void clearData() {
        subSectors.clear();
        sectors.clear();
        labels.clear();
        labelBounds.clear();
    }

    /**
     * Label i is highlighted when isIntervalAt maps it to the selected sector. Its rectangle is
     * appended to labelBounds so touches on the badge can select the sector.
     */
    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < labels.size(); i++) {
            PieLabel label = labels.get(i);
            String text = label.getText();

            RectF rect = LabelPlacer.labelRect(label.getAngle(), badgeWidth, badgeHeight, center, radius);
            labelBounds.add(rect);

            Paint useColor = touchHandler.isIntervalAt(i, touchHandler.getSelectedIndex()) ?
                    selectedLabelPaint : labelPaint;

            canvas.drawRoundRect(rect, badgeRadiusX, badgeRadiusY, useColor);
            // ascent is negative, so subtracting half of ascent plus descent moves the baseline to
            // centre the text vertically in the badge.
            canvas.drawText(text, rect.centerX(), rect.centerY() -
                    ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        }

        touchHandler.setLabelBounds(labelBounds);
    }

    /**
     * Labels are appended group by group. Each group adds two labels when its merged range is long
     * and one otherwise, which is the order isIntervalAt expects.
     */
    private void collectLabels(List<EntryGroup> entries) {
        for (EntryGroup group : entries) {
            List<Countdown> sessions = group.getItems();

            labels.addAll(PieLabelBuilder.buildLabels(sessions));
        }
    }

    /**
     * Renders the clock drawable once into a viewSize square bitmap, inset so that the face fills
     * the pie area.
     */
    public void createClockBitmap() {
        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_clock);
        // Below API 21 the drawable is wrapped and mutated through DrawableCompat before it is
        // drawn.
        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable).mutate();
        }
        clockBitmap = Bitmap.createBitmap(viewSize, viewSize,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(clockBitmap);

        // Example: a 300 px view and a 240 px pie give an inset of 30, so the face spans pixels 30
        // to 270.
        int inset = (viewSize - pieSize) / 2;
        drawable.setBounds(inset, inset, canvas.getWidth() - inset, canvas.getHeight() - inset);
        drawable.draw(canvas);
    }

    public void setSelectedInterval(int index) {
        touchHandler.selectInterval(index);
    }

    /**
     * Order matters. Old data is cleared, sectors and labels are rebuilt, and the handler gets the
     * sectors, which also clears the selection, before anything is drawn.
     */
    public void setData(List<EntryGroup> entries) {
        clearData();
        buildSectors(entries);
        collectLabels(entries);
        touchHandler.setSectors(sectors);
        redraw();
    }

    /**
     * Fades in 200 ms from the previous picture to the new one, then keeps the new drawable as the
     * start of the next fade.
     */
    public void redraw() {
        // Painting on a copy keeps clockBitmap as an empty clock face.
        Bitmap newBitmap = clockBitmap.copy(clockBitmap.getConfig(), clockBitmap.isMutable());
        canvas.setBitmap(newBitmap);
        drawSectors(canvas);
        drawSubSectors(canvas);
        drawLabels(canvas);
        Drawable newDrawable = new BitmapDrawable(context.getResources(), newBitmap);
        setBackgroundDrawable(newDrawable);
        // On the first call this takes the drawable just set, so the first fade goes from the new
        // image to itself.
        if (previousBackground == null) {
            previousBackground = getBackground();
        }
        Drawable[] transitionDrawables = new Drawable[2];
        transitionDrawables[0] = previousBackground;
        transitionDrawables[1] = newDrawable;
        TransitionDrawable transition = new TransitionDrawable(transitionDrawables);
        setBackgroundDrawable(transition);
        transition.setCrossFadeEnabled(true);
        transition.startTransition(200);
        previousBackground = newDrawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's specs. The fixed size keeps center and sectorBounds, computed in
        // the constructor, aligned with the view.
        setMeasuredDimension(viewSize, viewSize); // force square view
    }

    public void setOnIntervalSelectedListener(ClockPieTouchHandler.OnIntervalSelectedListener listener) {
        touchHandler.setListener(listener);
    }

}

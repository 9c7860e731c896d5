/*
 * Turns a time range into angles on a 12-hour clock face, in degrees clockwise from twelve. It
 * also answers hit-tests against those angles, widening narrow sectors so they are easier to
 * touch, and converts angles for Canvas drawing. A sector that crosses twelve keeps an end angle
 * lower than its start, and getSweepAngle handles that case. rotateToTop changes the stored angles
 * in place, so it is applied only to sectors built for label placement.
 */
package com.weltedor.weltedor.ui.statistics.clockpie;

import com.weltedor.weltedor.data.entry.Countdown;

public class ClockSector {

    /**
     * The padded bounds are -1 until expandToMinWidth runs. containsAngle reads them only for
     * narrow sectors.
     */
    private float startAngle, endAngle, paddedStart = -1f, paddedEnd = -1f;
    /**
     * True only when the constructor was asked to combine and the interval is long. The touch
     * handler then counts two labels for this sector.
     */
    private boolean combined = false;

    public ClockSector(final Countdown interval) {
        startAngle = toStartAngle(interval);
        endAngle = toEndAngle(interval);
        normalize();
    }

    public ClockSector(final Countdown interval, final boolean combined) {
        startAngle = toStartAngle(interval);
        endAngle = toEndAngle(interval);
        normalize();
        if (combined && interval.isLong()) {
            this.combined = true;
        }
    }

    /**
     * 30 degrees per hour, 0.5 per minute and 1/120 per second. Example: 3:30:00 gives 90 + 15 =
     * 105. Hours of 12 or more give 360 or more, which normalize wraps.
     */
    private float toStartAngle(Countdown interval) {
        return interval.getStart().getHours() * 360 / 12 +
                interval.getStart().getMinutes() * (360 / 12) / 60f +
                interval.getStart().getSeconds() * (360 / 12) / 3600f;
    }

    private float toEndAngle(Countdown interval) {
        return interval.getEnd().getHours() * 360 / 12 +
                interval.getEnd().getMinutes() * (360 / 12) / 60f +
                interval.getEnd().getSeconds() * (360 / 12) / 3600f;
    }

    /**
     * Adding 360 to the end until it reaches the start, then taking both modulo 360, leaves 11:00
     * to 1:00 as 330 and 30.
     */
    private void normalize() {
        while (startAngle < 0) {
            startAngle += 360;
        }
        while (endAngle < 0) {
            endAngle += 360;
        }
        while (endAngle < startAngle) {
            endAngle += 360;
        }

        startAngle %= 360;
        endAngle %= 360;
    }

    /**
     * Pads both ends by 15 minus the width. Example: 100 to 105 (width 5) becomes 90 to 115.
     * Example: 1 to 3 pads to -11 to 15, and a touch at 355 shifts this to 349 to 375 so the touch
     * matches.
     */
    public void expandToMinWidth(double angle) {
        float width = endAngle - startAngle;
        float trimAngle = 15 - width;
        float newStart = startAngle - trimAngle;
        float newEnd = endAngle + trimAngle;

        paddedStart = newStart;
        paddedEnd = newEnd;

        // Near the top of the clock, shift a padded range that starts below 0 by a full turn.
        if (paddedStart < 0 && angle >= 352.5) {
            paddedStart = paddedStart + 360;
            paddedEnd = paddedEnd + 360;
        }
    }

    /**
     * Uses the raw end minus start, so it agrees with the width in expandToMinWidth.
     */
    public boolean isNarrow() {
        float width = endAngle - startAngle;
        float trim = 15;
        return width < trim;
    }

    public float getStartAngle() {
        return startAngle;
    }

    /**
     * Narrow sectors are tested against the padded range, so expandToMinWidth must run first. The
     * touch handler does this.
     */
    public boolean containsAngle(double angle) {
        boolean contains;
        if (isNarrow()) {
            contains = angle <= paddedEnd && angle >= paddedStart;
        } else {
            contains = angle <= endAngle && angle >= startAngle;
        }
        return contains;
    }

    /**
     * Canvas.drawArc measures from three o'clock, and adding 270 moves zero to twelve.
     */
    public float getDrawStartAngle() {
        return startAngle + 270;
    }

    public float getEndAngle() {
        return endAngle;
    }

    public float getSweepAngle() {
        // A sector past twelve o'clock ends below its start angle, so a full turn is added back.
        return (endAngle + 270 - (startAngle + 270) + 360) % 360;
    }

    public float getMidAngle() {
        return (startAngle + endAngle) / 2;
    }

    /**
     * Changes the stored angles in place. Later calls to getStartAngle, getEndAngle and
     * getMidAngle return values shifted by 270.
     */
    public void rotateToTop() {
        startAngle += 270;
        endAngle += 270;
    }

    public boolean isCombined() {
        return combined;
    }

}

package com.weltedor.weltedor.ui.statistics.clockpie;

/**
 * A badge text placed at a clock angle.
 */
public class PieLabel {

    private float angle;
    private String text;

    /**
     * @param angle clock angle of the label; stored shifted by 90 degrees and wrapped to [0, 360)
     * @param text  the text label
     */
    public PieLabel(final float angle, final String text) {
        float start = 90;
        // Example: an angle of 300 is stored as 30.
        this.angle = (angle + start) % 360;
        this.text = text;
    }

    public float getAngle() {
        return angle;
    }

    public String getText() {
        return text;
    }

}

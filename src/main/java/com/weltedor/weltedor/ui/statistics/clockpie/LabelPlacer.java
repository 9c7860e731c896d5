/*
 * Computes the screen rectangle of a time badge for a clock angle. It starts at the point on the
 * pie rim at theta, offsets it by amounts that depend on how far theta is from the axes, with
 * signs set by the quadrant, and centres a badge-sized rectangle there.
 */
package com.weltedor.weltedor.ui.statistics.clockpie;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.weltedor.weltedor.data.entry.BoundedSession;

public class LabelPlacer {

    public static RectF labelRect(float theta, int width, int height,
                                  Point center, int pieRadius) {
        // Rim point for a clock angle measured clockwise from twelve. y subtracts because screen y
        // grows downward.
        double x = center.x + pieRadius * Math.sin(Math.toRadians(theta));
        double y = center.y - pieRadius * Math.cos(Math.toRadians(theta));
        float quarterAngle = theta % 90;
        float fromHorizontal = (float) (90 - theta % 180);
        // k is 1 at 0 and 180 and 0 at 90 and 270. l is 1 at the 45-degree diagonals and 0 on the
        // axes. Example: at theta 45 with an 80 by 40 badge, cX is sqrt(0.5) * 40, about 28.3, and
        // cY is 20.
        double k = Math.abs(fromHorizontal) / 90.0;
        double l = 1 - (Math.abs(45 - quarterAngle) / 45.0);
        // The width of the tight zone scales with BoundedSession.minDuration().
        double trim = BoundedSession.minDuration() / 60.0 * 7.5 / 30.0;
        double badgeHalfW = width / 2.0;
        double badgeHalfH = height / 2.0;
        double cX = Math.sqrt(k) * (badgeHalfW);
        double cY = l * badgeHalfH;

        // True when theta lies within trim of 0 or 180.
        boolean isTightSector = 90f - Math.abs(fromHorizontal) < trim - 0.1;

        boolean fourthQuadrant = theta < 360 && theta > 270;
        boolean secondQuadrant = theta <= 180 && theta > 90;
        boolean thirdQuadrant = theta <= 270 && theta > 180;
        boolean lowerHalf = theta > 90 && theta <= 270;

        // Offsets start positive. x flips for theta above 180 (below 360), and y flips for theta
        // above 90 up to 270.
        if (fourthQuadrant || thirdQuadrant) {
            cX *= -1;
        }
        if (secondQuadrant || thirdQuadrant) {
            cY *= -1;
        }

        if (isTightSector) {
            cY = lowerHalf ?
                    Math.sqrt(k) * badgeHalfH : -1 * Math.sqrt(k) * badgeHalfH;
        }

        // A tight badge on the lower half only moves vertically.
        if (isTightSector && lowerHalf) {
            y += cY;
        } else {
            x += cX;
            y += cY;
        }

        // Integer halving means an odd width or height shrinks the returned rectangle by one
        // pixel.
        Rect badge = new Rect(
                -width / 2,
                -height / 2,
                width / 2,
                height / 2);

        return new RectF(
                (float) x - (float) badge.width() / 2,
                (float) y - (float) badge.height() / 2,
                (float) x + (float) badge.width() / 2,
                (float) y + (float) badge.height() / 2);
    }
}

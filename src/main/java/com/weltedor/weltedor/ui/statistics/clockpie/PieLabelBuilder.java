/*
 * Builds what the clock pie needs for one group of sessions. mergeRange joins the group into one
 * range, and buildLabels makes the time labels for that range. A long range gets start and end
 * labels. A short one gets one start-time label, placed at the start, the end or the middle of its
 * arc depending on which 3-hour block the range falls in. The two-or-one label count follows
 * isLong, the same test ClockSector uses for its combined flag, and the touch handler relies on
 * that match.
 */
package com.weltedor.weltedor.ui.statistics.clockpie;

import com.weltedor.weltedor.data.entry.BoundedSession;
import com.weltedor.weltedor.data.entry.Countdown;
import com.weltedor.weltedor.data.entry.date.Duration;

import java.util.ArrayList;
import java.util.List;

public class PieLabelBuilder {

    /**
     * Splits the 12-hour face into 3-hour blocks numbered 1 to 4. An hour outside 0 to 11 gives 0.
     */
    private static int quarterOf(Duration time) {
        switch (time.getHours()) {
            case 0:
            case 1:
            case 2:
                return 1;
            case 3:
            case 4:
            case 5:
                return 2;
            case 6:
            case 7:
            case 8:
                return 3;
            case 9:
            case 10:
            case 11:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Returns 0 when the start and end fall in different blocks, which sends the label to the
     * arc's middle.
     */
    private static int quarterOf(Countdown session) {
        int firstQ = quarterOf(session.getStart());
        int secondQ = quarterOf(session.getEnd());

        return firstQ == secondQ ? firstQ : 0;
    }

    /**
     * Uses the first item's start and the last item's end, so the list must not be empty. The
     * range covers the whole group only if the items are in time order.
     */
    public static Countdown mergeRange(List<Countdown> sessions) {
        Duration begin = sessions.get(0).getStart();
        Duration end = sessions.get(sessions.size() - 1).getEnd();
        return new BoundedSession(begin, end);
    }

    /**
     * Returns the labels for the merged range of the given sessions. Their order (start before
     * end) is the order the view lays them out and the touch handler counts them.
     */
    public static List<PieLabel> buildLabels(List<Countdown> sessions) {

        Countdown session = mergeRange(sessions);

        List<PieLabel> labels = new ArrayList<>();
        ClockSector sector = new ClockSector(session, true);
        // Adds 270, and PieLabel adds 90 and wraps, so each label lands on the clock angle modulo
        // 360. Example: a start at 60 is stored as 330 and becomes 60 again in PieLabel.
        sector.rotateToTop();


        if (session.isLong()) {
            String label = session.getStart().toString();
            labels.add(new PieLabel(sector.getStartAngle(), label));
            label = session.getEnd().toString();
            labels.add(new PieLabel(sector.getEndAngle(), label));
        } else {
            float angle = sector.getMidAngle();
            PieLabel pieLabel;
            String sTime = session.getStart().toString();
            // In blocks 1 and 3 the label sits at the start angle, and in blocks 2 and 4 at the
            // end angle. The text is always the start time.
            switch (quarterOf(session)) {
                case 0:
                    pieLabel = new PieLabel(angle, sTime);
                    labels.add(pieLabel);
                    break;
                case 1:
                case 3:
                    pieLabel = new PieLabel(sector.getStartAngle(), sTime);
                    labels.add(pieLabel);
                    break;
                case 2:
                case 4:
                    pieLabel = new PieLabel(sector.getEndAngle(), sTime);
                    labels.add(pieLabel);
                    break;
            }
        }

        return labels;
    }

}

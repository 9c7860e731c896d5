/*
 * Cuts start-sorted countdown sessions into pieces that each fit one aligned Boundary, and returns
 * a map from each boundary to the pieces inside it. The first boundary is aligned from the
 * earliest start. Each session is then tested against the current boundary: one that spills past
 * the end is cut there and retried against the next boundary, and one that starts after the end
 * opens a fresh boundary aligned to its own start. A session lying wholly inside is kept as the
 * same object.
 */
package com.weltedor.weltedor.cache.split;

import com.weltedor.weltedor.data.boundary.Boundary;
import com.weltedor.weltedor.data.entry.BoundedSession;
import com.weltedor.weltedor.data.entry.Countdown;
import com.weltedor.weltedor.data.entry.date.Duration;
import com.weltedor.weltedor.session.EntryComparator;
import com.weltedor.weltedor.session.EntryGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * split sessions based on boundaries
 */
public class SessionSplitter {
    private HashMap<Boundary, EntryGroup> boundaryMap = new HashMap<>();

    /**
     * Aligns a boundary around the session's start time in milliseconds.
     */
    private Boundary buildBoundary(Countdown session) {
        long start = session.getStart().getTime();
        Boundary boundary = new Boundary(start);
        boundary.align();
        return boundary;
    }

    /**
     * Needs at least one session, since the first boundary comes from get(0); it also sorts the
     * group's own list in place.
     */
    public HashMap<Boundary, EntryGroup> split(EntryGroup group, boolean completeEntries) {
        List<Countdown> sessions = group.getItems();
        List<Countdown> currentSessions = new ArrayList<>();
        Collections.sort(sessions, new EntryComparator());

        Boundary currentBoundary = buildBoundary(sessions.get(0));
        Duration currentStart = currentBoundary.getStart();
        Duration currentEnd = currentBoundary.getEnd();

        //  the index only advances once a session has been placed
        for (int t = 0; t < sessions.size(); ) {
            Countdown session = sessions.get(t);
            boolean sessionEndsInside = session.getEnd().compareTo(currentEnd) == 0 || session.getEnd().compareTo(currentEnd) == -1;
            boolean sessionStartsInside = session.getStart().compareTo(currentStart) != -1;
            //  start is before the boundary start, end is after the boundary end
            boolean sessionBridgesBoundary = !sessionStartsInside && session.getEnd().compareTo(currentEnd) == 1;
            //  start is after the boundary end.
            boolean sessionStartsAfterEnd = session.getStart().compareTo(currentEnd) == 1;

            // t is not advanced, so the same session is tested again against the boundary aligned
            // to its own start.
            if (sessionStartsAfterEnd) {
                // EntryGroup copies the list, so clearing currentSessions afterwards leaves the
                // stored group intact.
                boundaryMap.put(currentBoundary, new EntryGroup(currentSessions));
                currentSessions.clear();
                //  re-build boundaries based on start Date
                currentBoundary = buildBoundary(session);
                currentStart = currentBoundary.getStart();
                currentEnd = currentBoundary.getEnd();

            } else if (!sessionEndsInside) {
                if (sessionBridgesBoundary) {
                    Countdown startSection = new BoundedSession(currentBoundary.getStart(), currentBoundary.getEnd());
                    currentSessions.add(startSection);
                } else {
                    Countdown startSection = new BoundedSession(session.getStart(), currentBoundary.getEnd());
                    currentSessions.add(startSection);
                }
                boundaryMap.put(currentBoundary, new EntryGroup(currentSessions));
                currentSessions.clear();

                //  create a new boundary and reset temp values
                currentBoundary = currentBoundary.next();
                currentStart = currentBoundary.getStart();
                currentEnd = currentBoundary.getEnd();
            } else {
                if (!sessionStartsInside) {
                    //  session started before the boundary start
                    Countdown startSection = new BoundedSession(currentBoundary.getStart(), session.getEnd());
                    currentSessions.add(startSection);
                } else {
                    currentSessions.add(session);
                }

                t++;

                if (t == sessions.size()) {

                    //  optionally complete the last item in the set
                    if (completeEntries && currentSessions.size() > 0) {
                        // The last piece may be the caller's own session object when it fitted
                        // whole, so complete() then acts on that object.
                        currentSessions.get(currentSessions.size() - 1).complete();
                    }

                    boundaryMap.put(currentBoundary, new EntryGroup(currentSessions));
                    break;
                }
            }
        }

        return boundaryMap;
    }
}

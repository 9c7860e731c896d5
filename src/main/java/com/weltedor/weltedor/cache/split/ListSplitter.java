/*
 * Breaks a group of countdown entries into runs in which each entry, in start order, reports no
 * gap to the next. split sorts the group's own item list in place, returns the group whole when it
 * has one item, and otherwise cuts a new sub-group at every gap; an empty group gives an empty
 * list.
 */
package com.weltedor.weltedor.cache.split;

import com.weltedor.weltedor.data.entry.Countdown;
import com.weltedor.weltedor.session.EntryComparator;
import com.weltedor.weltedor.session.EntryGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * break an EntryGroup into chunks separated by gaps
 */

public class ListSplitter {
    private List<Countdown> sessions;

    public ListSplitter(EntryGroup group) {
        sessions = group.getItems();

        if (sessions.size() == 0) {
            return;
        }
    }

    /**
     * Both ends are inclusive.
     */
    private EntryGroup subGroup(int start, int end) {
        List<Countdown> splitSubGroup = new ArrayList<>();

        for (int i = start; i <= end; i++) {
            splitSubGroup.add(sessions.get(i));
        }

        return new EntryGroup(splitSubGroup);
    }

    private List<EntryGroup> single() {
        List<EntryGroup> result = new ArrayList<>();
        result.add(new EntryGroup(sessions));
        return result;
    }

    private List<EntryGroup> splitByGaps() {
        List<EntryGroup> splitGroup = new ArrayList<>();

        if (sessions.size() == 0) {
            return splitGroup;
        }

        int windowStart = 0;

        // Walks each adjacent pair (t, t+1); with items A, B, C and a gap only after A, t=0 emits
        // [A] and t=1, the last pass, emits [B, C].
        for (int t = 0; t < sessions.size() - 1; t++) {
            boolean lastLoop = t == sessions.size() - 2;
            Countdown first = sessions.get(t);
            Countdown next = sessions.get(t + 1);

            boolean contiguous = !first.hasGapTo(next);
            int subEnd = t;

            // On the last pair the run must reach the final item; if that pair has a gap, the run
            // up to t goes out first and the final item then goes out alone.
            if (lastLoop) {
                subEnd++;

                if (!contiguous) {
                    splitGroup.add(subGroup(windowStart, t));
                    windowStart = subEnd;
                }
            }

            if (!contiguous || lastLoop) {
                splitGroup.add(subGroup(windowStart, subEnd));
                windowStart = t + 1;
            }
        }

        return splitGroup;
    }

    public List<EntryGroup> split() {
        Collections.sort(sessions, new EntryComparator());

        if (sessions.size() == 1) {
            return single();
        }

        return splitByGaps();
    }
}

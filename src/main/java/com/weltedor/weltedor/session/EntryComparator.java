/*
 * Raw comparator that orders countdown entries by start; it casts both arguments, so anything not
 * a Countdown throws ClassCastException.
 */
package com.weltedor.weltedor.session;

import com.weltedor.weltedor.data.entry.Countdown;

import java.util.Comparator;

public class EntryComparator implements Comparator {
    public int compareStart(Countdown a, Countdown b) {
        return a.getStart().compareTo(b.getStart());
    }

    @Override
    public int compare(Object first, Object second) {
        return compareStart((Countdown) first, (Countdown) second);
    }
}

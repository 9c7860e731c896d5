package com.weltedor.weltedor.cache;

import com.weltedor.weltedor.data.boundary.Boundary;
import com.weltedor.weltedor.cache.split.ListSplitter;
import com.weltedor.weltedor.cache.split.SessionSplitter;
import com.weltedor.weltedor.session.EntryGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * base cache providing split sessions
 * Stores EntryGroup items as ranges of bounded sessions
 * for quick access
 */

public class RangeCache {
    /**
     * Boundary is used as a map key, so lookups depend on its equals and hashCode.
     */
    private HashMap<Boundary, EntryGroup> entries = new HashMap<>();
    private HashMap<Boundary, List<EntryGroup>> rangeLists = new HashMap<>();

    private List<EntryGroup> getRanges(EntryGroup raw) {
        return new ListSplitter(raw).split();
    }

    /**
     * rangeLists is emptied first, so boundaries absent after a rebuild give no old ranges.
     */
    private void rebuildIndex() {
        rangeLists.clear();
        for (Map.Entry<Boundary, EntryGroup> entry : entries.entrySet()) {
            Boundary key = entry.getKey();
            EntryGroup value = entry.getValue();

            List<EntryGroup> valueList = getRanges(value);
            rangeLists.put(key, valueList);
        }
    }

    private void rebuild(EntryGroup item, boolean forceComplete) {
        // Replaces every entry with a fresh split of item; earlier entries are not merged.
        entries = new SessionSplitter().split(item, forceComplete);
    }

    public List<EntryGroup> lookup(Boundary boundary) {
        List<EntryGroup> result = rangeLists.get(boundary);

        if (result == null) {
            // An unknown boundary gives a new empty list rather than null.
            return new ArrayList<>();
        }

        return result;
    }

    /**
     * update the index
     */
    public void update(EntryGroup raw, boolean forceComplete) {
        // An empty group only empties the index, because the splitter reads the first item and
        // would fail on an empty list.
        if (raw.getItems().size() == 0) {
            rangeLists.clear();
            return;
        }

        rebuild(raw, forceComplete);
        rebuildIndex();
    }
}

/*
 * Returns a new list with the groups in reverse order and each group's items reversed too. For
 * example, [[a,b],[c]] becomes [[c],[b,a]]. Items are copied into fresh lists, so the input lists
 * keep their order.
 */
package com.weltedor.weltedor.ui.statistics.intervaltable.transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.weltedor.weltedor.session.EntryGroup;

public class ListReverser {

    public List<EntryGroup> reverseGroups(List<EntryGroup> list) {
        List<EntryGroup> ret = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {
            EntryGroup reversedGroup = reverseGroup(list.get(i));
            ret.add(reversedGroup);
        }
        return ret;
    }

    private EntryGroup reverseGroup(EntryGroup group) {
        List items = new ArrayList<>(group.getItems());
        Collections.reverse(items);
        return new EntryGroup(items);
    }
}

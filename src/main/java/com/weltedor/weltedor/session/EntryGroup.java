/*
 * Holds a copied list of countdown entries. getItems hands out that internal list, so sorting it,
 * as the splitters do, reorders the group itself.
 */
package com.weltedor.weltedor.session;

import com.weltedor.weltedor.R;
import com.weltedor.weltedor.app.App;
import com.weltedor.weltedor.data.entry.Countdown;

import java.util.ArrayList;
import java.util.List;

public class EntryGroup {
    private List<Countdown> items;

    public EntryGroup(List<Countdown> items) {
        this.items = new ArrayList<>(items);
    }

    public List<Countdown> getItems() {
        return items;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public String toString() {

        if (items.size() == 0) {
            return "";
        }

        // The text runs from the last item's start to the first item's end, or to the online
        // string when the first item is ongoing.
        String glue = items.size() == 1 ? " - " : " ... ";

        return items.get(items.size() - 1).getStart().toString() +
                glue +
                (items.get(0).isOngoing() ? App.getInstance().getString(R.string.online) : items.get(0).getEnd().toString());
    }
}

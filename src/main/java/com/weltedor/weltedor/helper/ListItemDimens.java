/*
 * Reads list row heights in pixels from dimension resources of the given context.
 */
package com.weltedor.weltedor.helper;

import android.content.Context;

import com.weltedor.weltedor.R;

public class ListItemDimens {

    public int getBottomExtraHeight(Context context) {
        // The bottom row height minus the normal row height, e.g. 80 px and 64 px give 16. It is
        // negative if the bottom row is shorter.
        return context.getResources().getDimensionPixelSize(R.dimen.list_bottom_item_height) -
                context.getResources().getDimensionPixelSize(R.dimen.list_item_height);
    }

    public int getBottomItemHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.list_bottom_item_height);
    }

    public int getItemHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.list_item_height);
    }
}

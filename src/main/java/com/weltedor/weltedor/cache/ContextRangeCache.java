/*
 * RangeCache subclass built only through the static create factory, whose constructor stores the
 * Android Context and then runs its private rebuildIndex.
 */
package com.weltedor.weltedor.cache;

import android.content.Context;

public final class ContextRangeCache extends RangeCache {
    private Context context;

    private ContextRangeCache(Context context) {
        this.context = context;
        rebuildIndex();
    }

    private void rebuildIndex() {
    }

    public static ContextRangeCache create(Context context) {
        return new ContextRangeCache(context);
    }
}

/*
 * Builds a DimensionHelper bound to a context: the factory calls the private constructor, which
 * stores the context and copies it into the field the getters read.
 */
package com.weltedor.weltedor.ui.common;

import android.content.Context;

public final class DimensionHelperImpl
    extends DimensionHelper
{

    private Context rootContext;

    private DimensionHelperImpl(Context context) {
        rootContext = context;
        init_();
    }

    public static DimensionHelperImpl create(Context context) {
        return new DimensionHelperImpl(context);
    }

    private void init_() {
        context = rootContext;
    }

}

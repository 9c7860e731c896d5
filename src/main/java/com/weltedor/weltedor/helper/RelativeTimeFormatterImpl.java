/*
 * Factory that stores the given context, unchanged, in the inherited context field so the
 * formatting methods can read resources.
 */
package com.weltedor.weltedor.helper;

import android.content.Context;

public final class RelativeTimeFormatterImpl extends RelativeTimeFormatter {

    private Context appContext;

    private RelativeTimeFormatterImpl(Context context) {
        appContext = context;
        initDependencies();
    }

    public static RelativeTimeFormatterImpl create(Context context) {
        return new RelativeTimeFormatterImpl(context);
    }

    private void initDependencies() {
        context = appContext;
    }
}

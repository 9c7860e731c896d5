/*
 * ProfileDeserializer variant whose only addition is wiring the inherited statusFormatter to a
 * RelativeTimeFormatterImpl built from an Android Context.
 */
package com.weltedor.weltedor.model.profile;

import android.content.Context;

import com.weltedor.weltedor.helper.RelativeTimeFormatterImpl;

public final class ContextProfileDeserializer extends ProfileDeserializer {

    private Context context;

    /**
     * The formatter is assigned here, so the instance is ready for Gson as soon as create returns.
     * The private constructor forces callers through create.
     */
    private ContextProfileDeserializer(Context context) {
        this.context = context;
        initStatusFormatter();
    }

    public static ContextProfileDeserializer create(Context context) {
        return new ContextProfileDeserializer(context);
    }

    private void initStatusFormatter() {
        statusFormatter = RelativeTimeFormatterImpl.create(context);
    }

}

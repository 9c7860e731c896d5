package com.weltedor.weltedor.ui.profilelist.list.views;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

/**
 * Surface of a profile row. The row's touch listener watches the touches on it; they still reach
 * its children (switch, texts) as usual.
 */
public class TouchInterceptorConstraintLayout extends ConstraintLayout {

    /**
     * These constructors cover creation from code and inflation from XML, with or without a
     * default style attribute.
     */
    public TouchInterceptorConstraintLayout(Context context) {
        super(context);
    }

    public TouchInterceptorConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptorConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

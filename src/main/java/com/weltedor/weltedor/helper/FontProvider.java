/*
 * Loads one font file from the app assets when constructed and returns that same Typeface
 * afterwards. Each new instance loads the file again.
 */
package com.weltedor.weltedor.helper;

import android.content.Context;
import android.graphics.Typeface;

public class FontProvider {

    private Typeface typeface;

    public FontProvider(Context context) {
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/applefont.otf");
    }

    public Typeface getTypeface() {
        return typeface;
    }
}

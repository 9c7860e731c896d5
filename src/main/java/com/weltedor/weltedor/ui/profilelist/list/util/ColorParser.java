/*
 * Builds an Android colour int from four decimal channel strings, trimming spaces from each before
 * parsing.
 */
package com.weltedor.weltedor.ui.profilelist.list.util;

import android.graphics.Color;

public class ColorParser {

    /**
     * Each channel is a decimal number from 0 to 255.
     */
    public static int parseArgb(String alpha, String red, String green, String blue) {
        return Color.argb(Integer.parseInt(alpha.trim()), Integer.parseInt(red.trim()),
                Integer.parseInt(green.trim()), Integer.parseInt(blue.trim()));
    }
}

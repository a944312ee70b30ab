package org.belriria.utils;

import android.graphics.Color;

/**
 * Number and colour parsing for values that come as text (settings, JSON, the web page).
 */
public class Convertor {

    public static int toInt32(String s) {
        return toInt32(s, 0);
    }

    /**
     * defaultValue when s is null or not a whole number.
     */
    public static int toInt32(String s, int defaultValue) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * A colour such as "#rrggbb" or "#aarrggbb".
     */
    public static int getColor(String s) {
        return Color.parseColor(s);
    }
}

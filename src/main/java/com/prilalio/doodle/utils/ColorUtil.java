/*
 * Converts between protocol color strings and Android ARGB ints: hex2Int parses #RRGGBB or
 * #RRGGBBAA, and int2Hex and int2HexFF format a color back.
 */
package com.prilalio.doodle.utils;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 颜色转换: 协议中的颜色为 #RRGGBB 或 #RRGGBBAA
 */
public class ColorUtil {

    /**
     * The leading # is optional. Empty input, unparsable hex and any digit count other than 6 or 8
     * all give opaque black.
     */
    public static int hex2Int(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return Color.BLACK;
        }
        String s = hex.startsWith("#") ? hex.substring(1) : hex;
        try {
            long v = Long.parseLong(s, 16);
            // Example: 11223380 parses to 0x11223380, and moving the low byte 0x80 to the top
            // gives 0x80112233.
            if (s.length() == 8) {
                // RRGGBBAA -> AARRGGBB
                return (int) (((v & 0xff) << 24) | (v >> 8));
            }
            if (s.length() == 6) {
                return (int) (0xff000000L | v);
            }
        } catch (NumberFormatException e) {
            BoardLog.e("ColorUtil", "hex2Int:" + hex);
        }
        return Color.BLACK;
    }

    /**
     * #RRGGBB
     */
    public static String int2Hex(int color) {
        return String.format(Locale.US, "#%06x", color & 0xffffff);
    }

    /**
     * #RRGGBBAA
     */
    public static String int2HexFF(int color) {
        // Alpha goes last, so 0x80112233 formats as #11223380, the reverse of hex2Int.
        return String.format(Locale.US, "#%06x%02x", color & 0xffffff, Color.alpha(color));
    }
}

/*
 * Converts dp to pixels by multiplying by the display density and truncating any fraction.
 */
package com.zalmevik.hisenseboardapidemo;

import android.content.res.Resources;

public class ViewUtil {
    public static int getPx(Resources resources, int dp) {
        float density = resources.getDisplayMetrics().density;
        return (int) (density * dp);
    }
}

/*
 * Reports screen size, status bar height and orientation from the application's resources or the
 * window manager.
 */
package com.prilalio.doodle.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    /**
     * Display metrics can leave out system bars, so this size may be smaller than
     * getScreenRealSize.
     */
    public static Point getScreenSize() {
        DisplayMetrics dm = Util.getApp().getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static Point getScreenRealSize() {
        return getScreenRealSize(Util.getApp());
    }

    public static Point getScreenRealSize(Context context) {
        Point point = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealSize(point);
        }
        // When no WindowManager is available, or it reports a zero size, the display metrics size
        // is used instead.
        if (point.x <= 0 || point.y <= 0) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            point.set(dm.widthPixels, dm.heightPixels);
        }
        return point;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the framework status_bar_height dimension by name and gives 0 when it does not
        // exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isLandScape() {
        return Util.getApp().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}

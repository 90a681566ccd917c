package tv.quaritix.android.appupdate.utils;

import android.util.Log;

/**
 * Description : Log工具类
 */
public class SUSLog {
    private static final String TAG = SUSLog.class.getSimpleName() + "Tag";

    /**
     * 定制Log格式
     * @param className
     * @param info
     */
    public static void d(String className, String info) {
        Log.d(TAG, className + ">>" + info);
    }
}

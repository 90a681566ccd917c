/*
 * Holds adaptBg, whose body is empty, so calling it leaves the given view unchanged.
 */
package tv.quaritix.android.appupdate.utils;

import android.view.View;

/**
 * Description : 公共方法类
 */
public class CommonMethod {
	static final private String TAG = CommonMethod.class.getSimpleName() + "Tag";

	 public static void adaptBg(View v) {
    }
}

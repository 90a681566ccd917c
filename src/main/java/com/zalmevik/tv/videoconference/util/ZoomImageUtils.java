/*
 * Scales a bitmap to a target size, halving it repeatedly while it is more than twice the target
 * width.
 */
package com.zalmevik.tv.videoconference.util;

import android.graphics.Bitmap;

public class ZoomImageUtils {

	/**
	 * 
	 * 对图片进行缩放
	 * @param bitmap
	 * 图片bitmap对象
	 * @param outWidth
	 * 目的图片的宽
	 * @param outHeight
	 * 目的图片的高
	 * @return
	 * 返回bitma对象
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int outWidth, int outHeight) {
		if (outWidth <= 0) {
			return null;
		}
		// Example: width 1000, target 200 gives 500, then 250, then a final scale to 200.
		if (bitmap.getWidth() / 2 > outWidth) {
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2,
					bitmap.getHeight() / 2, true);
			return zoomBitmap(bitmap, outWidth, outHeight);
		} else {
			return Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
		}
	}
}

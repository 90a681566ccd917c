/*
 * Loads images into ImageViews through the Glide delegate and crops bitmaps into circles. The
 * public overloads fill in defaults: the placeholder also serves as the error image unless one is
 * given, the cache is used unless loadWithOutCache is called, and the circle flag is set only by
 * the loadCircle variants. Every path ends in a single call to Delegate.getGlide(). getRoundBitmap
 * works on its own and does not touch the loader.
 */
package com.zalmevik.conference.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.widget.ImageView;

import com.zalmevik.videoconference.libdelegate.Delegate;

public class ImgUtil {

    public static void loadCircle(Context context, String url, ImageView iv, int holderId) {
        load(context, url, iv, holderId, false, true);
    }

    public static void loadCircle(Context context, String url, ImageView iv, int holderId,
                                  int errorId) {
        load(context, url, iv, holderId, errorId, false, true);
    }


    public static void loadCircle(Context context, int resId, ImageView iv, int holderId) {
        load(context, resId, iv, holderId, false, true);
    }

    public static void load(ImageView iv, String url) {
        // A null view or an empty URL returns silently; otherwise the view's own context is used
        // and no placeholder is given (0).
        if (iv == null || TextUtils.isEmpty(url)) {
            return;
        }
        load(iv.getContext(), url, iv, 0);
    }


    public static void load(Context context, String url, ImageView iv, int holderId) {
        load(context, url, iv, holderId, false, false);
    }

    public static void loadWithOutCache(Context context, String url, ImageView iv, int holderId) {
        load(context, url, iv, holderId, true, false);
    }

    public static void load(Context context, String url, ImageView iv, int holderId,
                            boolean skipCache, boolean circle) {
        // The placeholder id is passed again as the error id, so a failed load shows the
        // placeholder.
        load(context, url, iv, holderId, holderId, skipCache, circle);
    }

    private static void load(Context context, String url, ImageView iv, int holderId,
                             int errorId, boolean skipCache, boolean circle) {
        Delegate.getGlide().load(context, url, iv, holderId, errorId, skipCache, circle);
    }

    public static void load(Context context, int resId, ImageView iv, int holderId,
                            boolean skipCache, boolean circle) {
        // Resource loads take no separate error image, unlike the URL loads.
        Delegate.getGlide().load(context, resId, iv, holderId, skipCache, circle);
    }

    public static void preload(Context context, String url) {
        preload(context, url, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public static void preload(Context context, String url, int width, int height) {
        Delegate.getGlide().preload(context, url, width, height);
    }

    /**
     * Returns a new square ARGB_8888 bitmap holding the largest circle that fits, taken from the
     * source's top square when it is portrait or square, or from its horizontal centre when it is
     * landscape. For example, 300×200 gives clip 50, src (50,0,250,200), dst (0,0,200,200) and
     * radius 100; 200×300 gives src (0,0,200,200). The source bitmap is only read.
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom, roundPx;

        Bitmap bp;
        float clip = 0;
        // A portrait or square image is not centred vertically: top stays 0, so the circle comes
        // from the top of the image.
        if (width <= height) {
            roundPx = width / 2f;
            left = 0;
            right = width;
            bottom = width;
            top = 0;
            bp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        } else {
            roundPx = height / 2f;
            // An odd excess leaves a half pixel, e.g. 301×200 gives clip 50.5; the int casts make
            // src (50,0,250,200), still 200 wide.
            clip = (width - height) / 2f;
            left = clip;
            right = width - clip;
            bottom = height;
            top = 0;
            bp = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bp);
        Paint paint = new Paint();
        Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        dst_left = 0;
        dst_top = 0;
        // dst always matches the output square, so src is scaled 1:1.
        dst_right = right - left + dst_left;
        dst_bottom = bottom - top + dst_top;
        RectF dst = new RectF(new Rect((int) dst_left, (int) dst_top, (int) dst_right,
                (int) dst_bottom));
        paint.setAntiAlias(true);// 设置画笔无锯齿
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

        paint.setColor(0xff424242); // 设置画笔颜色
        canvas.drawRoundRect(dst, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为
        // 图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
        canvas.drawBitmap(bitmap, src, dst, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的Circle

        return bp;
    }

}

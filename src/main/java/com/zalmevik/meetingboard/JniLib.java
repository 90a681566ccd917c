package com.zalmevik.meetingboard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import androidx.collection.ArrayMap;

import com.prilalio.doodle.utils.BoardLog;
import com.prilalio.doodle.utils.ScreenUtil;
import com.prilalio.doodle.utils.Util;
import com.prilalio.doodle.utils.ViewUtils;

public class JniLib {

    private static final ArrayMap<Object, Rect> sForbidAreas = new ArrayMap<>();
    public static Rect sBoundRect;
    public static Rect sTransBoundRect;
    private static String TAG = "JniLib";
    private static boolean LOADED = false;
    private static Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static int sBmWidth;
    private static int sBmHeight;
    private static Bitmap sFBBitmap;
    private static Canvas sFBCanvas;
    public static Paint sDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public static void enable(boolean enable) {
        BoardLog.w(TAG, "enable:" + enable);
        if (enable) {
            if (!LOADED) {
                try {
                    System.loadLibrary("hsframebufferjni");
                    LOADED = true;
                } catch (Throwable e) {
                    BoardLog.e(TAG, "loadLibrary:" + e.getMessage());
                }
            }
        } else {
            LOADED = false;
            releaseBitmap();
        }
    }

    public static void setNewSize(int width, int height) {
        BoardLog.w(TAG, "setNewSize:" + width + "x" + height);
        sBmWidth = width;
        sBmHeight = height;
        releaseBitmap();
        getBitmap();
    }

    public static boolean hasBitmap() {
        return sFBBitmap != null;
    }

    public static Bitmap getBitmap() {
        if (isValid() && sFBBitmap == null) {
            if (sBmWidth <= 0 || sBmHeight <= 0) {
                Point point = ScreenUtil.getScreenSize();
                sBmWidth = point.x;
                sBmHeight = point.y;
            }
            BoardLog.w(TAG, "createBitmap:" + sBmWidth + "x" + sBmHeight);
            sFBBitmap = Bitmap.createBitmap(sBmWidth, sBmHeight, Bitmap.Config.ARGB_8888);
            checkInit(sFBBitmap);
            sFBCanvas = new Canvas(sFBBitmap);
            // 跑马灯设置
            sPaint.setColor(Color.parseColor("#9763FF"));
            sPaint.setStyle(Paint.Style.STROKE);
            sPaint.setStrokeCap(Paint.Cap.SQUARE);
            sPaint.setStrokeWidth(2.0f);
            // 背景点设置
            sDotPaint.setColor(Color.parseColor("#303033"));
            sDotPaint.setStyle(Paint.Style.STROKE);
            sDotPaint.setStrokeCap(Paint.Cap.ROUND);
            sDotPaint.setStrokeWidth(1.0f);
        }
        return sFBBitmap;
    }

    public static Canvas getCanvas() {
        return sFBCanvas;
    }

    public static boolean isValid() {
        return LOADED;
    }

    private native static void draw(int originX, int originY, int drawW, int drawH);

    private native static void init(Bitmap bm);

    private native static void initback(Bitmap bm);

    private native static void release();

    private native static void destroy();

    private native static void releaseRect(int left, int top, int right, int bottom);

    private native static void contentXoffset(int xoffset);

    private native static void contentYoffset(int yoffset);

    private native static void nativeEraserDown(int pointerId, float pointX, float pointY,
            float pressure, float width, Bitmap bitmap);

    private native static void nativeEraserMove(int pointerId, float pointX, float pointY,
            float pressure, float width);

    private native static void nativeEraserUp(int pointerId, float pointX, float pointY, Bitmap bitmap);


    private native static void brushdown();

    public static void addForbidArea(View view) {
        if (view != null) {
            addForbidArea(view, ViewUtils.getGlobalRect(view));
        }
    }

    public static void addForbidArea(Object object, Rect r) {
        BoardLog.d(TAG, "addForbidArea:" + object + " -> " + r);
        sForbidAreas.put(object, r);
    }

    public static void removeForbidArea(View view) {
        BoardLog.d(TAG, "removeForbidArea:" + view);
        sForbidAreas.remove(view);
    }

    public static void clearForbidArea() {
        sForbidAreas.clear();
    }

    public static void setBounds(int left, int top, int right, int bottom) {
        sBoundRect = new Rect(left, top, right, bottom);
    }

    public static void checkInit(Bitmap mutableBmp) {
        if (JniLib.isValid()) {
            JniLib.init(mutableBmp);
            JniLib.setBounds(0, 0, mutableBmp.getWidth(), mutableBmp.getHeight());
        }
    }

    public static void checkRelease() {
        if (JniLib.isValid()) {
            JniLib.release();
        }
    }

    public static void releaseBitmap() {
        checkRelease();
        sFBBitmap = null;
        sFBCanvas = null;
    }

    public static boolean checkDraw(int left, int top, int right, int bottom) {
        return checkDraw(new Rect(left, top, right, bottom));
    }

    public static void transBounds(float scale) {
        if (Util.floatEquals(scale, 1)) {
            sTransBoundRect = null;
        } else {
            Rect r = sBoundRect;
            if (r != null) {
                r = new Rect(r);
                int offsetX = (int) (r.width() * (scale - 1) / 2);
                int offsetY = (int) (r.height() * (scale - 1) / 2);
                r.left -= offsetX;
                r.right += offsetX;
                r.top -= offsetY;
                r.bottom += offsetY;
                sTransBoundRect = r;
            }
        }
    }

    public static Rect getTransBound() {
        return sTransBoundRect == null ? sBoundRect : sTransBoundRect;
    }

    public static boolean checkDraw(Rect drawRect) {
        if (JniLib.isValid() && drawRect != null) {
            Rect other = getTransBound();
            BoardLog.i(TAG, "checkDraw drawRect:" + drawRect + " -> " + other);
            if (other != null && !drawRect.intersect(other) && !drawRect.contains(other)) {
                return false;
            }
            for (Rect rect : sForbidAreas.values()) {
                rect = new Rect(rect);
                BoardLog.v(TAG, "checkDraw:" + drawRect + " -> " + rect);
                if (rect.contains(drawRect)) {
                    return true;
                } else if (rect.intersect(drawRect)) {
                    boolean topIn = drawRect.top < rect.top;
                    boolean bottomIn = drawRect.bottom > rect.bottom;
                    if (drawRect.left < rect.left) {
                        int left = drawRect.left;
                        int splitLeft = rect.left;
                        if (topIn) {
                            JniLib.draw(splitLeft, drawRect.top, drawRect.right, rect.top);
                        } else if (bottomIn) {
                            JniLib.draw(splitLeft, rect.bottom, drawRect.right, drawRect.bottom);
                        }
                        JniLib.draw(left, drawRect.top, splitLeft, drawRect.bottom);
                    } else if (drawRect.right < rect.right) {
                        if (topIn) {
                            JniLib.draw(drawRect.left, drawRect.top, drawRect.right, rect.top);
                        } else {
                            JniLib.draw(drawRect.left, rect.bottom, drawRect.right, drawRect.bottom);
                        }
                    } else {
                        int right = rect.right;
                        int splitRight = drawRect.right;
                        if (topIn) {
                            JniLib.draw(drawRect.left, drawRect.top, right, rect.top);
                        } else {
                            JniLib.draw(drawRect.left, rect.bottom, right, drawRect.bottom);
                        }
                        JniLib.draw(right, drawRect.top, splitRight, drawRect.bottom);
                    }
                    return true;
                }
            }
            JniLib.draw(drawRect.left, drawRect.top, drawRect.right, drawRect.bottom);
        }
        return false;
    }

    public static void checkDestroy() {
        if (JniLib.isValid()) {
            JniLib.clearForbidArea();
            JniLib.destroy();
        }
    }

    public static void checkBrushDown() {
        if (JniLib.isValid()) {
            JniLib.brushdown();
        }
    }

    public static void setOffset(int xOffset, int yOffset) {
        if (JniLib.isValid()) {
            JniLib.contentXoffset(xOffset);
            JniLib.contentYoffset(yOffset);
        }
    }
}

package com.zalmevik.tv.videoconference.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.emoji.text.EmojiCompat;

import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.widget.FocusShakeFrameLayout;

/**
 * View helpers of the TV screens: focus zoom and frame, edge shake, emoji text, snapshots.
 */
public class ViewUtil {
    private static final float FOCUS_SCALE = 1.05f;
    private static final float FOCUS_SCALE_2 = 1.1f;
    private static final int FOCUS_ANIM_MS = 150;
    private static Boolean sHasEmoji;
    private static Paint sFramePaint;

    public static void removeParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * With the bundled emoji support present and set up, emoji are drawn from its font; otherwise
     * the text is set as it is.
     */
    public static void setEmojiCompatText(TextView view, CharSequence text) {
        if (view == null) return;
        if (hasEmoji()) {
            try {
                view.setText(processEmoji(text));
                return;
            } catch (IllegalStateException e) {
                // not initialized: plain text below
            }
        }
        view.setText(text);
    }

    private static boolean hasEmoji() {
        if (sHasEmoji == null) {
            try {
                sHasEmoji = Class.forName("androidx.emoji.text.EmojiCompat") != null;
            } catch (ClassNotFoundException e) {
                sHasEmoji = false;
            }
        }
        return sHasEmoji;
    }

    private static CharSequence processEmoji(CharSequence text) {
        return text == null ? null : EmojiCompat.get().process(text);
    }

    public static Point getScreenSize() {
        WindowManager wm = (WindowManager) BaseUtil.sApp.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    // ---- focus zoom ----

    public static void setViewSize(View view) {
        setViewSize(view, view.hasFocus());
    }

    public static void setViewSize(View view, boolean hasFocus) {
        setViewSize(view, hasFocus, true);
    }

    /**
     * Zooms a focused view a little and back when it loses focus; animate false jumps at once.
     */
    public static void setViewSize(View view, boolean hasFocus, boolean animate) {
        scale(view, hasFocus ? FOCUS_SCALE : 1f, animate);
    }

    /**
     * The larger zoom of big cards.
     */
    public static void setViewSize2(View view, boolean hasFocus) {
        scale(view, hasFocus ? FOCUS_SCALE_2 : 1f, true);
    }

    private static void scale(View view, float scale, boolean animate) {
        if (view == null) return;
        view.animate().cancel();
        if (animate) {
            view.animate().scaleX(scale).scaleY(scale).setDuration(FOCUS_ANIM_MS).start();
        } else {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    /**
     * A white frame around a focused view, drawn inside its bounds.
     */
    public static void drawFocusFrame(View view, Canvas canvas) {
        if (!view.isFocused()) return;
        if (sFramePaint == null) {
            sFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            sFramePaint.setStyle(Paint.Style.STROKE);
            sFramePaint.setColor(Color.WHITE);
            sFramePaint.setStrokeWidth(4);
        }
        float half = sFramePaint.getStrokeWidth() / 2;
        RectF rect = new RectF(half, half, view.getWidth() - half, view.getHeight() - half);
        canvas.drawRoundRect(rect, 8, 8, sFramePaint);
    }

    // ---- edge shake ----

    public static void shakeHorizontal(View view) {
        shake(view, new TranslateAnimation(0, 4, 0, 0));
    }

    public static void shakeVertical(View view) {
        shake(view, new TranslateAnimation(0, 0, 0, 4));
    }

    private static void shake(View view, Animation animation) {
        if (view == null) return;
        Animation exist = view.getAnimation();
        if (exist != null && exist.hasStarted() && !exist.hasEnded()) return;
        animation.setInterpolator(new CycleInterpolator(2));
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    /**
     * A focus move nothing took: the edge shake of the focused view, as the shake layouts do it.
     */
    public static boolean dispatchUnhandledMove(View focused, int direction) {
        return focused != null && FocusShakeFrameLayout.unhandledMove(focused, direction);
    }

    // ---- snapshots ----

    /**
     * The view drawn at scale with the colour resource laid over it, or null when it has no size.
     */
    public static Bitmap getBitmapForView(View view, float scale, int colorRes) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        int w = Math.max(1, (int) (view.getWidth() * scale));
        int h = Math.max(1, (int) (view.getHeight() * scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        canvas.drawColor(view.getContext().getColor(colorRes));
        return bitmap;
    }

    /**
     * Blurs the bitmap in place: a box blur of the radius, run horizontally then vertically.
     */
    public static void blurRsBitmap(Bitmap bitmap, int radius) {
        if (bitmap == null || !bitmap.isMutable() || radius < 1) return;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pixels, tmp, h, w, radius, 1, w);
        boxBlur(tmp, pixels, w, h, radius, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * Blurs each line of len pixels (step apart) across lines lines (lineStep apart).
     */
    private static void boxBlur(int[] in, int[] out, int lines, int len, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}

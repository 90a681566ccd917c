/*
 * Rasterizes one line of text into an ARGB_8888 bitmap and exposes its pixels as a byte buffer,
 * plus a width, a height and a position, for use as a video overlay. The setters only store
 * values; nothing is redrawn until createOverlay or recreateOverlay runs, which rebuilds the
 * bitmap and buffer from the current settings and then notifies the redraw listener. Before the
 * first build, the width and height report 0 and the buffer is null.
 */
package com.zalmezo.media.video.egl;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.nio.ByteBuffer;

public class TextOverlay implements IOverlay {

    private String mText = "";
    private int mTextColor = Color.RED;
    private int mBgColor = Color.TRANSPARENT;
    private int mBgAlpha = 0;
    private int mTextAlpha = 255;
    private int mTextSize = 100;
    private int mPadding = 0;
    private Position mPosition = Position.top_center;
    private OnOverlayRedrawListener mRedrawListener;
    private Bitmap mBitmap;
    private ByteBuffer mByteBuffer;

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public void setBgColor(int color) {
        mBgColor = color;
    }

    public int getBgAlpha() {
        return mBgAlpha;
    }

    public void setBgAlpha(int alpha) {
        this.mBgAlpha = alpha;
    }

    public int getTextAlpha() {
        return mTextAlpha;
    }

    public void setTextAlpha(int alpha) {
        this.mTextAlpha = alpha;
    }

    public int getTextSize() {
        return mTextSize;
    }

    public void setTextSize(int size) {
        this.mTextSize = size;
    }

    /**
     * Releases the old bitmap and buffer before building new ones; call this after changing the
     * text, colors, alphas or size, since the setters alone change nothing that is drawn.
     */
    public void recreateOverlay() {
        releaseOverlay();
        createOverlay();
    }

    public void createOverlay() {
        Paint paint = new Paint();
        paint.setColor(mTextColor);//画笔颜色
        // Text alpha scales the color's own alpha: opaque red (255) with mTextAlpha 128 gives 255
        // * 128 / 255 = 128.
        paint.setAlpha(Color.alpha(mTextColor) * mTextAlpha / 255);
        paint.setTextSize(mTextSize);//文字大小
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);//抗锯齿

        float textLength = paint.measureText(mText, 0, mText.length());
        float top = paint.getFontMetrics().top;//为基线到字体上边框的距离
        float bottom = paint.getFontMetrics().bottom;//为基线到字体下边框的距离

        // Width is the measured text advance and height is the font's top-to-bottom extent, each
        // plus padding on both sides; FontMetrics.top is negative, so bottom - top is the full
        // line height. Bitmap.createBitmap rejects a zero size, so empty text with zero padding
        // cannot be built.
        mBitmap = Bitmap.createBitmap((int) (textLength + mPadding * 2), (int) (bottom - top + mPadding * 2),
                Bitmap.Config.ARGB_8888);

        Canvas canvasTemp = new Canvas(mBitmap);
        // The background uses mBgAlpha in place of mBgColor's own alpha, so the default alpha of 0
        // leaves the bitmap transparent whatever the color. The text is then drawn with its
        // baseline at -top + padding, which puts the tallest glyphs just inside the top edge.
        canvasTemp.drawColor(Color.argb(mBgAlpha, Color.red(mBgColor), Color.green(mBgColor), Color.blue(mBgColor)));

        //文字基线下移到上边界以下
        canvasTemp.drawText(mText, mPadding, -top + mPadding, paint);

        // ARGB_8888 uses 4 bytes per pixel, so the buffer holds the copy exactly; flip() then sets
        // the position to 0 and the limit to the bytes written, so a reader sees the whole image.
        mByteBuffer = ByteBuffer.allocate(mBitmap.getHeight() * mBitmap.getWidth() * 4);
        mBitmap.copyPixelsToBuffer(mByteBuffer);
        mByteBuffer.flip();

        // The listener fires only after the buffer is complete, so it can read the new size and
        // pixels at once.
        if (mRedrawListener != null) {
            mRedrawListener.onOverlayRedraw();    //重绘监听
        }

    }

    protected void releaseOverlay() {
        if (mByteBuffer != null) {
            mByteBuffer.clear();
            mByteBuffer = null;
        }
        if (mBitmap != null) {
            // recycle frees the pixel memory; after this, getOverlayWidth and getOverlayHeight
            // return 0.
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public int getOverlayWidth() {
        return mBitmap == null ? 0 : mBitmap.getWidth();
    }

    @Override
    public int getOverlayHeight() {
        return mBitmap == null ? 0 : mBitmap.getHeight();
    }


    @Override
    public ByteBuffer getOverlayByBuffer() {
        return mByteBuffer;
    }

    @Override
    public void setPosition(Position position) {
        mPosition = position;
    }

    @Override
    public Position getPosition() {
        return mPosition;
    }

    @Override
    public int getSize() {
        // The size reported is the text size given to Paint, not the bitmap's dimensions.
        return mTextSize;
    }

    @Override
    public void setOnOverlayRedrawListener(OnOverlayRedrawListener listener) {
        mRedrawListener = listener;
    }


}

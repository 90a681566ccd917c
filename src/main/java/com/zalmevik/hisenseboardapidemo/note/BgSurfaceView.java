/*
 * Paints a bitmap resource as the background of a SurfaceView. The view registers itself as its
 * holder's callback, and each surfaceChanged locks the canvas, draws the bitmap at the top-left
 * corner and posts it. The bitmap is scaled uniformly so that its width matches the view's width.
 */
package com.zalmevik.hisenseboardapidemo.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalmevik.hisenseboardapidemo.R;

public class BgSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Bitmap mBitmap;
    private Paint mPaint = new Paint();

    public BgSurfaceView(Context context) {
        this(context, null);
    }

    public BgSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BgSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Drawing happens only here, because surfaceCreated and surfaceDestroyed do nothing. Every
        // size or format change redraws the same cached bitmap.
        Canvas canvas = mHolder.lockCanvas();
        canvas.drawBitmap(getBitmap(), 0, 0, mPaint);
        mHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public Bitmap getBitmap() {
        // The bitmap is built on the first call and reused afterwards, so a later change in width
        // still draws the first scaled copy. Uniform scaling keeps the aspect ratio: a
        // 960-pixel-wide image on a 1920-pixel-wide view gets scale 2, which doubles its height as
        // well.
        if (mBitmap == null) {
            Bitmap temp = ((BitmapDrawable) getResources().getDrawable(R.drawable.wb_background)).getBitmap();
            Matrix matrix = new Matrix();
            float w = (float) getWidth();
            float iw = (float) temp.getWidth();
            float scale = w / iw;
            matrix.setScale(scale, scale);
            mBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, false);
        }
        return mBitmap;
    }
}

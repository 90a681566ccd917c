/*
 * Draws a stroked rectangle over each face reported by the legacy camera API. Face rectangles
 * arrive in the camera driver's coordinate space and are converted to view pixels by one shared
 * Matrix. setDisplayOrientation and setCameraId each rebuild that matrix. setFace stores the array
 * and asks for a redraw from whichever thread calls it. Subclasses can change the corner radii and
 * the stroke colour through the small hook methods.
 */
package com.zalmezo.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zalmezo.base.util.LogUtil;

public class DefaultFaceView extends View implements IFaceView{
    protected RectF mRect = new RectF();
    protected Camera.Face[] mFaces;
    protected Paint mPaint;
    protected boolean mMirror;
    protected int mCameraId;
    String TAG = getClass().getSimpleName();

    public DefaultFaceView(Context context) {
        super(context);
        // Each constructor ends in init, so the paint and the matrix exist before any setter or
        // onDraw runs.
        init();
    }

    public DefaultFaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DefaultFaceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    protected void init(){
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(rectColor());
        mMatrix = new Matrix();
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        // Stored and applied when the matrix is rebuilt, so repeated calls replace the rotation.
        mDisplayOrientation = orientation;
        updateMatrix();
    }

    @Override
    public void setCameraId(int cameraId) {

        // An id at or past the camera count is logged and ignored, so the previous id and
        // mirroring stay in effect.
        if (cameraId >= Camera.getNumberOfCameras()) {
            LogUtil.e(TAG,"cannot get camera info numberOfCameras = ",Camera.getNumberOfCameras() , ", cameraId = " ,cameraId);
            return;
        }

        this.mCameraId = cameraId;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        // Front cameras produce a mirrored preview, so their face boxes are flipped horizontally
        // to match what the user sees.
        mMirror = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        updateMatrix();
    }

    private void updateMatrix() {
        // Map driver face coordinates (-1000..1000) to view coordinates, mirrored for the front camera
        mMatrix.setScale(mMirror ? -1 : 1, 1);
        mMatrix.postRotate(mDisplayOrientation);
        // Width and height are read at call time. Example: a 1000x2000 view on a back camera at
        // orientation 0 maps the driver point (1000,1000) to (500,1000) after scaling, then to
        // (1000,2000) after translating, which is the bottom-right corner.
        mMatrix.postScale(getWidth()/2000f, getHeight()/2000f);
        mMatrix.postTranslate(getWidth()/2f,  getHeight()/2f);
    }

    @Override
    public void setFace(Camera.Face[] faces) {
        LogUtil.i(TAG, "setFace() called with: faces = [", faces, "]");
        mFaces = faces;
        // invalidate may only be called on the UI thread, while face callbacks can arrive on
        // another thread, where postInvalidate is used instead.
        if(Thread.currentThread() == Looper.getMainLooper().getThread()){
            invalidate();
        }else {
            postInvalidate();
        }
    }
    Matrix mMatrix;
    private int mDisplayOrientation;
    @Override
    protected void onDraw(Canvas canvas) {
        if(mFaces!=null && mFaces.length > 0){
            canvas.save();
            for(Camera.Face face : mFaces){
                // mRect is reused so drawing allocates nothing per face. mapRect replaces it with
                // the axis-aligned bounds of the transformed rectangle, so a 90-degree rotation
                // still yields an upright box.
                mRect.set(face.rect);
                mMatrix.mapRect(mRect);
                canvas.drawRoundRect(mRect,roundX(),roundY(),mPaint);
            }
            canvas.restore();
        }
    }

    /**
     * Zero radii give square corners; subclasses override these hooks to round them.
     */
    protected int roundX(){
        return 0;
    }

    protected int roundY(){
        return 0;
    }

    protected int rectColor(){
        return Color.GREEN;
    }
}

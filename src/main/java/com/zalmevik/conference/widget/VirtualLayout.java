/*
 * Draws a RelativeLayout's children through an android.graphics.Camera so the whole group appears
 * rotated in 3D. The constructor reads rotation angles and camera location from XML attributes,
 * setRotate replaces the angles later, and dispatchDraw applies the camera matrix around a point
 * derived from the camera location.
 */
package com.zalmevik.conference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalmevik.conferencebase.R;

/***
 * 描述: 基于camera做旋转
 **/
public class VirtualLayout extends RelativeLayout {
    private Camera camera;
    /**
     * Rotation angles in degrees about the x, y and z axes, passed to Camera.rotate.
     */
    private int rx, ry, rz;
    private int tx, ty, tz;
    private PaintFlagsDrawFilter mDrawFilter = new
            PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


    public VirtualLayout(Context context) {
        this(context, null);
    }

    public VirtualLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VirtualLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Keeps the tilted drawing of children from being clipped.
        this.setClipChildren(false);

        camera = new Camera();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VirtualLayout);
        rx = ta.getInteger(R.styleable.VirtualLayout_cameraAngleX, 0);
        ry = ta.getInteger(R.styleable.VirtualLayout_cameraAngleY, 0);
        rz = ta.getInteger(R.styleable.VirtualLayout_cameraAngleZ, 0);
        camera.rotate(rx, ry, rz);
        tx = ta.getInteger(R.styleable.VirtualLayout_cameraTranslateX, 0);
        // Default camera location is (0, 4, -8) inches; only whole values are read.
        ty = ta.getInteger(R.styleable.VirtualLayout_cameraTranslateY, 4);
        tz = ta.getInteger(R.styleable.VirtualLayout_cameraTranslateZ, -8);
        camera.setLocation(tx, ty, tz);
        ta.recycle();
    }

    public void setRotate(int rx, int ry, int rz) {
        this.rx = rx;
        this.ry = ry;
        this.rz = rz;
        // Camera.rotate composes with the current camera state, so a fresh camera is used and
        // these angles replace earlier ones.
        camera = new Camera();
        camera.setLocation(tx, ty, tz);
        camera.rotate(this.rx, this.ry, this.rz);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        int save = canvas.save();
        // Camera location is in inches; 72 pixels per inch
        canvas.translate(cx - tx * 72, getHeight() - ty * 72);
        camera.applyToCanvas(canvas);
        canvas.translate(-cx, -getHeight());
        canvas.setDrawFilter(mDrawFilter);
        super.dispatchDraw(canvas);
        // Undoes both translations and the camera matrix for later drawing.
        canvas.restoreToCount(save);
    }
}

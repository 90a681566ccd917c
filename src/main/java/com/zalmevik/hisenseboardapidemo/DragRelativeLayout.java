/*
 * Makes the layout draggable by watching the gesture in onInterceptTouchEvent, so children still
 * receive taps, and by moving itself with setX/setY. A move becomes a drag once the finger is more
 * than MIN pixels from the down point on either axis, and the drag ends by intercepting the up.
 * Bounds come from the first measure and can be changed through updateBoundary, and setForbidArea
 * marks a region where gestures never drag.
 */
package com.zalmevik.hisenseboardapidemo;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 可拖拽的布局
 */
public class DragRelativeLayout extends RelativeLayout {
    private static final String TAG = "DragRelativeLayout";
    private int mWidth;
    private int mHeight;
    private int mLimitWidth;
    private int mLimitHeight;

    /**
     * Down point in local coordinates. Once the view has moved by a delta, the finger is back at
     * this local point, so each MOVE gives only the new increment.
     */
    private float mDownX, mDownY;

    private static final int MIN = 5;

    private int mScreenWidth;
    private int mScreenHeight;
    private boolean mForbid;
    private Rect mForbidRect;
    private boolean mMoved;

    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Limits are captured only while still zero, that is, on the first measure. The height
        // limit is 50 dp rather than the measured height, which lets the view be pushed partly
        // above the screen.
        if (mLimitWidth == 0) {
            mLimitWidth = getMeasuredWidth();
            mWidth = getMeasuredWidth();
        }
        if (mLimitHeight == 0) {
            mLimitHeight = ViewUtil.getPx(getResources(),50);
            mHeight = getMeasuredHeight();
        }
        Log.d(TAG, "size:" + mLimitWidth + "x" + mLimitHeight);
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Non-positive arguments leave that limit unchanged, so passing -1 updates only the other
     * dimension.
     */
    protected void updateBoundary(int width, int height) {
        if (width > 0) {
            mLimitWidth = width;
        }
        if (height > 0) {
            mLimitHeight = height;
        }
    }

    /**
     * The rectangle is compared with the down point in this view's local coordinates; null means
     * nothing is forbidden.
     */
    public void setForbidArea(Rect forbidRect) {
        Log.d(TAG, "setForbidArea:" + forbidRect);
        this.mForbidRect = forbidRect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "onInterceptTouchEvent:" + event);
                if (mForbid) {
                    return super.onInterceptTouchEvent(event);
                } else {
                    // Intercepting the up after a drag sends the child a cancel, so the drag does
                    // not also count as a click.
                    if (mMoved) {
                        return true;
                    } else {
                        Log.d(TAG, "click");
                        return false;
                    }
                }
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "onInterceptTouchEvent:" + event);
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                mForbid = mForbidRect != null && mForbidRect.contains((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mForbid) {
                    return super.onInterceptTouchEvent(event);
                }
                float moveX = event.getX() - mDownX;
                float moveY = event.getY() - mDownY;
                if (!(Math.abs(moveX) > MIN || Math.abs(moveY) > MIN)) {
                    return super.onInterceptTouchEvent(event);
                }

                mMoved = true;
                int left = (int) (getX() + moveX);
                int right = left + mLimitWidth;
                int top = (int) (getY() + moveY);
                int bottom = top + mLimitHeight;

                Log.d(TAG, "onTouch, drag1 -> " + left + " " + top + " " + right + " " + bottom);
                // Horizontally the view stays fully on screen: left is kept between 0 and
                // mScreenWidth - mLimitWidth.
                if (left < 0) {
                    left = 0;
                    right = left + mLimitWidth;
                } else if (right > mScreenWidth) {
                    right = mScreenWidth;
                    left = right - mLimitWidth;
                }

                // Vertically, top is kept between mLimitHeight - mHeight and mScreenHeight -
                // mHeight. With mHeight 400 and mLimitHeight 150, top can reach -250, which leaves
                // only the bottom 150 px on screen; at the other end the view's bottom can go no
                // lower than the screen bottom.
                if (top < mLimitHeight - mHeight) {
                    top = mLimitHeight - mHeight;
                    bottom = top + mLimitHeight;
                } else if (bottom > mLimitHeight - mHeight + mScreenHeight) {
                    bottom = mLimitHeight - mHeight + mScreenHeight;
                    top = bottom - mLimitHeight;
                }
                Log.d(TAG, "onTouch, drag2 -> " + left + " " + top + " " + right + " " + bottom);

                setX(left);
                setY(top);
                break;
        }
        return super.onInterceptTouchEvent(event);
    }
}

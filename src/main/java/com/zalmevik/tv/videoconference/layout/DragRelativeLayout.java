/*
 * Lets this layout be dragged by touch while keeping it on screen. onMeasure records the view's
 * own size and the screen size. onInterceptTouchEvent turns finger movement past a small threshold
 * into drag calls, and drag clamps the new position before moving the view with setX and setY. A
 * gesture that starts inside the forbid rect is never dragged. When a drag ends, the stop callback
 * runs and the up event is intercepted, so children get a cancel instead of a click.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.IntDef;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.tv.videoconference.util.ViewUtil;

import java.util.List;

public class DragRelativeLayout extends RelativeLayout {

    private static final String TAG = "DragRelativeLayout";

    /**
     * Threshold in pixels; a move is applied only when its offset on either allowed axis is more
     * than this.
     */
    private static final int MIN = 10;

    @IntDef({Type.ALL, Type.VERTICAL, Type.HORIZONTAL})
    public @interface Type {
        int ALL = 0;
        int VERTICAL = 1;
        int HORIZONTAL = 2;
    }

    private float mDownX;
    private float mDownY;

    /**
     * Size used for clamping in drag; onMeasure resets it to the measured size, and updateBoundary
     * can change it after that.
     */
    private int mLimitWidth;
    private int mLimitHeight;

    private int mWidth;
    private int mHeight;

    private int mScreenWidth;
    private int mScreenHeight;

    public int mDragDirection = 0;

    private boolean mMoved;

    private boolean mForbid;
    private Rect mForbidRect;
    private List<Rect> mForbidMoveList;
    private Callback<Integer> mStopMovingCallback;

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
        mWidth = mLimitWidth = getMeasuredWidth();
        mHeight = mLimitHeight = getMeasuredHeight();
        Point point = ViewUtil.getScreenSize();
        mScreenWidth = point.x;
        mScreenHeight = point.y;
        LogUtil.d(TAG, "size:", mLimitWidth, "x", mLimitHeight, ", screen:", mScreenWidth, "x", mScreenHeight);
    }

    /**
     * Non-positive arguments keep the current limit; the next onMeasure overwrites both values
     * anyway.
     */
    protected void updateBoundary(int limitWidth, int limitHeight) {
        if (limitWidth > 0) {
            mLimitWidth = limitWidth;
        }
        if (limitHeight > 0) {
            mLimitHeight = limitHeight;
        }
    }

    public void setDragDirection(@Type int dragDirection) {
        mDragDirection = dragDirection;
    }

    public void setForbidArea(Rect rect) {
        LogUtil.d(TAG, "setForbidArea:", rect);
        mForbidRect = rect;
    }

    public void setForbidMoveRect(List<Rect> list) {
        LogUtil.d(TAG, "setForbidMoveRect:", list);
        mForbidMoveList = list;
    }

    public void resetLocation() {
        setTranslationX(0f);
        setTranslationY(0f);
    }

    public void setStopMovingCallback(Callback<Integer> callback) {
        mStopMovingCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "onInterceptTouchEvent:" + ev);
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMoved = false;
                // Event coordinates here are local to this view, so the forbid rect must be in the
                // same local space.
                mForbid = mForbidRect != null && mForbidRect.contains((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i(TAG, "onInterceptTouchEvent:" + ev);
                if (mForbid) {
                    break;
                }
                // The offset is taken against the local down point, and the view moves with each
                // drag, so this works out to the change since the last applied move. For example,
                // down at local x 50, finger +20: mx is 20 and the view shifts 20, after which the
                // same finger reads 50 again. A locked axis contributes 0.
                float mx = mDragDirection != Type.VERTICAL ? ev.getX() - mDownX : 0;
                float my = mDragDirection != Type.HORIZONTAL ? ev.getY() - mDownY : 0;
                if (Math.abs(mx) > MIN || Math.abs(my) > MIN) {
                    // onMove fires once per gesture, just before the first drag is applied.
                    if (!mMoved) {
                        onMove();
                    }
                    mMoved = true;
                    drag(mx, my);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "onInterceptTouchEvent:" + ev);
                if (mForbid) {
                    break;
                }
                // Returning true intercepts the up event, so children receive a cancel and no
                // click; an unmoved gesture returns false and the click reaches the child.
                if (mMoved) {
                    if (mStopMovingCallback != null) {
                        mStopMovingCallback.callback(0);
                    }
                    return true;
                } else {
                    Log.d(TAG, "click");
                    return false;
                }
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Horizontally the box [left, left+mLimitWidth] is kept inside [0, mScreenWidth]. Vertically
     * the range shifts by slide = mLimitHeight - mHeight. For example, with a height of 200 and a
     * limit of 260, slide is 60, so top stays at or above 60 and bottom at or below screen height
     * + 60. With no updateBoundary call, slide is 0.
     */
    protected void drag(float mx, float my) {

        int left = (int) (getX() + mx);
        int right = left + mLimitWidth;

        int top = (int) (getY() + my);
        int bottom = top + mLimitHeight;

        Log.d(TAG, "onTouch, drag1 -> " + left + " " + top + " " + right + " " + bottom);

        if (left < 0) {
            left = 0;
            right = left + mLimitWidth;
        } else if (right > mScreenWidth) {
            right = mScreenWidth;
            left = right - mLimitWidth;
        }

        int slide = mLimitHeight - mHeight;
        int baseH = mLimitHeight;

        if (top < slide) {
            top = slide;
            bottom = top + baseH;
        } else if (bottom > mScreenHeight + slide) {
            bottom = mScreenHeight + slide;
            top = bottom - baseH;
        }

        Log.d(TAG, "onTouch, drag2 -> " + left + " " + top + " " + right + " " + bottom);

        setX(left);
        setY(top);

    }

    /**
     * Reads the view's translation rather than mMoved, so it stays true after the gesture ends
     * until resetLocation zeroes both axes.
     */
    public boolean isMoved() {
        return getTranslationX() != 0f || getTranslationY() != 0f;
    }

    /**
     * Empty hook for subclasses, run once at the start of each drag.
     */
    public void onMove() {

    }

}

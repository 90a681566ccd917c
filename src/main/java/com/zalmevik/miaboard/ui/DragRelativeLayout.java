/*
 * Lets the user drag the whole layout, judging the gesture from events passing through
 * onInterceptTouchEvent, and clamps it to a bounding area. That area is the screen size read in
 * the constructor, or the size given later to setParentSize. onMeasure resets the limit size to
 * the measured size, and updateBoundary can override it afterwards. A down inside the forbid
 * rectangle disables dragging for that whole gesture. A gesture that did move is intercepted on
 * release, so children get a cancel instead of a click, and the moved listener is notified.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.solnevia.doodleview.utils.BoardLog;
import com.solnevia.doodleview.utils.ScreenUtil;

import java.util.List;

/**
 * RelativeLayout subclass which implements touch
 * dragging in any of its child views.
 */
public class DragRelativeLayout extends RelativeLayout {
    /**
     * This is a dead zone: the finger must travel more than 10 px on either axis from the down
     * point before a drag starts.
     */
    private static final int MIN = 10;
    private int mLimitHeight;
    private int mLimitWidth;
    private int mHeight;
    private int mWidth;
    private float mDownX;
    private float mDownY;
    private boolean mForbid;
    private Rect mForbidRect;
    private List<Rect> mForbidMoveList;
    private boolean mMoved;
    private static final String TAG = "DragRelativeLayout";
    private OnMovedListener movedListener;
    private int mScreenHeight;
    private int mScreenWidth;

    public DragRelativeLayout(Context context) {
        this(context, null);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Point point = ScreenUtil.getScreenRealSize();
        mScreenWidth = point.x;
        mScreenHeight = point.y;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mLimitWidth = mWidth;
        mHeight = getMeasuredHeight();
        mLimitHeight = mHeight;
    }

    /**
     * Non-positive values keep the current limit. The next onMeasure overwrites both limits with
     * the measured size again.
     */
    protected void updateBoundary(int w, int h) {
        if (w > 0) mLimitWidth = w;
        if (h > 0) mLimitHeight = h;
    }

    public void setForbidArea(Rect rect) {
        BoardLog.d(TAG, "setForbidArea:" + rect);
        mForbidRect = rect;
    }

    public void setForbidMoveRect(List<Rect> list) {
        BoardLog.d(TAG, "setForbidMoveRect:" + list);
        mForbidMoveList = list;
    }

    public void resetLocation() {
        setTranslationX(0);
        setTranslationY(0);
    }

    public void setTranslation(int transX, int transY) {
        setTranslationX(transX);
        setTranslationY(transY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                Log.i(TAG, "onInterceptTouchEvent:" + ev);
                // A forbidden gesture falls through to the default interception result.
                if (mForbid) break;
                if (mMoved) {
                    if (movedListener != null) movedListener.onMoved();
                    // Returning true on release after a drag takes the gesture, so children
                    // receive a cancel rather than a click.
                    return true;
                }
                Log.d(TAG, "click");
                return false;
            case MotionEvent.ACTION_DOWN:
                Log.i(TAG, "onInterceptTouchEvent:" + ev);
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMoved = false;
                // Only the down point decides the forbid state for the gesture. The point is in
                // this view's local coordinates, so mForbidRect must be given in the same
                // coordinates.
                if (mForbidRect != null && mForbidRect.contains((int) mDownX, (int) mDownY)) {
                    mForbid = true;
                } else {
                    mForbid = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mForbid) break;
                // The delta is measured in this view's own coordinates. Because setX/setY moves
                // the view along with the finger, the local finger position stays near mDownX.
                // Each move therefore adds only the fresh offset to getX().
                float deltaX = ev.getX() - mDownX;
                float deltaY = ev.getY() - mDownY;
                float curX = this.getX();
                float curY = this.getY();
                boolean longEnough = Math.abs(deltaX) > MIN || Math.abs(deltaY) > MIN;
                if (longEnough) {
                    mMoved = true;
                    int left = (int) (curX + deltaX);
                    int right = left + mLimitWidth;
                    int top = (int) (curY + deltaY);
                    int bottom = top + mLimitHeight;
                    Log.d(TAG, "onTouch, drag1 -> " + left + " " + top + " " + right + " " + bottom);
                    //禁止移动到屏幕外
                    if (left < 0) {
                        // Horizontal clamp example: with a limit width of 200 on a 1080 px screen,
                        // left stays within 0..880.
                        left = 0;
                        right = left + mLimitWidth;
                    } else if (right > mScreenWidth) {
                        right = mScreenWidth;
                        left = right - mLimitWidth;
                    }
                    // Vertical bounds shift by mLimitHeight - mHeight. With a limit of 300 and a
                    // measured height of 400, top may reach -100, and bottom may reach only screen
                    // height - 100.
                    if (top < (mLimitHeight - mHeight)) {
                        top = mLimitHeight - mHeight;
                        bottom = top + mLimitHeight;
                    } else if (bottom > (mScreenHeight + (mLimitHeight - mHeight))) {
                        bottom = mScreenHeight + (mLimitHeight - mHeight);
                        top = bottom - mLimitHeight;
                    }
                    Log.d(TAG, "onTouch, drag2 -> " + left + " " + top + " " + right + " " + bottom);
                    this.setX(left);
                    this.setY(top);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Replaces the constructor's screen size as the clamp area. Later onMeasure calls leave this
     * value alone.
     */
    public void setParentSize(int w, int h) {
        Log.i(TAG, "setParentSize w:" + w + " h:" + h);
        mScreenHeight = h;
        mScreenWidth = w;
    }

    public void setOnMovedListener(OnMovedListener listener) {
        this.movedListener = listener;
    }

    @FunctionalInterface
    public interface OnMovedListener {
        void onMoved();
    }
}

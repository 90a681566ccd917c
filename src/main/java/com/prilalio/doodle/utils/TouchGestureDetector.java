/*
 * Turns raw touch events into gesture callbacks. Every event first goes to a ScaleGestureDetector
 * for pinch zoom. A single-finger state machine then reports down, long press after 500 ms, scroll
 * begin, move and end, single tap, and finally up or cancel. Flags set on ACTION_DOWN carry the
 * state of one gesture until the next down. A second finger ends any scroll and rules out a tap,
 * and once scaling has happened no tap is reported.
 */
package com.prilalio.doodle.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.lang.reflect.Field;

/**
 * 触摸手势识别: 按下、单击、滑动(开始/进行/结束)、双指缩放
 */
public class TouchGestureDetector {

    public interface IOnTouchGestureListener extends ScaleGestureDetector.OnScaleGestureListener {
        boolean onDown(MotionEvent e);

        /**
         * 抬起或取消, 在 onScrollEnd 与 onSingleTapUp 之后
         */
        void onUpOrCancel(MotionEvent e);

        void onScrollBegin(MotionEvent e);

        /**
         * @param distanceX 上一点减当前点
         */
        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onScrollEnd(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        void onLongPress(MotionEvent e);
    }

    private final Context mContext;
    private final IOnTouchGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private boolean mLongPressEnabled = true;
    private boolean mScrollAfterScaled = true;
    private boolean mScrolling;
    /**
     * True from down until the finger passes the touch slop, a second finger lands, a long press
     * fires or the gesture ends. Both tap and long press require it.
     */
    private boolean mTapCandidate;
    /**
     * Set when scaling is seen in the current gesture; only the next down clears it.
     */
    private boolean mScaled;
    /**
     * A copy made with MotionEvent.obtain, because the framework reuses the event it dispatches.
     * The previous copy is recycled on the next down.
     */
    private MotionEvent mDownEvent;
    private float mLastX, mLastY;
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            // The runnable is not removed when a scroll starts or a second finger lands; clearing
            // mTapCandidate makes it a no-op instead. Clearing it here also keeps the following up
            // from reporting a tap.
            if (mTapCandidate && mDownEvent != null) {
                mTapCandidate = false;
                mListener.onLongPress(mDownEvent);
            }
        }
    };
    private android.os.Handler mHandler;

    public TouchGestureDetector(Context context, IOnTouchGestureListener listener) {
        mContext = context;
        mListener = listener;
        mScaleDetector = new ScaleGestureDetector(context, listener);
    }

    public void setScaleSpanSlop(int slop) {
        setScaleField("mSpanSlop", slop);
    }

    public void setScaleMinSpan(int minSpan) {
        setScaleField("mMinSpan", minSpan);
    }

    /**
     * Writes a private int field of ScaleGestureDetector by reflection. If the field is missing or
     * access is refused, a warning is logged and the detector keeps its own value.
     */
    private void setScaleField(String name, int value) {
        try {
            Field f = ScaleGestureDetector.class.getDeclaredField(name);
            f.setAccessible(true);
            f.setInt(mScaleDetector, value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            BoardLog.w("TouchGestureDetector", name + ":" + e);
        }
    }

    public void setIsLongpressEnabled(boolean enabled) {
        mLongPressEnabled = enabled;
    }

    /**
     * 缩放之后是否仍可滑动
     */
    public void setIsScrollAfterScaled(boolean scrollAfterScaled) {
        mScrollAfterScaled = scrollAfterScaled;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Fed before the switch, so isInProgress reflects this very event.
        mScaleDetector.onTouchEvent(event);
        boolean scaling = mScaleDetector.isInProgress();
        if (scaling) {
            mScaled = true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mDownEvent != null) {
                    mDownEvent.recycle();
                }
                mDownEvent = MotionEvent.obtain(event);
                mLastX = event.getX();
                mLastY = event.getY();
                mScrolling = false;
                mScaled = false;
                mTapCandidate = true;
                // The handler is created lazily on the main looper, and only when long press is
                // enabled.
                if (mLongPressEnabled) {
                    if (mHandler == null) {
                        mHandler = new android.os.Handler(android.os.Looper.getMainLooper());
                    }
                    mHandler.postDelayed(mLongPress, 500);
                }
                return mListener.onDown(event);
            case MotionEvent.ACTION_POINTER_DOWN:
                mTapCandidate = false;
                // A second finger hands the gesture to the scale detector, so a running scroll
                // ends here rather than at up.
                if (mScrolling) {
                    mScrolling = false;
                    mListener.onScrollEnd(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored while scaling, while more than one pointer is down, or before
                // any down has been seen.
                if (scaling || event.getPointerCount() > 1 || mDownEvent == null) {
                    return true;
                }
                if (!mScrolling) {
                    if (mScaled && !mScrollAfterScaled) {
                        return true;
                    }
                    int slop = ViewUtils.getTouchSlop(mContext);
                    // Slop is checked per axis against the down point and is read on every move,
                    // so adjustTouchSlop takes effect mid-session. With slop 8, a move of (5, 7)
                    // stays a tap candidate, while (9, 0) starts a scroll.
                    if (Math.abs(event.getX() - mDownEvent.getX()) <= slop
                            && Math.abs(event.getY() - mDownEvent.getY()) <= slop) {
                        return true;
                    }
                    mScrolling = true;
                    mTapCandidate = false;
                    mListener.onScrollBegin(event);
                }
                // Distances are previous minus current, so a move 10 px to the right gives
                // distanceX -10. The first delta after the scroll begins still counts from the
                // down point, including the slop already crossed.
                float dx = mLastX - event.getX();
                float dy = mLastY - event.getY();
                mLastX = event.getX();
                mLastY = event.getY();
                return mListener.onScroll(mDownEvent, event, dx, dy);
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the last point is re-based to the other finger so
                // the next scroll delta does not jump. Lifting index 0 keeps index 1, and any
                // other index keeps index 0.
                int keepIndex = event.getActionIndex() == 0 ? 1 : 0;
                mLastX = event.getX(keepIndex);
                mLastY = event.getY(keepIndex);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHandler != null) {
                    mHandler.removeCallbacks(mLongPress);
                }
                if (mScrolling) {
                    mScrolling = false;
                    mListener.onScrollEnd(event);
                } else if (mTapCandidate && !mScaled && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    mListener.onSingleTapUp(event);
                }
                mTapCandidate = false;
                mListener.onUpOrCancel(event);
                return true;
            default:
                return true;
        }
    }
}

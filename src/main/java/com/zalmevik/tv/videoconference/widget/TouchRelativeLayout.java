/*
 * Routes the layout's touch events through a GestureDetector and relays down, single tap, scroll
 * and long press to one listener. ACTION_UP is reported to the listener directly, before the
 * detector sees that event. Double clicks are detected from the timing of single taps, not through
 * the detector's double-tap support.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchRelativeLayout extends RelativeLayout {
    private final static String TAG = "TouchRelativeLayout";

    private OnClickAndScrollListener mClickAndScrollListener;
    /**
     * Every callback checks for a null listener, so touches are consumed harmlessly before one is
     * set.
     */
    GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        private long mLastTapTs;

        @Override
        public boolean onDown(MotionEvent event) {
            if (mClickAndScrollListener != null) {
                mClickAndScrollListener.onDown(event);
            }
            // Returning true lets the detector claim ACTION_DOWN, so this view keeps receiving the
            // rest of the gesture.
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            long ts = System.currentTimeMillis();
            if (mClickAndScrollListener != null) {
                // a second tap within 500 ms counts as a double click
                if (ts - mLastTapTs < 500) {
                    mClickAndScrollListener.onDoubleClick(event);
                    mLastTapTs = 0;
                } else {
                    if (mClickAndScrollListener.onClick(event)) {
                        // A tap the listener handled clears the stamp, so the next tap cannot
                        // complete a double click.
                        mLastTapTs = 0;
                    } else {
                        mLastTapTs = ts;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mClickAndScrollListener != null) {
                mClickAndScrollListener.onScroll(e1, e2);
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (mClickAndScrollListener != null) {
                mClickAndScrollListener.onLongPress(e);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    };

    /**
     * Field initializers run after the super constructor, so getContext() is set, and
     * mGestureListener, declared above, is already assigned.
     */
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), mGestureListener);

    public interface OnClickAndScrollListener {

        boolean onClick(MotionEvent e);

        void onDoubleClick(MotionEvent e);

        void onScroll(MotionEvent e1, MotionEvent e2);

        void onDown(MotionEvent e);

        void onLongPress(MotionEvent e);

        void onUp(MotionEvent e);
    }

    public void setClickAndScrollListener(OnClickAndScrollListener listener) {
        mClickAndScrollListener = listener;
    }


    public TouchRelativeLayout(Context context) {
        this(context, null);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every ACTION_UP reaches onUp before the detector's onSingleTapUp for the same event.
        if (event.getAction() == MotionEvent.ACTION_UP && mClickAndScrollListener != null) {
            mClickAndScrollListener.onUp(event);
        }
        return mGestureDetector.onTouchEvent(event);
    }
}

/*
 * Takes every touch away from the child views and hands it to one target view, turning a short
 * single-finger tap into a click on this layout. onInterceptTouchEvent claims the whole gesture,
 * and onTouchEvent decides per action what the target receives. Multi-finger gestures go to the
 * target unchanged. A one-finger gesture sends the target only its DOWN and a CANCEL in place of
 * UP, and a click fires when the finger lifts within 5 px of where it landed. setTarget must be
 * called first; with no target the layout acts as a plain RelativeLayout.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class TouchInterceptLayout extends RelativeLayout {
    private final static String TAG = TouchBlockConstraintLayout.class.getSimpleName();
    /**
     * Non-null from DOWN until the gesture ends; it gates all handling of later actions.
     */
    private MotionEvent mFirstTouchDown;
    /**
     * Non-null once a second finger lands, which switches the gesture to plain forwarding.
     */
    private MotionEvent mSecondTouchDown;
    private View mTargetLayout;
    /**
     * DOWN position for tap detection; set to -1 when a second finger lands so no later UP can
     * match it.
     */
    private float checkSingleTapX;
    private float checkSingleTapY;

    public TouchInterceptLayout(Context context) {
        super(context);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchInterceptLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTarget(View view) {
        mTargetLayout = view;
    }

    /**
     * Returning true sends every event to onTouchEvent below, so children never receive touches
     * directly.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int eventMask = MotionEvent.ACTION_MASK;
        // With no target, normal RelativeLayout touch handling applies.
        if(mTargetLayout == null) {
            return super.onTouchEvent(event);
        }
        boolean ret = false;
        int action = event.getAction() & eventMask;
        // Returning true on DOWN makes this view the touch target, so the rest of the gesture
        // arrives here.
        if(action == MotionEvent.ACTION_DOWN) {
            mFirstTouchDown = event;
            mTargetLayout.dispatchTouchEvent(event);
            checkSingleTapX = event.getX();
            checkSingleTapY = event.getY();
            return true;
        } else if(action == MotionEvent.ACTION_POINTER_DOWN) {
            mTargetLayout.dispatchTouchEvent(event);
            mSecondTouchDown = event;
            checkSingleTapX = -1f;
            checkSingleTapY = -1f;
        } else {
            if(mFirstTouchDown != null) {
                // Once a second finger has landed, MOVE, UP and CANCEL are all forwarded as they
                // are.
                if(mSecondTouchDown != null) {
                    mTargetLayout.dispatchTouchEvent(event);
                } else  {
                    // On a one-finger gesture MOVE is not forwarded at all, so the target sees
                    // only DOWN and then CANCEL.
                    if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        // This rewrites the event itself, but the local action still holds the
                        // original UP, so the tap check below sees the real action.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        mTargetLayout.dispatchTouchEvent(event);
                        // Example: down at (100, 200) and up at (103, 198) is within 5 px on both
                        // axes, so it clicks; up at (106, 200) does not.
                        if (mFirstTouchDown != null && action == MotionEvent.ACTION_UP
                                && floatSimilar(event.getX(), checkSingleTapX)
                                && floatSimilar(event.getY(), checkSingleTapY)) {
                            performClick();
                            ret = true;
                        }
                    }
                }
                // Any action other than MOVE or POINTER_UP ends forwarding until the next
                // DOWN.
                if(action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_POINTER_UP) {
                    mFirstTouchDown = null;
                    mSecondTouchDown = null;
                }
            }
        }

        return ret;
    }

    /**
     * The difference must be strictly below 5, so 100 and 104.9 match but 100 and 105 do not.
     */
    public static boolean floatSimilar(float f1, float f2) {
        float floatToleranceRange = 5.0f;
        return Math.abs(f1 - f2) < floatToleranceRange;
    }
}

/*
 * A ConstraintLayout whose touch delivery to children can be turned off and back on at run time
 * through handleTouchEvent.
 */
package com.zalmevik.miaboard.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * 可关闭触摸的根布局: handleTouchEvent(false) 时(小窗)不把触摸交给子视图
 */
public class TouchBlockConstraintLayout extends ConstraintLayout {
    /**
     * Starts true, so the layout behaves like a plain ConstraintLayout until told otherwise.
     */
    private boolean mHandleTouch = true;

    public TouchBlockConstraintLayout(Context context) {
        super(context);
    }

    public TouchBlockConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchBlockConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void handleTouchEvent(boolean handle) {
        mHandleTouch = handle;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When off, the event is dropped and false is returned, so a refused ACTION_DOWN also
        // keeps the rest of that gesture from reaching this view.
        return mHandleTouch && super.dispatchTouchEvent(ev);
    }
}

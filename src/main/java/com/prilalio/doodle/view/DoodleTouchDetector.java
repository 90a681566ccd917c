/*
 * Sets up a TouchGestureDetector for the doodle view: scale span slop and minimum span are 1, long
 * press is off, and scrolling does not follow a scale gesture.
 */
package com.prilalio.doodle.view;

import android.content.Context;

import com.prilalio.doodle.utils.TouchGestureDetector;
import com.prilalio.doodle.view.core.IDoodleTouchDetector;

/**
 * 支持各类手势交互的涂鸦事件触发器
 */
public class DoodleTouchDetector extends TouchGestureDetector implements IDoodleTouchDetector {

    public DoodleTouchDetector(Context context, IOnTouchGestureListener onTouchGestureListener) {
        super(context, onTouchGestureListener);
        setScaleSpanSlop(1);
        setScaleMinSpan(1);
        setIsLongpressEnabled(false);
        setIsScrollAfterScaled(false);
    }
}

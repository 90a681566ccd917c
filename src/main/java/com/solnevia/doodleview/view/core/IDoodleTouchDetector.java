/*
 * Receives MotionEvents and returns whether the event was handled.
 */
package com.solnevia.doodleview.view.core;

import android.view.MotionEvent;

public interface IDoodleTouchDetector {

    boolean onTouchEvent(MotionEvent event);

}

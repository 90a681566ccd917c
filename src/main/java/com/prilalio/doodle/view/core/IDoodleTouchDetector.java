/*
 * Contract for components that take each MotionEvent and return a boolean.
 */
package com.prilalio.doodle.view.core;

import android.view.MotionEvent;

/**
 *  手势触发器。</br>
 */
public interface IDoodleTouchDetector {
	
	public boolean onTouchEvent(MotionEvent event);
}

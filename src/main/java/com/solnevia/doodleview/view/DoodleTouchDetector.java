/*
 * Sets up the gesture detector for doodle views: scale gestures use a span slop and minimum span
 * of 1, long press is off, and scrolling after scaling is disabled.
 */
package com.solnevia.doodleview.view;

import android.content.Context;

import com.solnevia.doodleview.utils.TouchGestureDetector;
import com.solnevia.doodleview.view.core.IDoodleTouchDetector;

public class DoodleTouchDetector extends TouchGestureDetector implements IDoodleTouchDetector {
	public DoodleTouchDetector(Context context, IOnTouchGestureListener l) {
		super(context, l);
		// scale
		this.setScaleSpanSlop(1);
		this.setScaleMinSpan(1);
		this.setIsLongpressEnabled(false);
		this.setIsScrollAfterScaled(false);
	}

}

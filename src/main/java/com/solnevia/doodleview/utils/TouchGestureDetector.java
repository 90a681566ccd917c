/*
 * Gives this package its own type name for the library gesture detector. It adds no behavior and
 * passes the constructor arguments straight to the superclass.
 */
package com.solnevia.doodleview.utils;

import android.content.Context;

/**
 * 与 com.prilalio.doodle.utils.TouchGestureDetector 相同
 */
public class TouchGestureDetector extends com.prilalio.doodle.utils.TouchGestureDetector {

    public TouchGestureDetector(Context context, IOnTouchGestureListener listener) {
        super(context, listener);
    }
}

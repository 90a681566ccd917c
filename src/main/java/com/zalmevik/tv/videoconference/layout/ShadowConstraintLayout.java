/*
 * A focusable ConstraintLayout that paints ViewUtil's focus frame after its own drawing. Children
 * are dispatched after onDraw, so they paint over the frame.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalmevik.tv.videoconference.util.ViewUtil;

public class ShadowConstraintLayout extends ConstraintLayout {

    public ShadowConstraintLayout(Context context) {
        this(context, null);
    }

    public ShadowConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets the layout itself take focus, not only its children.
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A ViewGroup calls onDraw only when it draws something, such as a background or after
        // setWillNotDraw(false).
        super.onDraw(canvas);
        ViewUtil.drawFocusFrame(this, canvas);
    }

}

/*
 * A focusable RelativeLayout that draws ViewUtil's focus frame in onDraw, after the superclass
 * drawing and before its children are drawn.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalmevik.tv.videoconference.util.ViewUtil;

public class ShadowRelativeLayout extends RelativeLayout {

    public ShadowRelativeLayout(Context context) {
        this(context, null);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Makes the container itself a focus target.
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This runs only when the layout draws itself, for example when it has a background.
        ViewUtil.drawFocusFrame(this, canvas);
    }

}

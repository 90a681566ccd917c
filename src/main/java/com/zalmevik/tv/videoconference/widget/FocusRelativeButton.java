/*
 * A RelativeLayout that paints ViewUtil's focus frame over its own drawing and passes each focus
 * change to ViewUtil.setViewSize.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zalmevik.tv.videoconference.util.ViewUtil;

public class FocusRelativeButton extends RelativeLayout {
    public FocusRelativeButton(Context context) {
        this(context, null);
    }

    public FocusRelativeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusRelativeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is drawn after the layout's own content. A ViewGroup's onDraw runs only when
        // it has a background or drawing has been enabled with setWillNotDraw(false).
        ViewUtil.drawFocusFrame(this, canvas);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        ViewUtil.setViewSize(this);
    }
}

/*
 * A focusable text view that draws ViewUtil's focus frame after its normal text. On every focus
 * change it calls ViewUtil.setViewSize, unless setCanViewSize(false) has turned that off.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalmevik.tv.videoconference.util.ViewUtil;

public class FocusButton extends AppCompatTextView {

    public void setCanViewSize(boolean canViewSize) {
        mCanViewSize = canViewSize;
    }

    /**
     * Defaults to true, so the size change runs on focus changes unless it is disabled.
     */
    private boolean mCanViewSize = true;


    public FocusButton(Context context) {
        this(context, null);
    }

    public FocusButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set here so every instance can take focus, which onFocusChanged depends on.
        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ViewUtil.drawFocusFrame(this, canvas);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mCanViewSize) {
            ViewUtil.setViewSize(this);
        }
    }

}

/*
 * Linear layout with the same edge shake as FocusShakeFrameLayout: when the framework cannot move
 * focus out of the focused view, its static unhandledMove animates that view.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FocusShakeLinearLayout extends LinearLayout {
    public FocusShakeLinearLayout(@NonNull Context context) {
        super(context);
    }

    public FocusShakeLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusShakeLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // The frame layout's tag rules apply here as well, and the result is always false.
        if (!super.dispatchUnhandledMove(focused, direction) && null != focused) {
            return FocusShakeFrameLayout.unhandledMove(focused, direction);
        }
        return false;
    }
}

/*
 * A LinearLayoutManager that centers a child's requested rectangle along its orientation with a
 * smooth scroll. Any Throwable raised during layout is logged with its cause, message and call
 * stack instead of being rethrown. When a focus search finds no target, it keeps focus on the
 * current view.
 */
package com.zalmevik.tv.videoconference.widget.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;

public class FocusLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "FocusLinearLayoutManager";

    public FocusLinearLayoutManager(Context context) {
        this(context, RecyclerView.VERTICAL, false);
    }

    public FocusLinearLayoutManager(Context context, int orientation) {
        this(context, orientation, false);
    }

    public FocusLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        boolean horizontal = getOrientation() == RecyclerView.HORIZONTAL;

        // Center children
        if (horizontal) {
            int centerX = getWidth() / 2;
            int childCenterX = child.getLeft() + rect.left + rect.width() / 2;
            int offset = childCenterX - centerX;
            if (offset != 0) {
                parent.smoothScrollBy(offset, 0);
                return true;
            }
        } else {
            int centerY = getHeight() / 2;
            int childCenterY = child.getTop() + rect.top + rect.height() / 2;
            int offset = childCenterY - centerY;
            if (offset != 0) {
                parent.smoothScrollBy(0, offset);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Catches Throwable, not only index errors, so any layout failure ends this pass with
            // a log entry instead of reaching RecyclerView.
            super.onLayoutChildren(recycler, state);
        } catch (Throwable e) {
            LogUtil.e(TAG, "onLayoutChildren  error:",e.getCause()," ,message:" ,e.getMessage()," ,CallStack:",BaseUtil.getCallStack());
        }
    }
    
    /**
     * Returns the current view instead of letting the base class lay out and return a view further
     * in that direction.
     */
    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return focused;
    }
}

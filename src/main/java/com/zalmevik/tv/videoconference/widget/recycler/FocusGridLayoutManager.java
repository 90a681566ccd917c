/*
 * A GridLayoutManager that, whenever a child asks to be brought on screen, smooth-scrolls so the
 * child's requested rectangle sits in the middle of the manager along its orientation. Any
 * IndexOutOfBoundsException thrown during layout is logged and not rethrown.
 */
package com.zalmevik.tv.videoconference.widget.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;

public class FocusGridLayoutManager extends GridLayoutManager {
    public FocusGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FocusGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FocusGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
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
            // If layout throws IndexOutOfBoundsException, only its message is logged and the pass
            // ends without rethrowing; other exception types still propagate.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("FocusGridLayoutManager", e.getMessage());
        }
    }


}

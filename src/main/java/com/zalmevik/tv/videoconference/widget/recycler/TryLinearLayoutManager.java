/*
 * A LinearLayoutManager whose only change is that any Throwable from layout is caught and logged
 * with its cause, message and call stack. Its constructors pass their arguments straight to the
 * base class.
 */
package com.zalmevik.tv.videoconference.widget.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.BaseUtil;

public class TryLinearLayoutManager extends LinearLayoutManager {
    private static final String TAG = "TryLinearLayoutManager";
    public TryLinearLayoutManager(Context context) {
        super(context);
    }

    public TryLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public TryLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Because the Throwable is not rethrown, the caller of onLayoutChildren continues as
            // if layout had returned, and the failure appears only in the log.
            super.onLayoutChildren(recycler, state);
        } catch (Throwable e) {
            LogUtil.e(TAG, "onLayoutChildren  error:",e.getCause()," ,message:" ,e.getMessage()," ,CallStack:",BaseUtil.getCallStack());
        }
    }
}

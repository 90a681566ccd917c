/*
 * Focus-aware linear layout manager for a MeetingActivity list that reports no vertical scrolling.
 * The list therefore never scrolls up or down, even when focus moves between items.
 */
package com.zalmevik.tv.videoconference.activity;

import android.content.Context;

import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

class NonScrollingLayoutManager extends FocusLinearLayoutManager {
    final MeetingActivity activity;

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    NonScrollingLayoutManager(MeetingActivity activity, Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.activity = activity;
    }
}

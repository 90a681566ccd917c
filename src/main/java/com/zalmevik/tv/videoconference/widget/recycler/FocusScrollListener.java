/*
 * Reports where a list stopped after movement that was dragged or flung. Once the scroll state
 * returns to IDLE, onScrollTo receives TOP, BOTTOM or DEFAULT. The layout manager is cast to
 * LinearLayoutManager, so only lists using one are supported.
 */
package com.zalmevik.tv.videoconference.widget.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class FocusScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Set by dragging or settling and cleared on idle, so an IDLE state that was not preceded by
     * movement reports nothing.
     */
    private boolean mIsScrolling;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            mIsScrolling = true;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (mIsScrolling) {
                mIsScrolling = false;
                int firstPos = layoutManager.findFirstCompletelyVisibleItemPosition();
                int lastPos = layoutManager.findLastCompletelyVisibleItemPosition();

                // TOP is checked first, so a list whose first and last items are both fully
                // visible reports TOP.
                if (firstPos == 0) {
                    onScrollTo(FocusLocation.TOP);
                } else if (lastPos == layoutManager.getItemCount() - 1) {
                    onScrollTo(FocusLocation.BOTTOM);
                } else {
                    onScrollTo(FocusLocation.DEFAULT);
                }
            }
        }
    }

    /**
     * Values passed to onScrollTo.
     */
    public @interface FocusLocation {
        int DEFAULT = 0;
        int TOP = 1;
        int BOTTOM = 2;
    }

    public abstract void onScrollTo(@FocusLocation int location);
}

/*
 * Places a list of window views as children, reusing the children whose tag matches an item,
 * adding new ones and removing those that left. mOldWindows keeps the list from the last
 * refreshList call, so each call compares against the previous one. A ChatWindowLayout leaving the
 * grid saves its frame when it has a first frame. One entering again with the camera on and a
 * retained frame gets its camera status set to true.
 */
package com.zalmevik.tv.videoconference.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmevik.tv.videoconference.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class GridRelativeLayout extends RelativeLayout {

    /**
     * The list passed to the previous refreshList call. getCurrentWindows returns this same list
     * object.
     */
    public List<RelativeLayout> mOldWindows = new ArrayList<>();

    public GridRelativeLayout(Context context) {
        this(context, null);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * paramsList is read by item index, so it must have at least as many entries as itemList. A
     * null paramsList leaves the layout unchanged.
     */
    public void refreshList(List<? extends RelativeLayout> itemList, List<LayoutParams> paramsList) {
        if (paramsList == null) {
            return;
        }

        // After this step only windows absent from the new list remain, and those are removed
        // below.
        mOldWindows.removeAll(itemList);
        for (RelativeLayout oldWindow : mOldWindows) {
            if (oldWindow instanceof ChatWindowLayout) {
                ChatWindowLayout layout = (ChatWindowLayout) oldWindow;
                if (layout.hasFirstFrame()) {
                    layout.mRender.saveFrame();
                }
            }
            removeView(oldWindow);
        }

        for (int i = 0; i < itemList.size(); i++) {
            RelativeLayout item = itemList.get(i);

            String tag = "";
            boolean chatWindow = item instanceof ChatWindowLayout;
            if (chatWindow) {
                tag = ((ChatWindowLayout) item).getLayoutTag();
            } else if (item instanceof PollEmptyWindow) {
                tag = ((PollEmptyWindow) item).mTag;
            }

            // An existing child whose tag equals this item's tag is reused: it only gets new
            // layout params instead of being added again.
            View chatWindowLayout = findViewWithTag(tag);
            //doesn't exist
            if (chatWindowLayout == null) {
                if (item != null) {
                    // The item is detached from any earlier parent because addView throws when the
                    // view still has one.
                    ViewUtil.removeParent(item);
                    item.setTag(tag);
                    // With exactly two items, the first is inserted at index 0 so it is drawn
                    // beneath. Index -1 appends, so every other item goes on top.
                    addView(item, (itemList.size() == 2 && i == 0) ? 0 : -1, paramsList.get(i));
                    if (chatWindow) {
                        ChatWindowLayout _it = (ChatWindowLayout) item;
                        if (_it.mCustomer.cameraOn() && _it.mRender.hasRetainedFrame()) {
                            _it.setCameraStatus(true);
                        }
                    }
                }
            } else {
                //exist
                chatWindowLayout.setLayoutParams(paramsList.get(i));
                // When the second of two items is currently child 0 and so drawn at the back,
                // bringToFront raises it above the first item.
                if (itemList.size() == 2 && i == 1 && TextUtils.equals(tag, (CharSequence) getChildAt(0).getTag())) {
                    chatWindowLayout.bringToFront();
                }
            }

        }
        // The new list becomes the baseline for the next call's comparison.
        mOldWindows.clear();
        mOldWindows.addAll(itemList);
    }

    public List<? extends RelativeLayout> getCurrentWindows() {
        return mOldWindows;
    }
}

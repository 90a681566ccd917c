/*
 * EventBus message reporting whether the whiteboard toolbox is now folded.
 */
package com.zalmevik.hisenseboardapidemo.note;

public class WBFoldEvent {
    public boolean fold;

    public WBFoldEvent(boolean fold) {
        this.fold = fold;
    }
}

/*
 * Wraps one boolean fold state that is fixed at construction.
 */
package com.zalmevik.miaboard.event;

public class MBFoldEvent {
    public boolean fold;

    public MBFoldEvent(boolean fold) {
        this.fold = fold;
    }
}

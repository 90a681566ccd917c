/*
 * EventBus message carrying the board UI whose screen should be cleared.
 */
package com.zalmevik.hisenseboardapidemo.note;

public class WBClearEvent {
    public ClearBoardUi ui;

    public WBClearEvent(ClearBoardUi ui) {
        this.ui = ui;
    }
}

/*
 * Single callback for a screen that handles a request to clear the board.
 */
package com.zalmevik.hisenseboardapidemo.note;

public interface ClearBoardUi {
    void onClickClearScreen();
}

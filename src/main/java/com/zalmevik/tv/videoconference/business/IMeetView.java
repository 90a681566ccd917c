/*
 * Board-related callbacks that a meeting screen provides to its helper.
 */
package com.zalmevik.tv.videoconference.business;

public interface IMeetView {
    boolean canControlBoard();

    void onStopBoardShare();
}

/*
 * Declares starting and stopping an encoder thread, and forcing an I-frame.
 */
package com.zalmezo.media.video;

public interface IEncoder {
    void startThread();
    void stopThread();
    void forceIFrame();
}

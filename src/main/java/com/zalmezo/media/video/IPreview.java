/*
 * Declares preview start and stop, a YUV dump switch, and keyed parameter updates.
 */
package com.zalmezo.media.video;

public interface IPreview {
    void enabelDumpYuvFile(boolean enable);
    void start();
    void stop();
    void updateParams(String key, String value);
    void updateParams(String key, int value);
}

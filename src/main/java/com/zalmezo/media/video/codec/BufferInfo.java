/*
 * Holds the description of one buffer as returned by getBufferInfo: byte length, key-frame flag,
 * format code and frame size, all set once in the constructor.
 */
package com.zalmezo.media.video.codec;

import androidx.annotation.Keep;

public class BufferInfo {
    int len;
    boolean isKeyFrame;

    int format;
    int width;
    int height;

    BufferInfo(int len, boolean isKeyFrame, int format, int width, int height) {
        this.len = len;
        this.isKeyFrame = isKeyFrame;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    public int getLen() {
        return len;
    }

    public boolean isKeyFrame() {
        return isKeyFrame;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFormat() {
        return format;
    }

    @Keep
    static BufferInfo newInfo(int len, int isKeyFrame, int format, int width, int height) {
        return new BufferInfo(len, isKeyFrame == 1, format, width, height);
    }

}

/*
 * Immutable video width and height in one value.
 */
package com.zalmevik.conference.engine.model;

/**
 * 视频分辨率
 */
public class Resolution {
    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Both sides must be positive, so 0x720 and 1280x-1 are both invalid.
     */
    public boolean isValid() {
        return width > 0 && height > 0;
    }

    @Override
    public String toString() {
        // Formats as width, then "x", then height, as in 1280x720.
        return width + "x" + height;
    }
}

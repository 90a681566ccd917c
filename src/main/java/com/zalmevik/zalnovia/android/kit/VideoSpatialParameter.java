/*
 * Plain mutable holder of width, height and fps, each defaulting to zero.
 */
package com.zalmevik.zalnovia.android.kit;

public class VideoSpatialParameter {
    public int width;
    public int height;
    public int fps;
}

/*
 * Video profile: frame size, frame rate and a minimum and maximum bitrate.
 */
package com.zalmevik.conference.entity;

public class ResolutionInfo {
    public int height;
    public int width;
    public int fps;
    public int minbitrate;
    public int maxbitrats;

    /**
     * Takes width before height, although the fields declare height first.
     */
    public ResolutionInfo(int width, int height, int fps, int minbitrate, int maxbitrats) {
        this.height = height;
        this.width = width;
        this.fps = fps;
        this.minbitrate = minbitrate;
        this.maxbitrats = maxbitrats;
    }
}

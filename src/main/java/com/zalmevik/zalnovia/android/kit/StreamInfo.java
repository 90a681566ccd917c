/*
 * Public mutable holder for a video stream's width, height and rotation as passed to the
 * constructor.
 */
package com.zalmevik.zalnovia.android.kit;

public class StreamInfo {
    public int videoWidth;
    public int videoHeigt;
    public int videoRotation;
    public StreamInfo(int videoWidth, int videoHeigt, int videoRotation) {
        this.videoWidth = videoWidth;
        this.videoHeigt = videoHeigt;
        this.videoRotation = videoRotation;
    }
}

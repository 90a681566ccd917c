/*
 * Mutable holder for a minimum and maximum bitrate plus spatial settings. The constructor is
 * private, so instances come from builder(), which attaches a fresh VideoSpatialParameter.
 */
package com.zalmevik.zalnovia.android.kit;

public class VideoEncodingParameter {
    public int minBitrate;
    public int maxBitrate;
    public VideoSpatialParameter videoParameter;

    public static VideoEncodingParameter builder() {
        VideoEncodingParameter videoEncodingParameter = new VideoEncodingParameter();
        videoEncodingParameter.videoParameter = new VideoSpatialParameter();
        return videoEncodingParameter;
    }

    private VideoEncodingParameter() {
    }
}

/*
 * Mutable layer record of an index, a target bitrate and spatial settings. builder() is the only
 * way to create one and always fills videoParameter.
 */
package com.zalmevik.zalnovia.android.kit;

public class VideoLayerInfo {
    public int layerIndex;
    public int targetBitrate;
    public VideoSpatialParameter videoParameter;

    public static VideoLayerInfo builder() {
        VideoLayerInfo videoLayerInfo = new VideoLayerInfo();
        videoLayerInfo.videoParameter = new VideoSpatialParameter();
        return videoLayerInfo;
    }

    private VideoLayerInfo() {
    }
}

/*
 * Passes encoded frames from a producer to the registered VideoSender, or drops them when none is
 * registered; registering and delivering share this object's lock, so a sender cannot be swapped
 * out while a frame is being delivered.
 */
package com.zalmevik.zalnovia.android.kit.engine.vdec;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

public class VideoSenderBypass {

    private VideoSender videoSender = null;
    public void RegisterVideoSender(VideoSender videoSender) {
        synchronized (this) {
            this.videoSender = videoSender;
        }
    }
    public void sendingData(HiCloudRTCBase.HiCloudRTCVideoFrame frame) {
        synchronized (this) {
            if (videoSender == null)
                return;
            videoSender.sendingData(frame);
        }
    }

    public interface VideoSender {
        void sendingData(HiCloudRTCBase.HiCloudRTCVideoFrame frame);
    }
}

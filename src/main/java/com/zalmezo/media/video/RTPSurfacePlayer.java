/*
 * Subclass of RtpFilePlayer that hands every constructor argument straight to it and adds no
 * behaviour of its own.
 */
package com.zalmezo.media.video;

import android.view.SurfaceView;

import com.zalmezo.base.video.FrameData;

import java.util.concurrent.LinkedBlockingQueue;

public class RTPSurfacePlayer extends RtpFilePlayer {
    public RTPSurfacePlayer(SurfaceView playerView, String filePath, String mimeType, String codecName, int width, int height, int frameRate, LinkedBlockingQueue<FrameData> queue, boolean dumpYuv) {
        super(playerView, filePath, mimeType, codecName, width, height, frameRate, queue, dumpYuv);
    }
}

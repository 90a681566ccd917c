package com.zalmevik.zalnovia.android.kit.engine;

import androidx.annotation.NonNull;

/**
 * @brief IHiCloudVideoViewContext
 *
 */
public interface IHiCloudVideoViewContext {

    /**
     * @brief Interface Constructor function
     *
     */
    void onInit(@NonNull HiCloudVideoView videoView);

    /**
     * @brief VideoTrack video data callback notification
     *
     */
    void onVideoFrame(@NonNull HiCloudVideoView videoView);

    /**
     * @brief Interface Destructor Function
     *
     */
    void onRelease(@NonNull HiCloudVideoView videoView);
}

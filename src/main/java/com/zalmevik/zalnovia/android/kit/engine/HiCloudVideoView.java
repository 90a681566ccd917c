package com.zalmevik.zalnovia.android.kit.engine;

import androidx.annotation.NonNull;

/**
 * @brief HiCloudVideoView is an interface that the Android play video view needs to implement, which can be used for scene control on a single video view
 *
 */
public interface HiCloudVideoView {

    /**
     * @brief Interface Constructor function
     *
     */
    default void init(@NonNull IHiCloudVideoViewContext hiCloudVideoViewContext) {
        // The view hands itself to the context, so an override that skips this call leaves the
        // context unaware of the set-up.
        hiCloudVideoViewContext.onInit(this);
    }

    /**
     * @brief VideoTrack video data callback notification
     *
     */
    default void onFrame(@NonNull IHiCloudVideoViewContext hiCloudVideoViewContext) {
        // Passes only the view, not the frame. The context decides what to do on each frame
        // notice.
        hiCloudVideoViewContext.onVideoFrame(this);
    }

    /**
     * @brief Interface Destructor Function
     *
     */
    default void release(@NonNull IHiCloudVideoViewContext hiCloudVideoViewContext) {
        // An override that skips this call leaves the context unaware that this view was released.
        hiCloudVideoViewContext.onRelease(this);
    }

    /**
     * @brief Set how the video will fill the allowed layout area
     *
     */
    void setScalingMode(@NonNull  HiCloudRTCBase.VideoFillMode renderMode);

    /**
     * @brief Limiting Rendering Frame Rate
     *
     */
    void setFpsReduction(float fps);

    /**
     * @brief Disabling Frame Rate Limitation
     *
     */
    void disableFpsReduction();

    /**
     * @brief Suspend video rendering
     *
     */
    void pauseVideo();

    /**
     * @brief If the video stream should be mirrored
     *
     */
    void setMirror(boolean mirror);

    /**
     * @brief Clear views and display black screens.
     *
     */
    void clearImage();

    /**
     * @brief The view is reset and the image is displayed as the set ARGB color
     *
     */
    void clearImage(float red, float green, float blue, float alpha);
}

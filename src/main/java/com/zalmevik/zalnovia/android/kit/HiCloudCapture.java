package com.zalmevik.zalnovia.android.kit;

import android.content.Context;

import androidx.annotation.NonNull;

import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;

/**
 * input capture required to interact with HiCloudRTC SDK
 */
@SuppressWarnings({"unused", "all"})
public interface HiCloudCapture {
    /**
     * Should init internal capture
     *
     * @param appContext    application context
     * @param rootEglBase   EGL base context
     * @param capturerEvent capture event callback
     */
    void initCapture(@NonNull Context appContext,
                     @NonNull EglBase rootEglBase,
                     @NonNull CapturerObserver capturerEvent);

    /**
     * Should release internal capture
     */
    void releaseCapture();

    /**
     * Should start capture
     *
     * @param width     capture width
     * @param height    capture height
     * @param framerate capture framerate
     */
    void startCapture(int width, int height, int framerate);

    /**
     * Should stop/restart capture with previous width/height/framerate input then
     */
    void restartCapture();

    /**
     * customize change format is required
     *
     * @param width     width
     * @param height    height
     * @param framerate framerate
     */
    void changeCaptureFormat(int width, int height, int framerate);

    /**
     * @return true used for screen cast scenario; otherwise, face-to-face call
     */
    boolean isScreenCast();

    /**
     * create a customized local video
     * (replace camera)
     *
     * @return true customize case; otherwise, camera
     */
    boolean isCustomizedCapture();

    /**
     * add a customized local video
     * (replace camera)
     *
     * @return true file capture; otherwise, false
     */
    boolean isFileCapture();
}

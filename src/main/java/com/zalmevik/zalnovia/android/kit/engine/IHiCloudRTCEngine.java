package com.zalmevik.zalnovia.android.kit.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.HiCloudService;

import java.util.List;

/**
 * @brief Hicloud real-time audio and video application management class, interface for direct access to applications
 *
 */
public abstract class IHiCloudRTCEngine {
    /**
     * @brief HiCloud real-time audio and video application management class singleton Obtain HiCloud real-time audio and video application management class singleton
     *
     */
    static private IHiCloudRTCEngine hiCloudRTCEngineInstance = null;

    /**
     * Creates the single HiCloudService on first use. The context is used only then, and later
     * calls return the existing instance whatever context they pass.
     */
    public static IHiCloudRTCEngine sharedInstance(Context context) {

        // Uses the same class lock as destroyInstance, so two first calls cannot both create a
        // service and a destroy cannot interleave with creation.
        synchronized (IHiCloudRTCEngine.class) {
            if (hiCloudRTCEngineInstance == null) {
                hiCloudRTCEngineInstance = new HiCloudService(context);
            }
            // Returned inside the lock, so a concurrent destroyInstance cannot null the field
            // between the check and the return.
            return hiCloudRTCEngineInstance;
        }
    }

    /**
     * @brief Destroy Hicloud real-time audio and video application management class singleton Destroy Hicloud real-time audio and video application management class singleton
     *
     */
    public static void destroyInstance() {
        // After a destroy, the next sharedInstance call builds a fresh service. Calling this when
        // no instance exists does nothing.
        synchronized (IHiCloudRTCEngine.class) {
            // The field is private and is only ever set to a HiCloudService or null, so the cast
            // below always holds.
            if (hiCloudRTCEngineInstance != null) {
                ((HiCloudService) hiCloudRTCEngineInstance).dispose();
                // Cleared only after dispose returns. If dispose throws, the field keeps the old
                // instance.
                hiCloudRTCEngineInstance = null;
                // Only a request to the VM. Collection is not guaranteed to happen here.
                System.gc();
            }
        }
    }

    /**
     * @brief Add event callback handler for cloud signaling and stream callback data
     *
     */
    public abstract void addCallback(HiCloudRTCEventHandler handler);

    /**
     * @brief Remove Event Callback Handler for Cloud Signaling and Stream Callback Data Access
     *
     */
    public abstract void removeCallback(HiCloudRTCEventHandler handler);

    /**
     * @brief Enable face detection
     *
     */
    public abstract void setFaceDetectEnable(boolean enable);

    /**
     * @brief Setting up local image rendering callback
     *
     */
    public abstract int setLocalVideoRenderCallback(HiCloudRTCBase.VideoPixelFormat format,
            HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback callback);

    /**
     * @brief Setting up remote image rendering callbacks
     *
     */
    public abstract int setRemoteVideoRenderCallback(String userId,
            HiCloudRTCBase.VideoPixelFormat videoPixelFormat, HiCloudRTCEventHandler.IHiCloudRTCVideoRenderCallback rendererCallback);

    /**
     * @brief Set virtual background picture.
     *
     */
    public abstract void setVirtualBackground(Bitmap bitmap);

    /**
     * @brief Check whether resources are ready.
     *
     */
    public abstract void checkResourceReady();

    /**
     * @brief Send a custom message to the given users
     *
     */
    public abstract void sendMessage(List<String> userIds, String message);

    /**
     * @brief Enable file stream video collection
     *
     */
    public void enableFileVideoCapture(final String filePath) {
        // Same as the two-argument form with dump set to false.
        enableFileVideoCapture(filePath, false);
    }

    /**
     * dump is passed through to the file capture, which then also dumps the encoded H.264 next
     * to the file.
     */
    public abstract void enableFileVideoCapture(final String filePath, boolean dump);

    /**
     * @brief Enable screen capture through media projection.
     *
     */
    public abstract void enableMediaProjectionCapture(@Nullable Intent intent);

    /**
     * @brief Enable external video capture and encoding.
     *
     */
    public abstract void enableExternalCapture(@Nullable HiCloudRTCBase.ExternalCameraHandler frameHandler,
            @Nullable HiCloudRTCBase.ExternalEncoderHandler[] encHandlers,
            HiCloudRTCBase.VideoStreamType streamType, boolean enable);

    /**
     * @brief Enable custom audio capture
     *
     */
    public abstract void enableCustomAudioCapture(boolean enable);

    /**
     * Turns the sub-stream custom video input on or off. Frames arrive through
     * sendSubCustomVideoData.
     */
    public abstract void enableSubCustomVideoCapture(boolean enable);

    /**
     * Counterpart of sendCustomVideoData for the sub stream.
     */
    public abstract void sendSubCustomVideoData(HiCloudRTCBase.VideoFrame videoFrame);
    /**
     * @brief Enable custom native audio
     *
     */
    public abstract void enableCustomAudioNative(boolean input, boolean output);

    /**
     * @brief Set audio frame callback
     *
     */
    public abstract void setAudioFrameCallback(HiCloudRTCEventHandler.IHiCloudRTCAudioFrameCallback callback);

    /**
     * @brief Sending audio streaming data.
     *
     */
    public abstract void sendCustomAudioData(HiCloudRTCBase.AudioFrame audioFrame);

    /**
     * @brief Activating video data acquisition
     *
     */
    public abstract void enableCustomVideoCapture(boolean enable);

    /**
     * @brief Send video stream data.
     *
     */
    public abstract void sendCustomVideoData(HiCloudRTCBase.VideoFrame videoFrame);

    /**
     * @brief Set video post-process callback
     *
     */
    public abstract void setVideoPostProcessCallback(HiCloudRTCBase.VideoPixelFormat videoPixelFormat,
            HiCloudRTCEventHandler.IHiCloudRTCVideoPostProcessCallback postProcessCallback);

    /**
     * @brief Enable or disable dynamic subscription
     *
     */
    public abstract void setDynamicSubscribe(boolean dynamic);

    /**
     * @brief Enable custom sub audio capture
     *
     */
    public abstract void enableCustomSubAudioCapture(boolean enable);

    /**
     * @brief Sending audio streaming data.
     *
     */
    public abstract void sendCustomSubAudioData(HiCloudRTCBase.AudioFrame audioFrame);

    /**
     * @brief Enter the room identified by room number and userId, with a user role and display name.
     *
     */
    public abstract void enterRoom(String appId, String token, String roomId, String userId,
            int userRole, String displayName);

    /**
     * Argument order differs from the full overload: appId, roomId, userId, token here against
     * appId, token, roomId, userId there. It passes userRole 0 and an empty displayName.
     */
    public void enterRoom(String appId, String roomId, String userId, String token) {
        // Reorders the arguments into the full overload's order. Swapping them here would send the
        // wrong room or user.
        enterRoom(appId, token, roomId, userId, 0, "");
    }

    /**
     * @brief Abstract method, leave room
     *
     */
    public abstract void exitRoom();

    /**
     * @brief Publish the local video stream.
     *
     */
    public abstract void publishLocalVideo(String videoInfo);

    /**
     * Publishes with a null videoInfo, and the implementation decides what that selects.
     */
    public void publishLocalVideo(){
        publishLocalVideo(null);
    }

    /**
     * @brief Cancel the publishing of the video stream
     *
     */
    public abstract void unPublishLocalVideo();

    /**
     * @brief Switch the user role after entering a room.
     *
     */
    public abstract void switchRole(int roleType);

    /**
     * @brief Mute or unmute the local video stream.
     *
     */
    public abstract void muteLocalVideoStream(boolean muteVideo);

    /**
     * @brief update stream info
     *
     */
    public abstract void updateStreamInfo(String mainStreamInfo, String subStreamInfo);

    /**
     * @brief Allow or stop the local audio.
     *
     */
    public void muteLocalAudio(boolean mute) {
        // The one-argument form always passes isManualOperation true.
        muteLocalAudio(mute, true);
    }

    /**
     * isManualOperation is passed through to the implementation.
     */
    public abstract void muteLocalAudio(boolean mute, boolean isManualOperation);

    /**
     * userId selects which remote user's video is muted or unmuted.
     */
    public abstract void muteRemoteVideo(String userId, boolean mute);

    /**
     * userId selects which remote user's audio is muted or unmuted.
     */
    public abstract void muteRemoteAudio(String userId, boolean mute);

    /**
     * Like muteRemoteAudio, but for that user's sub audio.
     */
    public abstract void muteRemoteSubAudio(String userId, boolean mute);

    /**
     * Applies one mute state to every remote user's audio.
     */
    public abstract void muteAllRemoteAudio(boolean mute);

    /**
     * @brief Start or stop local sub audio
     *
     */
    public abstract void startLocalSubAudio();

    /**
     * Counterpart of startLocalSubAudio.
     */
    public abstract void stopLocalSubAudio();

    /**
     * @brief Setting up watermark Setting up watermark
     *
     */
    public abstract  void setWaterMark(HiCloudRTCBase.VideoStreamType streamType,Bitmap waterMark, float x, float y, float width, float height);

    /**
     * @brief Enable debug graphics
     *
     */
    public abstract void showDebugView(int decodeMode);

    /**
     * @brief Enable local audio detection
     *
     */
    public abstract void enableLocalAudioDetect(boolean enable);

    /**
     * @brief Get a snapshot of all current audio playback devices as AudioDeviceEx instances.
     *
     */
    public abstract List<HiCloudRTCBase.AudioDeviceEx> getAvailableAudioDevices();

    /**
     * @brief Get the list of audio playback devices.
     */
    public abstract HiCloudRTCBase.IDeviceCollection getSpeakerDevicesList();

    /**
     * @brief Get the current audio playback device.
     *        If the audio playback device is not set, the default audio playback device identifier is returned.
     */

    public abstract String getCurrentSpeakerDevice();

    /**
     * @brief Set the audio playback device
     */
    public abstract void setCurrentSpeakerDevice(String deviceGuid);

    /**
     * @brief Get the current speaker volume.
     *
     */
    public abstract int getCurrentSpeakerVolume();

    /**
     * @brief Set the playing audio volume
     *
     */
    public abstract void setCurrentSpeakerVolume(int volume);

    /**
     * @brief Get the list of audio input devices.
     */
    public abstract HiCloudRTCBase.IDeviceCollection getMicDevicesList();

    /**
     * @brief Get the current audio input device, if not set, the default audio input device is returned.
     *
     */
    public abstract String getCurrentMicDeviceID();

    /**
     * @brief Sets the ID of the MIC audio device.
     */
    public abstract void setCurrentMicDeviceID(String deviceGuid);

    /**
     * @brief Get the current MIC volume.
     *
     */
    @Deprecated
    public abstract int getCurrentMicDeviceVolume();

    /**
     * @brief Set the current MIC volume.
     *
     */
    @Deprecated
    public abstract void setCurrentMicDeviceVolume(int volume);

    /**
     * @brief Get the list of video capture devices.
     *
     */
    public abstract HiCloudRTCBase.IDeviceCollection getCameraDevicesList();

    /**
     * @brief Get the ID of the current camera device.
     *
     */
    public abstract String getCurrentCameraDeviceId();

    /**
     * @brief Switch the video capture device.
     *
     */
    public abstract void setCurrentCameraDeviceId(String deviceId, boolean force);

    /**
     * @brief Setting up video quality
     *
     */
    public abstract void setVideoOption(int clarityType);

    /**
     * @brief Special effects
     *
     */
    public abstract void setBeautyEffect(HiCloudRTCBase.VideoEffectType effectType,
            HiCloudRTCBase.VideoEffectStatus status, float level);

    /**
     * @brief Set effect license path
     *
     */
    public abstract void setEffectLicensePath(String path);

    /**
     * @brief Sets whether the local rendered view is flipped
     *
     */
    public abstract void setLocalViewMirror(boolean mirror);

    /**
     * @brief Locally mirrored video streams to other parties
     *
     */
    public abstract void setVideoEncoderMirror(boolean mirror);

    /**
     * @brief Set fill mode for local preview view
     */
    public abstract void setLocalViewFillMode(HiCloudRTCBase.VideoFillMode fillMode);

    /**
     * @brief Set fill mode for local sub stream view
     */
    public abstract void setLocalSubViewFillMode(HiCloudRTCBase.VideoFillMode fillMode);

    /**
     * @brief Set fill mode for remote main stream preview view
     */
    public abstract void setRemoteViewFillMode(String userId, HiCloudRTCBase.VideoFillMode fillMode);

    /**
     * @brief Set fill mode for remote sub stream preview view
     */
    public abstract void setRemoteSubStreamViewFillMode(String userId,
            HiCloudRTCBase.VideoFillMode fillMode);

    /**
     * @brief Setting up HiCloudLogs
     *
     */
    public abstract void setLogLevel(HiCloudRTCBase.LogLevel level);

    /**
     * @brief Specifies the path of HiCloudLog.
     *
     */
    public abstract void setLogDirPath(String path);

    /**
     * @brief Enable or disable HiCloudLog compression
     *
     */
    public abstract void setLogCompressEnabled(boolean enable);

    /**
     * @brief setLogCallback
     *
     */
    public abstract void setLogCallback(HiCloudRTCEventHandler.IHiCloudRTCLogCallback callback);

    /**
     * @brief Enable or disable audio EFB
     *
     */
    public abstract void setEnableAudioEFB(boolean enable);

    /**
     * @brief Setting or Disabling Audio NS Feature
     *
     */
    public abstract void setEnableAudioNS(boolean enable);

    /**
     * @brief Setting or Disabling Audio AEC Function
     *
     */
    public abstract void setEnableAudioAEC(boolean enable);

    /**
     * @brief Configuration SDK Start or Close Audio AGC Function
     *
     */
    public abstract void setEnableAudioAGC(boolean enable);

    /**
     * @brief Enable or disable console output
     *
     */
    public abstract void setConsoleEnabled(boolean enable);

    /**
     * @brief Set video encoder parameters
     *
     */
    @Deprecated
    public abstract void setVideoEncoderParam(HiCloudRTCBase.VideoEncodeParam param);

    /**
     * @brief Set SDK parameters
     *
     */

    public abstract boolean setParameters(HiCloudRTCParameters param);

    /**
     * @brief Returns the information version of the SDK
     *
     */
    public abstract String getSDKVersion();

    /**
     * @brief Enable QoS statistics report.
     *
     */
    public abstract void enableQosReport(@NonNull String deviceId, int deviceType, boolean isPrivatization, boolean enable, boolean isPersistReport);

    /**
     * @brief Update QoS report information.
     *
     */
    public abstract void updateQosReportInfo(String roomId, String userId, String userName);

    /**
     * @brief Start recording
     *
     */
    public abstract void startRecorder(String userId, boolean isMainStream, String recorderPath, int quality);

    /**
     * @brief Stop recording
     *
     */
    public abstract void stopRecorder(String userId, boolean isMainStream);
    /**
     * @brief Start local audio capture
     *
     */
    public abstract void startLocalAudio();

    /**
     * @brief Stop local audio capture
     *
     */
    public abstract void stopLocalAudio();

    /**
     * @brief Start Preview Local Video
     *
     */
    public abstract void startLocalPreview(@NonNull HiCloudVideoView mirrorView);

    /**
     * @brief Stop Preview Local Video
     *
     */
    public abstract void stopLocalPreview();

    /**
     * @brief Start local subview
     *
     */
    public abstract void startLocalSubview(@Nullable HiCloudVideoView mirrorView, String videoInfo);
    /**
     * Starts the local sub view with a null videoInfo. The view itself may also be null.
     */
    public void startLocalSubview(@Nullable HiCloudVideoView mirrorView) {
        // A null videoInfo is handed on unchanged.
        startLocalSubview(mirrorView, null);
    }

    /**
     * @brief Stop local subview
     *
     */
    public abstract void stopLocalSubview();

    /**
     * @brief Start rendering remote subview
     *
     */
    public abstract void startRemoteSubStreamView(String userId, @NonNull HiCloudVideoView mirrorView);

    /**
     * @brief Stop rendering remote subview
     *
     */
    public abstract void stopRemoteSubStreamView(String userId);
    /**
     * @brief Start rendering remote View
     *
     */
    public abstract void startRemoteView(String userId, @NonNull HiCloudVideoView mirrorView,
            int videoLayer);

    /**
     * @brief Stop rendering remote View
     *
     */
    public abstract void stopRemoteView(String userId);

    /**
     * @brief Stop the rendering of all remote views
     *
     */
    public abstract void stopAllRemoteView();

    /**
     * @brief Close and unsubscribe all streams.
     *
     */
    public abstract void closeAndUnSubscribeAllStreams(String userId);

    /**
     * @brief Set the user's watching screen size
     *
     */
    public abstract void updateRemoteViewLayer(String userId, int layer);

    /**
     * frequency is passed through to the implementation together with the callback.
     */
    public abstract void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback,
            int frequency);
    /**
     * Same callback without a frequency, which the implementation then chooses.
     */
    public abstract void setPortraitFaceCallback(HiCloudRTCEventHandler.IHiCloudRTCPortraitFaceCallback callback);
    /**
     * Turns portrait matting on or off.
     */
    public abstract void  setPortraitMattingEnable(boolean enable);
}

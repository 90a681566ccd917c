package com.zalmevik.zalnovia.android.kit.engine;

import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.zalmevik.zalnovia.android.kit.HiCloudStreamInfo;

import java.util.List;
import java.util.Map;

/**
 * Engine event callbacks. Methods with a default body are no-ops, so implementers override only
 * the ones they need; every other method must be implemented.
 */
public interface HiCloudRTCEventHandler {

    /**
     * 错误相关
     */

    /**
     * 当异常发生时回调该函数
     *
     * @param errorCode    错误码
     * @param errorMessage 错误码详细信息
     */
    void onError(HiCloudRTCCode.HiCloudRTCErrorCode errorCode, String errorMessage);

    /**
     * 警告回调，通知用户一些非致命问题
     *
     * @param warningCode    警告码
     * @param errorMessage 警告码详细信息
     */
    void onWarning(HiCloudRTCCode.HiCloudRTCWarningCode warningCode, String errorMessage);

    /**
     * 首帧回调
     */

    /**
     * 第一帧本地视频回调
     * @param width 视频帧宽
     * @param height 视频帧高
     * @param elapsed 耗时, ms
     */
    void onFirstLocalVideoFrame(int width, int height, int elapsed);

    /**
     * 第一帧本地辅路视频回调
     * @param width 视频帧宽
     * @param height 视频帧高
     * @param elapsed 耗时, ms
     */
    void onFirstLocalSubVideoFrame(int width, int height, int elapsed);

    /**
     * 第一帧本地音频回调
     * @param elapsed 耗时, ms
     */
    void onFirstLocalAudioFrame(int elapsed);

    /**
     * 第一帧远端视频回调
     *
     * @param userId UID
     * @param width 视频帧宽
     * @param height 视频帧高
     * @param elapsed 耗时, ms
     */
    void onFirstRemoteVideoFrame(String userId, int width, int height, int elapsed);

    /**
     * 第一帧远端辅流视频回调
     *
     * @param userId UID
     * @param width 视频帧宽
     * @param height 视频帧高
     * @param elapsed 耗时, ms
     */
    void onFirstSubStreamVideoFrame(String userId, int width, int height, int elapsed);

    /**
     * 第一帧远端音频回调
     *
     * @param userId UID
     * @param elapsed 耗时
     */
    void onFirstRemoteAudioFrame(String userId, int elapsed);


    /**
     * 进出房相关
     */
    /**
     * 进房成功回调
     *
     * @param elapsed 进房耗时
     */
    void onEnterRoom(long elapsed);


    /**
     * 退出房间回调
     * @param reason 退出房间原因
     */
    void onExitRoom(int reason);

    /**
     * 用户行为回调
     */
    /**
     * 远端用户进房
     *
     * @param userId UID
     */
    void onUserJoin(String userId);


    /**
     * 远端用户离线回调
     *
     * @param userId UID
     * @param reason 原因
     */
    void onUserOffline(String userId, int reason);


    /**
     * 远端视频可用状态改变回调
     *
     * @param userId   UID
     * @param enabled  是否可用
     * @param layerCount 视频层数
     */
    void onUserVideoAvailable(String userId, boolean enabled, int layerCount);

    /**
     * 远端辅路视频可用状态改变回调
     * @param userId UID
     * @param enabled 是否可用
     */
    void onUserSubStreamVideoAvailable(String userId, boolean enabled);


    /**
     * 本端视频可用状态改变回调
     *
     * @param available 是否可用
     */
    void onLocalVideoAvailable(boolean available);

    /**
     * 本端音频可用状态改变回调
     *
     * @param available 是否可用
     */
    void onLocalAudioAvailable(boolean available);


    /**
     * 远端音频可用状态改变回调
     *
     * @param userId  UID
     * @param enabled 是否可用
     */
    void onUserAudioAvailable(String userId, boolean enabled);


    /**
     * 远端辅流音频可用状态改变回调
     *
     * @param userId UID
     * @param enabled 是否可用
     */
    void onUserSubStreamAudioAvailable(String userId, boolean enabled);

    /**
     * 远端用户流列表回调
     *
     * @param streams 远端流信息
     *
     * @return 各流是否显示视频
     */
    Map<String, Boolean> onRemoteUsers(List<HiCloudStreamInfo> streams);

    /**
     * 远端用户流状态回调
     *
     * @param userId  id
     * @param isMainStream  是否主流
     * @param isTx          是否上行
     * @param quality       网络质量
     */
    void onUserStreamStatus(String userId, boolean isMainStream, boolean isTx, HiCloudRTCBase.NetworkQuality quality);

    /**
     * 用户音量回调
     *
     * @param speakers      各用户音量信息
     * @param totalVolume   总音量
     * @param localUserId   本地用户ID
     */
    void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> speakers, int totalVolume, String localUserId);

    /**
     * 网络相关
     */
    // 网络链路可能断连，尝试重连
    void onTryToReconnect();

    /**
     * Called when the connection is lost; onConnectionRecovery reports that it is back.
     */
    void onConnectionLost();

    void onConnectionRecovery();


    /**
     * 本地用户正在说话回调
     */
    void onLocalUserSpeaking();

    /**
     * 音视频流实时状态回调
     * @param statistics 音视频流实时状态
     */
    void onRTCStatistics(HiCloudRTCStats statistics);

    /**
     * Reports the new network type as a HiCloudRTCBase.NetworkType value.
     */
    void onNetworkTypeChanged(HiCloudRTCBase.NetworkType type);

    /**
     * 检测到啸叫
     *
     */
    void onAudioHowling();

    /**
     * 角色改变回调
     *
     * @param oldRole 旧角色
     * @param newRole 新角色
     */
    void onRoleChanged(int oldRole, int newRole);

    /**
     * 自定义流信息通知
     *
     * @param userId        UID
     * @param isMainStream  是否主流
     * @param info          自定义流信息
     */
    default void onUserDefinedStreamInfo(String userId, boolean isMainStream, String info) {

    }

    /**
     * 麦克风测试音量回调
     *
     * @param volume 麦克风音量
     */
    void onTestMicVolume(int volume);

    /**
     * 扬声器测试音量回调
     *
     * @param volume 扬声器音量
     */
    void onTestSpeakerVolume(int volume);

    /**
     * 设备相关
     */

    /**
     * 设备状态变化回调
     *
     * @param deviceId 设备id
     * @param deviceType 设备类型
     * @param deviceState 状态类型
     */
    void onDeviceChange(String deviceId, HiCloudRTCBase.DeviceType deviceType, HiCloudRTCBase.DeviceState deviceState);


    /**
     * 音频设备切换回调
     *
     * @param defaultAudioDeviceEx  切换到的音频设备
     */
    void onAudioDeviceChanged(HiCloudRTCBase.AudioDeviceEx defaultAudioDeviceEx);

    /**
     * The current device may be null, so implementations must check it before use.
     */
    void onAudioDeviceDisconnected(HiCloudRTCBase.AudioDevice audioDevice, @Nullable HiCloudRTCBase.AudioDevice currentAudioDevice);

    /**
     * 流生命周期
     */

    void onCameraReady();

    /**
     * Called when the microphone is ready; onCameraReady is the camera counterpart.
     */
    void onMicReady();

    /**
     * The flag tells whether the effect resources are usable.
     */
    void onEffectResourceReady(boolean ready);

    /**
     * The answer decides whether this user's streams are subscribed to, so it must be returned for
     * every user id asked about.
     */
    boolean canSubscribe(String userId);

    /**
     * No-op by default; override to be told that a local frame is available.
     */
    default void onLocalFrameAvailable() {

    }

    /**
     * No-op by default; passes a key together with a long handle value.
     */
    default void  onNativeHandler(String key, long handle){

    }

    /**
     * isUnicast is true for a message sent to this user alone.
     */
    void onUserMessage(String userId, String message, boolean isUnicast);

    /**
     * Recording start is reported through ERR_STREAM_RECORDING_START_FAILED when it fails and
     * through this callback when it succeeds.
     */
    void onRecorderStarted(String userId, boolean isMainStream);

    /**
     * Recording stop is reported through ERR_STREAM_RECORDING_STOP_FAILED when it fails and
     * through this callback when it succeeds.
     */
    void onRecorderStopped(String userId, boolean isMainStream);

    /**
     * Optional hook that receives each video frame for post-processing.
     */
    interface IHiCloudRTCVideoPostProcessCallback {
        void onVideoPostProcess(HiCloudRTCBase.VideoFrame videoFrame);

    }

    /**
     * Receives rendered frames together with the room id and the stream type.
     */
    interface IHiCloudRTCVideoRenderCallback {
        void onRenderVideoFrame(String roomId, HiCloudRTCBase.VideoStreamType formatType, HiCloudRTCBase.VideoFrame videoFrame);
    }

    /**
     * Audio frame hooks for captured audio, sub-stream captured audio and remote playback; the
     * last one also carries the remote id.
     */
    interface IHiCloudRTCAudioFrameCallback {
        void onCapturedAudioFrame(HiCloudRTCBase.AudioFrame audioFrame);

        void onSubCapturedAudioFrame(HiCloudRTCBase.AudioFrame audioFrame);

        void onPlayRemoteAudioFrame(HiCloudRTCBase.AudioFrame audioFrame, String id);
    }

    /**
     * Receives SDK log lines with a level and the module that wrote them.
     */
    interface IHiCloudRTCLogCallback {
        void onLog(String message, HiCloudRTCBase.LogLevel logLevel, String module);
    }


    /**
     * Receives the face count and a single rectangle.
     */
    interface IHiCloudRTCPortraitFaceCallback {
        void onPortraitFace(int faceCount, RectF faceRects);
    }
}

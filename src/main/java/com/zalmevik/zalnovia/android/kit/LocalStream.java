/*
 * Manages the local side of a call: it captures camera or screen video and microphone audio, feeds
 * them into WebRTC sources and tracks, and attaches those tracks to RTP senders on a peer
 * connection. Public methods only post work to streamThread, and the private *Internal helpers run
 * inside those posted tasks and read and write the shared fields. setVideoParameters must run
 * before video starts, before encode parameters are applied and before createOffer, because those
 * steps read captureParameter or encodingParameters. The videoStarted and audioStarted flags
 * decide whether stopping one medium may also release the peer connection that both share.
 */
package com.zalmevik.zalnovia.android.kit;

import android.content.Context;
import android.os.Looper;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudVideoView;

import java.util.List;
import java.util.UUID;

import org.webrtc.AudioSource;
import org.webrtc.CapturerObserver;
import org.webrtc.EglBase;
import org.webrtc.RtpParameters;
import org.webrtc.RtpSender;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;

/**
 * HiCloud Local Stream.
 *
 * <p>本地音视频流，用于采集本端的音频和视频并通过PeerConnection发送，{@link HiCloudVideoView}用于本地预览；
 * <p>使用{@link VideoEncodingParameter}设置本地发布的不同编码分层的参数（码率、fps、分辨率缩放）。
 */
public class LocalStream extends BaseStream {
    /** 音频Track Id*/
    public static final String AUDIO_TRACK_ID = "a0";

    /** 视频Track Id*/
    public static final String VIDEO_TRACK_ID = "v0";

    private final String TAG = "LocalStream";

    /**
     * True from the first processMediaStream until stopLocalPreview actually releases capture.
     * Frames arriving while it is false are dropped.
     */
    private boolean videoStarted = false;

    /**
     * Set by startLocalAudio and cleared by stopLocalAudio. While it is true, stopping video keeps
     * the peer connection open.
     */
    private boolean audioStarted = false;

    /** 视频发送器 */
    private RtpSender mVideoSender;

    /** 音频发送器*/
    private RtpSender mAudioSender;

    /**
     * Non-main streams release their capture on every stopLocalPreview. The flag is also passed
     * when the audio source is created.
     */
    private final boolean isMainStream;

    private final Context context;

    /**
     * The capturer currently wired to mVideoSource. It is compared by identity to detect a
     * capturer switch, and it is null before start and after stopCapture.
     */
    private HiCloudCapture mVideoCapturer;

    /**
     * Created once and reused when the capturer changes. It is disposed only by
     * releaseLocalVideoInternal.
     */
    private VideoSource mVideoSource;

    /**
     * Created lazily by createAudioSourceInternal and disposed by releaseLocalAudioInternal.
     */
    private AudioSource mAudioSource;

    /** 视频采集参数 */
    private VideoSpatialParameter captureParameter;

    /**不同编码分层的编码参数*/
    private List<VideoEncodingParameter> encodingParameters;

    /**
     * This one instance is handed to the video source when the source is created, so processors
     * added or removed later change what that source uses.
     */
    private HiCloudVideoProcessor videoProcessor = new HiCloudVideoProcessor();

    /**
     * A null streamId is replaced by a random UUID. Track ids are the stream id with "v0" or "a0"
     * appended.
     */
    LocalStream(Context context, HiCloudThreadHelper streamThread, PeerConnectionFactoryInterface peerConnectionFactoryInterface, boolean isMainStream, String streamId) {
        super(streamThread, peerConnectionFactoryInterface, streamId == null ? UUID.randomUUID().toString() : streamId);
        this.context = context;
        this.isMainStream = isMainStream;
    }

    private Context getContext() {
        return context;
    }

    @Override
    protected boolean isMainStream(){
        return isMainStream;
    }

    /**
     * 添加视频处理器，对采集的视频数据进行二次加工
     *
     * @param processor 视频信号处理器
     */
    public void setWorkingProcessor(PipedVideoProcessor processor) {
        // The processor is added inside a posted task, not on the caller's thread.
        streamThread.postRunnable(Looper.myLooper(), () -> {
            videoProcessor.addWorkingProcessor(processor);
        });
    }

    /** 删除 视频信号处理器 */
    public void removeWorkingProcessor(PipedVideoProcessor processor) {
        streamThread.postRunnable(Looper.myLooper(), () -> {
            videoProcessor.removeWorkingProcessor(processor);
        });
    }

    /**
     * Scales one simulcast layer down by factor. For example, 2.0 turns 1280x720 into 640x360. A
     * factor below 1.0 or a negative index is rejected before anything is posted.
     */
    public void setVideoEncodingScale(int layerIndex, double factor) {
        HiCloudLog.d(TAG, "setVideoEncodingScale layerIndex: " + layerIndex + ",factor:" + factor);
        if (factor < 1.0 || layerIndex < 0) return;
        streamThread.postRunnable(Looper.myLooper(), () -> {
            // Nothing happens until a video sender exists. Empty encodings mean the sender has not
            // been negotiated yet.
            if (mVideoSender != null) {
                RtpParameters rtpParameters = mVideoSender.getParameters();
                if (rtpParameters.encodings.size() == 0) {
                    HiCloudLog.w(TAG, "RtpParameters are not ready.");
                    return;
                }
                if (layerIndex < rtpParameters.encodings.size()) {
                    rtpParameters.encodings.get(layerIndex).scaleResolutionDownBy = factor;
                    if (!mVideoSender.setParameters(rtpParameters)) {
                        HiCloudLog.e(TAG, "setVideoEncodingScale setParameters failed.");
                    }
                } else {
                    HiCloudLog.w(TAG, "wrong layerIndex:" + layerIndex + " ,total size:" + rtpParameters.encodings.size());
                }
            }
        });
    }

    /**
     * Applies encodingParameters to the video sender's layers. It requires setVideoParameters to
     * have run first.
     */
    public void setVideoEncodeParameters() {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                setVideoEncodeParametersInternal();
            }
        });
    }

    /**
     * Fixed audio limits given in kbps: at most 40, at least 30.
     */
    public void setAudioEncodeParameters() {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                setAudioEncodeParametersInternal(40, 30);
            }
        });
    }

    /**
     * Values are in kbps and are multiplied by 1000, so 40 becomes 40000 bps. A null argument sets
     * that limit to null on every encoding.
     */
    private void setAudioEncodeParametersInternal(Integer maxBitrate, Integer minBitrate){
        if(mAudioSender != null){
            RtpParameters parameters = mAudioSender.getParameters();
            if (parameters.encodings.size() == 0) {
                HiCloudLog.w(TAG, "RtpParameters are not ready.");
                return;
            }
            for (RtpParameters.Encoding encoding : parameters.encodings) {
                HiCloudLog.d(TAG, "max audio bitrate:" + encoding.maxBitrateBps + ",min audio bitrate:" + encoding.minBitrateBps);
                encoding.maxBitrateBps = maxBitrate == null ? null : maxBitrate * 1000;
                encoding.minBitrateBps = minBitrate == null ? null : minBitrate * 1000;
            }
            if(!mAudioSender.setParameters(parameters)){
                HiCloudLog.e(TAG, "mAudioSender setParameters failed.");
            }
            HiCloudLog.d(TAG, "Configured max audio bitrate to: " + maxBitrate + ",minBitrateKbps:" + minBitrate);
        }else{
            HiCloudLog.d(TAG, "No mAudioSender");
        }
    }

    /**
     * Copies each VideoEncodingParameter onto the sender encoding at the same index. It gives up
     * if the sender has no encodings yet or the layer counts differ.
     */
    private void setVideoEncodeParametersInternal() {
        if (mVideoSender != null) {
            RtpParameters parameters = mVideoSender.getParameters();
            if (parameters.encodings.size() == 0) {
                HiCloudLog.w(TAG, "RtpParameters are not ready.");
                return;
            }
            if (parameters.encodings.size() != encodingParameters.size()) {
                HiCloudLog.w(TAG, "wrong encoding parameter size: set to " + encodingParameters.size() + " ,system require:" + parameters.encodings.size());
                return;
            }
            HiCloudLog.d(TAG, "layer size: " + parameters.encodings.size());
            int captureWidth = captureParameter.width;
            for (int i = 0; i < parameters.encodings.size(); i++) {
                RtpParameters.Encoding encoding = parameters.encodings.get(i);
                VideoEncodingParameter encodingParameter = encodingParameters.get(i);
                // Bitrates are assigned unconverted, so VideoEncodingParameter must already hold
                // bits per second.
                encoding.maxBitrateBps = encodingParameter.maxBitrate;
                encoding.minBitrateBps = encodingParameter.minBitrate;
                encoding.maxFramerate = encodingParameter.videoParameter.fps;
                // The scale is capture width divided by layer width. A 1280 capture with layers
                // 1280, 640 and 320 gives scale unchanged, 2.0 and 4.0. A layer width of zero or
                // one wider than the capture only logs, and that layer keeps its existing scale.
                if (captureWidth > encodingParameter.videoParameter.width && encodingParameter.videoParameter.width != 0) {
                    encoding.scaleResolutionDownBy = (double) captureWidth / (double) encodingParameter.videoParameter.width;
                } else if (captureWidth < encodingParameter.videoParameter.width || encodingParameter.videoParameter.width == 0) {
                    HiCloudLog.w(TAG, "wrong encoding parameters, capture width:" + captureWidth + ",encoding width:" + encodingParameter.videoParameter.width);
                }
            }
            if (!mVideoSender.setParameters(parameters)) {
                HiCloudLog.e(TAG, "RtpSender.setParameters failed.");
            }
        } else {
            HiCloudLog.d(TAG, "No RtpSender");
        }
    }

    /**
     * Wires a capturer into the shared video source and track. With isPreview it also starts
     * capture and sends the track. A null capturer does nothing, and passing the current capturer
     * again skips re-initialisation.
     */
    private void createVideoSourceInternal(HiCloudCapture capturer, EglBase eglBase,
                                           boolean isPreview) {
        HiCloudLog.d(TAG, "createVideoSourceInternal:capturer:" + capturer + ",start:" + isPreview);
        if (capturer == null) {
            return;
        }
        boolean changeCaptureSource = mVideoCapturer != capturer;
        if (changeCaptureSource) {
            if (mVideoSource == null) {
                // The source is created only once, using the first capturer's screen-cast flag.
                mVideoSource = peerConnectionFactoryInterface.createVideoSource(capturer.isScreenCast());
                mVideoSource.setVideoProcessor(videoProcessor);
            }
            // Plain screen capture gets a wrapping observer that follows display rotation. File,
            // customized and camera capturers feed the source observer directly.
            if (capturer.isScreenCast() && !capturer.isFileCapture() && !capturer.isCustomizedCapture()) {
                CapturerObserver screenCastObserver = new CapturerObserver() {
                    // Starting size is copied from captureParameter when the observer is built, so
                    // captureParameter must already be set. These values are swapped on each
                    // format change.
                    private int settingWidth = captureParameter.width;
                    private int settingHeight = captureParameter.height;

                    @Override
                    public void onCapturerStarted(boolean success) {
                        // Forwarded on the stream thread only while a source still exists, because
                        // close or stop may already have disposed it.
                        streamThread.postRunnable(Looper.myLooper(), () -> {
                            if (mVideoSource != null) {
                                mVideoSource.getCapturerObserver().onCapturerStarted(success);
                            }
                        });
                    }

                    @Override
                    public void onCapturerStopped() {
                        streamThread.postRunnable(Looper.myLooper(), () -> {
                            if (mVideoSource != null) {
                                mVideoSource.getCapturerObserver().onCapturerStopped();
                            }
                        });
                    }

                    @Override
                    public void onFrameCaptured(VideoFrame frame) {
                        // The copy shares the capturer's buffer. retain keeps the buffer alive
                        // until the posted task runs, and the release at the end balances it
                        // whether the frame is forwarded or dropped.
                        VideoFrame videoFrame =
                                new VideoFrame(frame.getBuffer(), frame.getRotation(), frame.getTimestampNs());
                        videoFrame.retain();
                        streamThread.postRunnable(Looper.myLooper(), () -> {
                            if (!videoStarted || mStreamClose || mVideoSource == null || mVideoCapturer == null) {
                                HiCloudLog.d(TAG, "drop video frame for stream closed");
                            } else {
                                // forward frames matching the capture format for the current display rotation,
                                // otherwise swap the capture format width and height
                                int rotation = Utils.getDisplayRotation(context);
                                int frameWidth = videoFrame.getRotatedWidth();
                                int frameHeight = videoFrame.getRotatedHeight();

                                // A frame is forwarded in two cases. In rotation 0 or 2, the
                                // setting width must equal the capture width and the frame height
                                // must equal the capture height. In rotation 1 or 3, the frame
                                // must be capture height by capture width. Anything else swaps the
                                // setting and requests a new format, and that frame is dropped.
                                // Example with a 1280x720 capture: at rotation 1 a 720x1280 frame
                                // passes, while a 1280x720 frame triggers changeCaptureFormat(720,
                                // 1280, fps).
                                if ((rotation != 0 && rotation != 2) || settingWidth != captureParameter.width || frameHeight != captureParameter.height) {
                                    if ((rotation != 1 && rotation != 3) || frameWidth != captureParameter.height || frameHeight != captureParameter.width) {
                                        int temp = settingWidth;
                                        settingWidth = settingHeight;
                                        settingHeight = temp;

                                        try {
                                            mVideoCapturer.changeCaptureFormat(settingWidth, settingHeight, captureParameter.fps);
                                            HiCloudLog.d(TAG, "change setting to:" + settingWidth + "x" + settingHeight + " for screen rotation:" + rotation);
                                        } catch (Exception e) {
                                            HiCloudLog.d(TAG, "changeCaptureFormat exception:" + e);
                                        }
                                    } else {
                                        mVideoSource.getCapturerObserver().onFrameCaptured(videoFrame);
                                    }
                                } else {
                                    mVideoSource.getCapturerObserver().onFrameCaptured(videoFrame);
                                }
                            }
                            videoFrame.release();
                        });
                    }
                };
                capturer.initCapture(getContext(), eglBase, screenCastObserver);
            } else {
                capturer.initCapture(getContext(), eglBase, mVideoSource.getCapturerObserver());
            }
            // The capturer is recorded only after initCapture succeeds without throwing.
            mVideoCapturer = capturer;
            // The track is created once per stream. When the capturer changes, only the renderer
            // is rebound to the existing track.
            if (mVideoTrack == null) {
                mVideoTrack = peerConnectionFactoryInterface.createVideoTrack(getStreamId() + VIDEO_TRACK_ID, mVideoSource);
                setVideoTrackInternal(mVideoTrack);
                HiCloudLog.d(TAG, "localVideoTrack:" + StringUtil.simplify(mVideoTrack));
            } else {
                bindVideoRenderToTrackInternal();
            }
        }
        if (isPreview) {
            // Starting again with the same capturer is ignored. A new capturer is always started
            // and bound.
            if (videoStarted && !changeCaptureSource) {
                HiCloudLog.w(TAG, "duplicated start local video");
            } else {
                capturer.startCapture(captureParameter.width, captureParameter.height, captureParameter.fps);
                bindVideoTrackToSender();
            }
        }
    }

    /**
     * Creates the audio source and track lazily. It sends the track only when isLiveStreaming is
     * true, so the preview path prepares audio without sending it.
     */
    private void createAudioSourceInternal(boolean isLiveStreaming) {
        HiCloudLog.d(TAG, "createAudioSourceInternal start:" + isLiveStreaming + " " +
                StringUtil.simplify(mAudioSource) + " " +
                StringUtil.simplify(mAudioTrack) + " " +
                StringUtil.simplify(mPc));
        if (mAudioSource == null) {
            mAudioSource = peerConnectionFactoryInterface.createAudioSource(isMainStream());
        }
        if (mAudioTrack == null) {
            setAudioTrackInternal(peerConnectionFactoryInterface.createAudioTrack(getStreamId() + AUDIO_TRACK_ID, mAudioSource));
        }
        if (isLiveStreaming) {
            bindAudioTrackToSender();
        }
    }

    @Override
    public void createPeerConnection() {
        // Rebuilds the peer connection. The old senders belonged to the released connection, so
        // they are cleared before being recreated.
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                releasePeerConnectionInternal();
                createPeerConnectionInternal();
                mVideoSender = null;
                mAudioSender = null;
                // Media that is already running is rebound to fresh senders. Media that is not
                // running still gets an empty sender, so the offer includes that media type.
                if (videoStarted) {
                    bindVideoTrackToSender();
                } else {
                    createVideoSenderIfNeeded();
                }
                if (audioStarted) {
                    bindAudioTrackToSender();
                } else {
                    createAudioSenderIfNeeded();
                }
            }
        });
    }

    private void createVideoSenderIfNeeded() {
        HiCloudLog.d(TAG, "createVideoSenderIfNeeded mVideoSender:" + StringUtil.simplify(mVideoSender) + ",mPc:" + StringUtil.simplify(mPc));
        // Does nothing without a peer connection.
        if (mVideoSender == null && mPc != null) {
            mVideoSender = mPc.createSender("video", getStreamId());
        }
    }

    private void createAudioSenderIfNeeded() {
        HiCloudLog.d(TAG, "createAudioSenderIfNeeded mAudioSender:" + StringUtil.simplify(mAudioSender) + ",mPc:" + StringUtil.simplify(mPc));
        // Unlike the video variant, this creates the peer connection when none exists.
        if(mPc == null){
            createPeerConnectionInternal();
        }
        if (mAudioSender == null && mPc != null) {
            mAudioSender = mPc.createSender("audio", getStreamId());
            HiCloudLog.d(TAG, "createAudioSender successful");
        }
    }

    private void bindVideoTrackToSender() {
        HiCloudLog.d(TAG, "bindVideoTrackToSender mVideoTrack:" + StringUtil.simplify(mVideoTrack) + ",mVideoSender:" + StringUtil.simplify(mVideoSender));
        createVideoSenderIfNeeded();
        if (mVideoTrack != null && mVideoSender != null) {
            // false means the sender does not take ownership, so the track stays owned and
            // released by this stream.
            mVideoSender.setTrack(mVideoTrack, false);
        }
    }

    private void bindAudioTrackToSender() {
        HiCloudLog.d(TAG, "bindAudioTrackToSender mAudioTrack:" + StringUtil.simplify(mAudioTrack) + ",mAudioSender:" + StringUtil.simplify(mAudioSender));
        createAudioSenderIfNeeded();
        if (mAudioTrack != null && mAudioSender != null) {
            mAudioSender.setTrack(mAudioTrack, false);
        }
    }

    /**
     * Ignored when no video sender exists yet.
     */
    public void setMaxEncodedLayer(int maxLayer) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mVideoSender != null) {
                    HiCloudLog.d(TAG, "setMaxEncodedLayer " + maxLayer);
                    mVideoSender.setMaxEncoderLayer(maxLayer);
                }
            }
        });
    }

    /**
     * Muting detaches the track from the sender while capture keeps running. Unmuting reattaches
     * the same track. The call does nothing unless both track and sender exist.
     */
    public void muteLocalVideo(final boolean mute) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mVideoTrack != null && mVideoSender != null) {
                    if (mute) {
                        HiCloudLog.d(TAG, "muteLocalVideo true");
                        mVideoSender.setTrack(null, false);
                    } else {
                        HiCloudLog.d(TAG, "muteLocalVideo false");
                        mVideoSender.setTrack(mVideoTrack, false);
                    }
                }
            }
        });
    }

    /**
     * Works like muteLocalVideo, but for the audio sender and track.
     */
    public void muteLocalAudio(final boolean mute) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mAudioTrack != null && mAudioSender != null) {
                    if (mute) {
                        mAudioSender.setTrack(null, false);
                    } else {
                        mAudioSender.setTrack(mAudioTrack, false);
                    }
                }
            }
        });
    }

    /**
     * 设置视频参数，包括采集参数和编码参数。
     *
     * @param capParameter 采集参数
     * @param encParameter 编码参数
     */
    public void setVideoParameters(VideoSpatialParameter capParameter, List<VideoEncodingParameter> encParameter) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                // Only stored here. These values are read later by capture start, encoding setup
                // and createOffer.
                captureParameter = capParameter;
                encodingParameters = encParameter;
            }
        });
    }

    /**
     * 开始录制视频
     *
     * @param capture 采集器
     * @param view    播放视频渲染器
     * @param base    eglBase
     */
    public void startLocalPreview(HiCloudCapture capture, HiCloudVideoView view, EglBase base) {
        HiCloudLog.d(TAG, "startLocalPreview: " + getStreamId());
        // The view is bound before capture starts, so the preview is attached when the first
        // frames arrive.
        streamThread.postRunnable(Looper.myLooper(), () -> {
            if (view != null) {
                bindView(view, base);
            }
            processMediaStream(capture, base);
        });
    }

    /**
     * The first call creates and starts video, and it also creates the audio track without sending
     * it if audio is not running. Later calls only restart a non-screen-cast capturer with the
     * current captureParameter.
     */
    private void processMediaStream(HiCloudCapture capture, EglBase base) {
        HiCloudLog.d(TAG, "processMediaStream: videoStarted:" + videoStarted);
        if (!videoStarted) {
            createVideoSourceInternal(capture, base, true);
            if (!audioStarted) {
                createAudioSourceInternal(false);
            }
            if (!videoStarted) {
                videoStarted = true;
                HiCloudLog.d(TAG, "processMediaStream: done");
            } else {
                HiCloudLog.d(TAG, "processMediaStream: switch to a new video capture");
            }
        } else {
            if (!capture.isScreenCast()) {
                // startCapture is called on the passed capturer, which is not installed as
                // mVideoCapturer and not rebound to the source here.
                capture.startCapture(captureParameter.width, captureParameter.height, captureParameter.fps);
            }
        }
    }

    /**
     * 停止录制视频
     *
     * @param releaseCapture 是否释放视频采集（非主流总是释放）
     */
    public void stopLocalPreview(boolean releaseCapture) {
        HiCloudLog.d(TAG, "stopLocalPreview:" + releaseCapture);
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                HiCloudLog.d(TAG, "stopLocalPreview, videoStarted:" + videoStarted  + ",streamId:" + getStreamId() + ",isMain:" + isMainStream());
                // The renderer is always released. Capture, source and track are released only for
                // non-main streams or when releaseCapture is set.
                releaseRenderInternal();
                if (!isMainStream() || releaseCapture) {
                    //local audio and local video use the same PeerConnection, if only one case stop, should not close PeerConnection
                    if (mVideoSender != null) {
                        mVideoSender.setTrack(null, false);
                    }
                    releaseLocalVideoInternal();
                    releaseVideoTrackInternal();
                    // The shared peer connection is closed only when audio is also stopped.
                    if (!audioStarted) {
                        releasePeerConnectionInternal();
                    }
                    // A main stream stopped with releaseCapture false keeps videoStarted true and
                    // keeps capturing.
                    videoStarted = false;
                }
                HiCloudLog.d(TAG, "stopLocalPreview done");
            }
        });
    }

    /**
     * 录制本地音频
     *
     * @param capturer capture
     * @param eglBase  egl
     */
    public void startLocalAudio(HiCloudCapture capturer, EglBase eglBase) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                HiCloudLog.d(TAG, "startLocalAudio:" + audioStarted);
                // A repeated start only re-enables audio.
                if (audioStarted) {
                    setAudioEnableInternal(true);
                } else {
                    // When video has not started, the capturer is wired to the source and track
                    // without starting capture, since isPreview is false. A null capturer skips
                    // this step.
                    if (!videoStarted) {
                        createVideoSourceInternal(capturer, eglBase, false);
                    }
                    createAudioSourceInternal(true);
                    audioStarted = true;
                    HiCloudLog.d(TAG, "startLocalAudio done:" +
                            StringUtil.simplify(mAudioSource) + " " +
                            StringUtil.simplify(mAudioTrack) + " " +
                            StringUtil.simplify(mPc));
                }
            }
        });

    }

    /** 结束录制本地音频 */
    public void stopLocalAudio() {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                // Detached before the source and track are disposed, so the sender no longer
                // references them.
                if (mAudioSender != null) {
                    mAudioSender.setTrack(null, false);
                }
                releaseLocalAudioInternal();
                releaseAudioTrackInternal();
                // The peer connection survives while video is still running.
                if (!videoStarted) {
                    releasePeerConnectionInternal();
                }
                audioStarted = false;
                HiCloudLog.d(TAG, "stopLocalAudio:" +
                        StringUtil.simplify(mAudioSource) + " " +
                        StringUtil.simplify(mAudioTrack) + " " +
                        StringUtil.simplify(mPc));
            }
        });
    }

    private void stopCapture() {
        if (mVideoCapturer != null) {
            // releaseCapture is called on the capturer before the reference is dropped, so a later
            // start installs a fresh capturer.
            mVideoCapturer.releaseCapture();
            mVideoCapturer = null;
        }
    }

    private void releaseLocalVideoInternal() {
        // The capturer is released before the source it feeds is disposed.
        stopCapture();
        if (mVideoSource != null) {
            mVideoSource.dispose();
            mVideoSource = null;
        }
    }

    private void releaseLocalAudioInternal() {
        HiCloudLog.d(TAG, "releaseLocalAudioInternal");
        if (mAudioSource != null) {
            mAudioSource.dispose();
            mAudioSource = null;
        }
    }

    @Override
    protected boolean isLocalStream() {
        return true;
    }

    @Override
    public void createOffer() {
        // The layer count comes from encodingParameters, so setVideoParameters must have run
        // before an offer is made.
        createOffer(false, false, encodingParameters.size());
    }

    @Override
    public void close() {
        HiCloudLog.d(TAG, "Close local stream");
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                // The flag is set first so that frame tasks already queued drop their frames
                // instead of using sources that are being released.
                mStreamClose = true;
                releaseLocalVideoInternal();
                releaseRenderInternal();
                releaseVideoTrackInternal();
                releaseLocalAudioInternal();
                releaseAudioTrackInternal();
                releasePeerConnectionInternal();
            }
        });
    }

    @Override
    protected void releasePeerConnectionInternal() {
        // Senders belong to the connection, so they are cleared together with it.
        super.releasePeerConnectionInternal();
        mVideoSender = null;
        mAudioSender = null;
    }

    @Override
    protected void releaseVideoTrackInternal() {
        HiCloudLog.d(TAG, "releaseVideoTrackInternal:" + StringUtil.simplify(mVideoSender) + ",mVideoTrack:" + StringUtil.simplify(mVideoTrack));
        // Detaches only when the sender still holds this exact track. After a mute the sender's
        // track is null, so nothing is reset.
        if(mVideoSender != null && mVideoTrack != null && mVideoSender.track() == mVideoTrack){
            mVideoSender.setTrack(null, false);
        }
        super.releaseVideoTrackInternal();
    }

    @Override
    protected void releaseAudioTrackInternal() {
        HiCloudLog.d(TAG, "releaseAudioTrackInternal:" + StringUtil.simplify(mAudioSender) + ",mAudioTrack:" + StringUtil.simplify(mAudioTrack));
        // Uses the same identity check as releaseVideoTrackInternal, applied to the audio sender
        // and track.
        if(mAudioSender != null && mAudioTrack != null && mAudioSender.track() == mAudioTrack){
            mAudioSender.setTrack(null, false);
        }
        super.releaseAudioTrackInternal();
    }

}

/*
 * Wraps one WebRTC PeerConnection together with its audio track, video track and render view, and
 * reports progress through a BaseStreamEvents listener keyed by the stream id. Most public calls
 * post their work to streamThread, and the observer callbacks post back to it, so the pc, tracks,
 * render and state fields are updated from posted tasks. The usual flow is createPeerConnection,
 * then createOffer; SDPObserver rewrites and reports the local SDP, and setRemoteDescription
 * applies the peer's answer. After each successful set, queued candidates are flushed when
 * signaling is STABLE, and a 10-second ICE check is armed. The mStreamClose flag makes posted
 * tasks and callbacks stop once close() has been called, and subclasses decide whether the stream
 * is local and whether it is the main one.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudVideoView;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsCollectorCallback;
import org.webrtc.RTCStatsReport;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoTrack;

public abstract class BaseStream {
    /**
     * Built from the runtime class, so a subclass logs under its own simple name rather than
     * BaseStream.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Listener for all stream events. Some calls below check it for null and others call it
     * directly.
     */
    protected BaseStreamEvents events;

    /**
     * Replaced by every createOffer with an observer bound to the pc of that moment.
     * setRemoteDescription reuses whichever observer the last offer created.
     */
    private SDPObserver sdpObserver;
    /**
     * Starts CLOSED, is read from each new pc in createPeerConnectionInternal and is updated by
     * onSignalingChange. onSetSuccess flushes queued candidates only while this is STABLE.
     */
    private PeerConnection.SignalingState signalingState
            = PeerConnection.SignalingState.CLOSED;

    @NonNull
    protected final HiCloudThreadHelper streamThread;
    @NonNull
    protected final PeerConnectionFactoryInterface peerConnectionFactoryInterface;

    /**
     * 首选音视频编码
     **/
    private String preferredAudioCodec;
    /**
     * When both preferred codecs are null, sdpCodec returns the SDP unchanged. Otherwise both
     * local and remote SDP are rewritten with them.
     */
    private String preferredVideoCodec;
    /**
     * 待发送的IceCandidate
     **/
    private final List<IceCandidate> queuedIceCandidate = new ArrayList<>();

    /**
     * Null until createPeerConnectionInternal runs and again after releasePeerConnectionInternal,
     * so posted tasks check it before use.
     */
    protected PeerConnection mPc;
    /**
     * Uptime when the pc was last created. The first-packet costs reported from onAddTrack are
     * measured from this value.
     */
    private long mConnectionStartTime;

    /**
     * Current video sink. bindView replaces it, and releaseRenderInternal detaches and clears it.
     */
    protected HiCloudVideoViewInner mRender;
    protected VideoTrack mVideoTrack;
    /**
     * Kept only when onAddTrack delivers a video track. It is dropped for remote streams when the
     * pc is released.
     */
    RtpReceiver mVideoReceiver = null;
    protected AudioTrack mAudioTrack;

    /**
     * When true, getStatistics withholds the render's stuck info. It is reset to false whenever
     * the render is released.
     */
    private boolean weak = false;

    /**
     * Guards against starting a recording twice. It becomes true only when the pc's startRecorder
     * returned 0.
     */
    private boolean recording = false;

    /**
     * Id passed as the key of every events callback. It can be changed later by setPcStreamId.
     */
    private String pcStreamId = "";

    //记录pc状态
    private PeerConnection.PeerConnectionState pcState
            = PeerConnection.PeerConnectionState.NEW;

    /**
     * Set at once on the caller's thread by close(), ahead of the posted release, so tasks and
     * callbacks that run afterwards and check it return early.
     */
    protected boolean mStreamClose = false;

    private boolean renego = false;

    /**
     * Posted 10 seconds after a successful set description. If the pc's ICE state is not yet
     * CONNECTED by then, it marks the stream FAILED and reports a timeout. It is cancelled when
     * ICE connects and when the pc is released.
     */
    private final Runnable iceCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (mPc != null) {
                HiCloudLog.d(TAG, "stream:" + pcStreamId + " ice timeout:"
                        + mPc.iceConnectionState());
                // Any state other than CONNECTED counts as a timeout here, for example CHECKING or
                // DISCONNECTED.
                if (mPc.iceConnectionState() != PeerConnection.IceConnectionState.CONNECTED) {
                    // A FAILED pcState makes getStatistics and getSimpleAudioStats skip their
                    // queries until onConnectionChange reports a new state.
                    pcState = PeerConnection.PeerConnectionState.FAILED;
                    if (events != null) {
                        events.onIceTimeout(pcStreamId);
                    }
                }
            } else {
                HiCloudLog.w(TAG, "check ice status, but no pc");
            }
        }
    };

    /**
     * Stamped with wall-clock time each time bindView installs a different render.
     */
    private long beginTime = 0;

    /**
     * Stores only the thread, the factory and the id. No pc exists until createPeerConnection is
     * called.
     */
    BaseStream(HiCloudThreadHelper streamThread,
               PeerConnectionFactoryInterface peerConnectionFactoryInterface,
               String pcStreamId) {
        this.streamThread = streamThread;
        this.peerConnectionFactoryInterface = peerConnectionFactoryInterface;
        this.pcStreamId = pcStreamId;
        HiCloudLog.d(TAG, "new stream "
                + this.pcStreamId + " " + StringUtil.simplify(this));
    }

    /**
     * Runs directly on the caller's thread, not posted. Events raised after this call carry the
     * new id.
     */
    public void setPcStreamId(String id) {
        HiCloudLog.d(TAG, "setsid:"
                + pcStreamId + " to " + id + " " + StringUtil.simplify(this));
        pcStreamId = id;
    }

    /**
     * 设置音视频编码参数
     **/
    public void setParameters(String audioCodec, String videoCodec) {
        // The codecs take effect on the next SDP handled: an offer created in onCreateSuccess or
        // an answer passed to setRemoteDescription.
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                preferredAudioCodec = audioCodec;
                preferredVideoCodec = videoCodec;
            }
        });
    }

    public void startRecorder(String path, int quality) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mPc != null) {
                    // A second start while recording only logs a warning.
                    if (recording == false) {
                        HiCloudLog.d(TAG, "startRecorder:" + path + ",quality:" + quality + " for " + pcStreamId);
                        int ret = mPc.startRecorder(path, quality);
                        // The recorder's return value 0 is treated as success. Any other value
                        // leaves recording false.
                        recording = (ret == 0);
                        // The outcome is reported even on failure, so the listener also learns
                        // when the start did not succeed.
                        events.onRecorderStarted(pcStreamId, recording);
                        HiCloudLog.d(TAG, "startRecorder:" + recording);
                    } else {
                        HiCloudLog.w(TAG, "startRecorder already started");
                    }
                }
            }
        });
    }

    public void stopRecorder() {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                stopRecorderInternal();
            }
        });
    }

    /**
     * Does nothing unless a pc exists and a recording is running. The stop result is reported as
     * success when the pc returns 0.
     */
    private void stopRecorderInternal() {
        if (mPc == null) return;
        if (recording) {
            HiCloudLog.d(TAG, "stopRecorder:" + pcStreamId);
            int ret = mPc.stopRecorder();
            events.onRecorderStopped(pcStreamId, ret == 0);
            // Cleared even when the stop failed, so a later startRecorder is not rejected as
            // already started.
            recording = false;
        }
    }

    public String getStreamId() {
        return pcStreamId;
    }

    private SDPObserver getSdpObserver() {
        return sdpObserver;
    }

    public void setEvents(BaseStreamEvents events) {
        this.events = events;
    }

    /**
     * Runs on the caller's thread. A HiCloudVideoViewInner counts as a new render only when it
     * differs by identity from mRender. Any other view is wrapped, and it counts as the same when
     * the current wrapper already contains it. For example, binding the same plain view twice
     * keeps the first wrapper and skips re-initialization, and the second wrapper is discarded.
     */
    public void bindView(HiCloudVideoView canvas, EglBase sharedEgl) {
        HiCloudLog.d(TAG,
                "bindView:" + StringUtil.simplify(canvas) + " sid:" + pcStreamId + " " + StringUtil.simplify(this));
        HiCloudVideoViewInner newRender = null;
        boolean differentRender = true;
        if (canvas instanceof HiCloudVideoViewInner) {
            newRender = (HiCloudVideoViewInner) canvas;
            differentRender = (mRender != newRender);
        } else {
            newRender = new HiCloudVideoViewWrapper(canvas);
            if (mRender instanceof HiCloudVideoViewWrapper) {
                differentRender = !((HiCloudVideoViewWrapper) mRender).containContentView(canvas);
            }
        }
        HiCloudLog.d(TAG,
                "bindView, mRender:" + StringUtil.simplify(mRender) + ",newRender:" + StringUtil.simplify(newRender)
                        + ",differentRender:" + differentRender);
        if (differentRender) {
            // The old render is detached from the track and released before the new one takes its
            // place.
            releaseRenderInternal();
            beginTime = System.currentTimeMillis();
            this.mRender = newRender;
            // The render is released before init, so a reused view starts again from a fresh
            // state. sharedEgl must be non-null on this path.
            this.mRender.release();
            this.mRender.init(sharedEgl.getEglBaseContext(), rendererEvents);
        }

        // After close, the view is still initialized but is neither attached to a track nor
        // enabled.
        if (mStreamClose) {
            return;
        }

        // Attaches the render only if a track already exists. Otherwise setVideoTrackInternal
        // attaches it when the track arrives.
        bindVideoRenderToTrackInternal();

        // Posted enable: turns the track on and lifts the render's fps reduction.
        setVideoEnabled(true);
        HiCloudLog.d(TAG, "bindView:" + StringUtil.simplify(canvas) + " done");
    }

    public void releasePeerConnection() {
        streamThread.postRunnable(Looper.myLooper(), this::releasePeerConnectionInternal);
    }

    public void setStreamWeak(boolean weak) {
        streamThread.postRunnable(Looper.myLooper(), () -> setStreamWeakInternal(weak));
    }

    private void setStreamWeakInternal(boolean weak) {
        this.weak = weak;
    }

    /**
     * The sink is removed from the track before the render is released, so the track stops
     * delivering frames to a released render. The weak flag is reset along with it.
     */
    protected void releaseRenderInternal() {
        HiCloudLog.d(TAG, "releaseRenderInternal:" + this.mRender);
        if (mRender != null) {
            if (mVideoTrack != null) {
                mVideoTrack.removeSink(mRender);
            }
            mRender.release();
            mRender = null;
        }
        weak = false;
        HiCloudLog.d(TAG, "releaseRenderInternal done");
    }

    /**
     * Cancels any pending ICE check first, so it cannot run against a later pc. It stops recording
     * before dispose while mPc is still usable.
     */
    protected void releasePeerConnectionInternal() {
        HiCloudLog.d(TAG, "releasePeerConnectionInternal");
        streamThread.removeCallback(iceCheckRunnable);

        if (mPc != null) {
            stopRecorderInternal();
            mPc.dispose();
            mPc = null;
        }

        // Remote streams got their tracks and receiver from this pc through onAddTrack, so those
        // references are dropped without dispose. Local streams keep their tracks.
        if (!isLocalStream()) {
            mVideoTrack = null;
            mAudioTrack = null;
            mVideoReceiver = null;
        }
        // Any queued candidates belonged to the disposed pc.
        queuedIceCandidate.clear();
        HiCloudLog.d(TAG, "releasePeerConnectionInternal done");
    }

    /**
     * Unlike releasePeerConnectionInternal, these disposes the track itself. They are there for
     * subclasses to call.
     */
    protected void releaseVideoTrackInternal() {
        if (mVideoTrack != null) {
            mVideoTrack.dispose();
            mVideoTrack = null;
        }
    }

    protected void releaseAudioTrackInternal() {
        if (mAudioTrack != null) {
            mAudioTrack.dispose();
            mAudioTrack = null;
        }
    }

    /**
     * Queries only while pcState is CONNECTED or CONNECTING. The full report is posted back to
     * streamThread. For remote streams, onVideoRenderStuck is called first, with the render's
     * stuck info or null (no render, or weak), and then onStatsDelivered.
     */
    public void getStatistics(@NonNull final HiCloudRTCStatsReport callback) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mPc == null || mStreamClose) {
                    return;
                }
                if (pcState == PeerConnection.PeerConnectionState.CONNECTED
                        || pcState == PeerConnection.PeerConnectionState.CONNECTING) {
                    mPc.getStats(new RTCStatsCollectorCallback() {
                        @Override
                        public void onStatsDelivered(final RTCStatsReport report) {
                            // Local copy used inside the lambda posted below.
                            final HiCloudRTCStatsReport callback1 = callback;
                            streamThread.postRunnable(() -> {
                                HashMap videoStuckInfo = null;
                                if (mRender != null) {
                                    videoStuckInfo = mRender.getVideoStuck();
                                }
                                if (weak) {
                                    HiCloudLog.d(TAG, "do not report video stuck because of remote weak status");
                                    videoStuckInfo = null;
                                }
                                if (!isLocalStream()) {
                                    callback1.onVideoRenderStuck(videoStuckInfo);
                                }
                                callback1.onStatsDelivered(report);
                            });
                        }

                        @Override
                        public void onSimpleAudioStatsDelivered(final RTCStatsReport report) {
                            final HiCloudRTCStatsReport callback1 = callback;
                            streamThread.postRunnable(() ->
                                    callback1.onSimpleAudioStatsDelivered(report));
                        }
                    });
                }
            }
        });
    }

    /**
     * Same gating as getStatistics, but the callback is handed straight to the pc and is not
     * re-posted to streamThread.
     */
    public void getSimpleAudioStats(@NonNull final RTCStatsCollectorCallback callback) {
        streamThread.postRunnable(Looper.myLooper(), () -> {
            if (mPc == null || mStreamClose) {
                return;
            }
            if (pcState == PeerConnection.PeerConnectionState.CONNECTED
                    || pcState == PeerConnection.PeerConnectionState.CONNECTING) {
                mPc.getSimpleAudioStats(callback);
            }
        });
    }

    /**
     * Each state callback re-posts its work to streamThread before touching shared fields. The
     * gathering, receiving, stream, data-channel and renegotiation callbacks only log or do
     * nothing.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            streamThread.postRunnable(() -> {
                if (mStreamClose) {
                    return;
                }
                HiCloudLog.d(TAG, "onIceCandidate: " + pcStreamId + ",state:"
                        + signalingState + ",candidate:" + candidate);
                if (events != null) {
                    events.onIceCandidate(candidate, pcStreamId);
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            streamThread.postRunnable(() -> {
                if (mStreamClose) {
                    return;
                }
                HiCloudLog.e(TAG, "onIceCandidatesRemoved: " + pcStreamId
                        + ",removed candidates:" +
                        (candidates != null ? Arrays.toString(candidates) : "no candidates"));
                // Reached only when the stream is not closed. The removed candidates are forwarded
                // as given, possibly null.
                events.onIceCandidatesRemoved(pcStreamId, candidates);
            });
        }

        @Override
        public void onSignalingChange(final PeerConnection.SignalingState newState) {
            streamThread.postRunnable(() -> {
                HiCloudLog.d(TAG, "SignalingState: " + newState
                        + ",isLocal:" + isLocalStream() + ",isMain:" + isMainStream());
                // Updated even after close, since no mStreamClose check precedes it.
                signalingState = newState;
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            streamThread.postRunnable(() -> {
                HiCloudLog.d(TAG, "IceConnectionState: " + newState
                        + ",isLocal:" + isLocalStream() + ",isMain:" + isMainStream()
                        + ",pcStreamId:" + pcStreamId);
                if (mStreamClose) {
                    return;
                }
                // A connected ICE state cancels the pending timeout check.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected(pcStreamId);
                    streamThread.removeCallback(iceCheckRunnable);
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected(pcStreamId);
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    HiCloudLog.e(TAG, "ICE connection failed.");
                }
            });
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            streamThread.postRunnable(() -> {
                // Recorded before the close check, so getPcState reflects the pc even after
                // close().
                pcState = newState;
                HiCloudLog.d(TAG, "PeerConnectionState: " + newState + " for " + pcStreamId);
                if (mStreamClose) {
                    return;
                }
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onConnected(pcStreamId);
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    events.onDisconnected(pcStreamId);
                } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                    HiCloudLog.e(TAG, "DTLS connection failed.");
                    if (events != null) {
                        events.onPeerConnectionError(pcStreamId);
                    }
                } else if (newState == PeerConnection.PeerConnectionState.CLOSED) {
                    //pc被close
                    if (events != null) {
                        events.onPeerConnectionClosed(pcStreamId);
                    }
                }
            });
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            // Runs on the calling thread without posting, and only logs.
            HiCloudLog.d(TAG, "IceGatheringState: " + newState + " for " + pcStreamId);
            if (newState == PeerConnection.IceGatheringState.COMPLETE) {
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            HiCloudLog.d(TAG, "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onAddStream(final MediaStream stream) {
            boolean remote = !isLocalStream();
            HiCloudLog.w(TAG,
                    "onAddStream: remote = " + remote
                            + ",video tracks:" + stream.videoTracks.size());
        }

        @Override
        public void onRemoveStream(final MediaStream stream) {
            HiCloudLog.w(TAG, "onRemoveStream");
        }

        @Override
        public void onDataChannel(final DataChannel dc) {
            HiCloudLog.d(TAG, "New Data channel " + dc.label());

            dc.registerObserver(new DataChannel.Observer() {
                @Override
                public void onBufferedAmountChange(long previousAmount) {
                    HiCloudLog.d(TAG,
                            "Data channel buffered amount changed: "
                                    + dc.label() + ": " + dc.state());
                }

                @Override
                public void onStateChange() {
                    HiCloudLog.d(TAG, "Data channel state changed: "
                            + dc.label() + ": " + dc.state());
                }

                @Override
                public void onMessage(final DataChannel.Buffer buffer) {
                    // Binary messages are ignored, and text messages are only logged.
                    if (buffer.binary) {
                        HiCloudLog.d(TAG, "Received binary msg over " + dc);
                        return;
                    }
                    ByteBuffer data = buffer.data;
                    // Copies capacity() bytes from the buffer's current position and decodes them
                    // as UTF-8 for the log line.
                    byte[] bytes = new byte[data.capacity()];
                    data.get(bytes);
                    String msg = new String(bytes, Charset.forName("UTF-8"));
                    HiCloudLog.d(TAG, "Got msg: " + msg + " over " + dc);
                }
            });
        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            HiCloudLog.i(TAG,
                    "onAddTrack:" + StringUtil.simplify(receiver) + ",mediaStreams:" + mediaStreams.length);
            if (receiver == null) {
                return;
            }
            // 上报首个音视频包到达距创建pc的耗时
            receiver.SetObserver(mediaType -> {
                // Cost is measured from pc creation. For example, a pc created at uptime 10000
                // whose first video packet arrives at 10350 reports 350 ms.
                long costTime = SystemClock.uptimeMillis() - mConnectionStartTime;
                switch (mediaType) {
                    case MEDIA_TYPE_AUDIO:
                        if (events != null)
                            events.onReceiveFirstAudioPacket(pcStreamId, costTime);
                        break;
                    case MEDIA_TYPE_VIDEO:
                        if (events != null)
                            events.onReceiveFirstVideoPacket(pcStreamId, costTime);
                        break;
                }
            });
            MediaStreamTrack track = receiver.track();
            HiCloudLog.d(TAG, "track:" + StringUtil.simplify(track));
            if (track != null) {
                setTrack(track);
            }
            // instanceof is false for a null track, so a receiver without a track is not kept.
            if (track instanceof VideoTrack) {
                mVideoReceiver = receiver;
            }
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    }

    /**
     * Always disposes the old pc before creating the new one. Because mPc is null after the
     * release, the create step always builds a fresh pc.
     */
    public void createPeerConnection() {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                releasePeerConnectionInternal();
                createPeerConnectionInternal();
            }
        });
    }

    protected void createPeerConnectionInternal() {
        HiCloudLog.d(TAG, "createPeerConnectionInternal");
        // The start time is reset even when a pc already exists and none is created.
        mConnectionStartTime = SystemClock.uptimeMillis();
        if (mPc == null) {
            PCObserver pcObserver = new PCObserver();

            // isMainStream is forwarded to the factory together with this stream's observer.
            mPc = peerConnectionFactoryInterface.createPeerConnection(pcObserver, isMainStream());
            // Reads the initial signaling state from the new pc, replacing CLOSED.
            signalingState = mPc.signalingState();
        }
    }

    /**
     * Sets the flag synchronously and then posts the render and pc release. A stream is not
     * reopened by the shown code after this.
     */
    public void close() {
        HiCloudLog.d(TAG, "Close stream");
        mStreamClose = true;
        streamThread.postRunnable(Looper.myLooper(), () -> {
            releaseRenderInternal();
            releasePeerConnectionInternal();
        });
    }

    public void setAudioEnabled(final boolean enable) {
        streamThread.postRunnable(Looper.myLooper(), () -> setAudioEnableInternal(enable));
    }

    protected void setAudioEnableInternal(boolean enable) {
        HiCloudLog.d(TAG, "setAudioEnableInternal " + enable);
        // The XOR is true only when the requested state differs from the current one. For example,
        // enable=true on an enabled track changes nothing.
        if (mAudioTrack != null && enable ^ mAudioTrack.enabled()) {
            mAudioTrack.setEnabled(enable);
        }
    }

    /**
     * Logs on the caller's thread and then posts the change. Enabling lifts the render's fps
     * reduction, and disabling pauses the render.
     */
    public void setVideoEnabled(final boolean enable) {
        HiCloudLog.d(TAG, "setVideoEnabled " + enable);
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mStreamClose) {
                    return;
                }
                if (mVideoTrack != null) {
                    mVideoTrack.setEnabled(enable);
                }
                if (mRender != null) {
                    if (enable) {
                        mRender.disableFpsReduction();
                    } else {
                        mRender.pauseVideo();
                    }
                }
            }
        });
    }

    /**
     * Applies only to remote streams that are not closed. The track is disabled and the render
     * released, but the track is kept so a later bindView can attach a new render.
     */
    public void stopRemoteVideo() {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                HiCloudLog.d(TAG, "stopRemoteVideo");
                if (isLocalStream()) {
                    HiCloudLog.w(TAG,
                            "stopRemoteVideo: " + StringUtil.simplify(this)
                                    + " is local stream, pcStreamId:" + pcStreamId);
                    return;
                }
                if (mStreamClose) {
                    HiCloudLog.w(TAG,
                            "stopRemoteVideo: " + StringUtil.simplify(this)
                                    + " is already closed, pcStreamId:" + pcStreamId);
                    return;
                }
                if (mVideoTrack != null) {
                    mVideoTrack.setEnabled(false);
                }
                releaseRenderInternal();
                HiCloudLog.d(TAG, "stopRemoteVideo done");
            }
        });
    }

    /**
     * Public and not posted. It binds the new track to the current render if there is one.
     */
    public void setVideoTrackInternal(VideoTrack track) {
        HiCloudLog.d(TAG, "setVideoTrackInternal");
        this.mVideoTrack = track;
        bindVideoRenderToTrackInternal();
    }

    protected void bindVideoRenderToTrackInternal() {
        HiCloudLog.d(TAG, "bindVideoRenderToTrackInternal: video track "
                + StringUtil.simplify(this.mVideoTrack) + ",mRender:" + StringUtil.simplify(mRender));
        // Both a render and a track are needed. Whichever arrives second triggers the binding,
        // from bindView or setVideoTrackInternal.
        if (mRender != null && mVideoTrack != null) {
            mVideoTrack.addSink(mRender);
        }
    }

    public PeerConnection.PeerConnectionState getPcState() {
        return pcState;
    }

    public void setAudioTrackInternal(AudioTrack track) {
        this.mAudioTrack = track;
    }

    /**
     * Track types other than video and audio are ignored.
     */
    public void setTrack(MediaStreamTrack track) {
        if (null == track) {
            return;
        }
        if (track instanceof VideoTrack) {
            setVideoTrackInternal((VideoTrack) track);
        } else if (track instanceof AudioTrack) {
            setAudioTrackInternal((AudioTrack) track);
        }
    }

    public void setViewMode(HiCloudRTCBase.VideoFillMode fillMode) {
        streamThread.postRunnable(Looper.myLooper(), () -> {
            // Applies only to the current render. A render bound later does not receive this mode.
            if (null != mRender) {
                mRender.setScalingMode(fillMode);
            }
        });
    }

    public void setViewMirror(boolean isMirror) {
        streamThread.postRunnable(Looper.myLooper(), () -> {
            if (null != mRender) {
                mRender.setMirror(isMirror);
            }
        });
    }

    protected abstract boolean isLocalStream();

    protected abstract boolean isMainStream();

    public void createOffer() {
        // Defaults: receive audio and video, and no simulcast layer. pcState is reset to NEW on
        // the caller's thread before the posted offer runs, which pauses stats until the next
        // connection change.
        createOffer(true /* receiveAudio */, true /* receiveVideo */, 0/* simulcast layer*/);
        pcState = PeerConnection.PeerConnectionState.NEW;
    }

    protected void createOffer(final boolean receiveAudio,
                               final boolean receiveVideo,
                               final int layer) {
        HiCloudLog.d(TAG, "create offer " + pcStreamId + " " + StringUtil.simplify(this)
                + " v:" + receiveVideo + " a:" + receiveAudio);
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mStreamClose) {
                    return;
                }
                // ice_restart is always true, so every offer created here requests an ICE restart.
                MediaConstraints sdpConstraints = new MediaConstraints();
                sdpConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair("OfferToReceiveAudio",
                                String.valueOf(receiveAudio)));
                sdpConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                                String.valueOf(receiveVideo)));

                sdpConstraints.mandatory.add(
                        new MediaConstraints.KeyValuePair("ice_restart", String.valueOf(true)));
                // The simulcast key is added only for a positive layer. For example, layer 3 adds
                // googNumSimulcastLayers=3, and layer 0 adds nothing.
                if (layer > 0) {
                    sdpConstraints.mandatory.add(
                            new MediaConstraints.KeyValuePair("googNumSimulcastLayers", String.valueOf(layer)));
                }
                HiCloudLog.d(TAG, "create offer with layer:" + layer);
                if (mPc != null) {
                    // A new observer bound to this pc. Its callbacks compare against mPc and
                    // ignore results once the pc has been replaced.
                    sdpObserver = new SDPObserver(mPc);

                    mPc.createOffer(getSdpObserver(), sdpConstraints);
                }
            }
        });
    }

    /**
     * The remote SDP is always typed ANSWER, so this expects the pc to hold a local offer. The
     * preferred codecs are applied to it as well. It reuses the observer from the last
     * createOffer.
     */
    public void setRemoteDescription(final String sdp) {
        streamThread.postRunnable(Looper.myLooper(), new Runnable() {
            @Override
            public void run() {
                if (mStreamClose) {
                    return;
                }
                String operatorSdp = sdpCodec(sdp, preferredAudioCodec, preferredVideoCodec);
                SessionDescription sdpRemote = new SessionDescription(
                        SessionDescription.Type.ANSWER, operatorSdp);
                if (mPc != null) {
                    mPc.setRemoteDescription(getSdpObserver(), sdpRemote);
                    HiCloudLog.d(TAG, "setRemoteDescription:" + sdpRemote.toString());
                }
            }
        });
    }

    /**
     * With only one codec set, the other is passed to Utils.sdpCodec as null.
     */
    private String sdpCodec(String sdp, String audioCodec, String videoCodec) {
        if (audioCodec == null && videoCodec == null) {
            return sdp;
        }
        return Utils.sdpCodec(sdp, audioCodec, videoCodec);
    }

    /**
     * Handles both creation and setting of descriptions for the pc captured at construction.
     * Results are applied only while that pc is still mPc.
     */
    private class SDPObserver implements SdpObserver {
        @NonNull
        private final PeerConnection pc;

        SDPObserver(PeerConnection pc) {
            this.pc = pc;
        }

        @Override
        public void onCreateSuccess(final SessionDescription origSdp) {
            streamThread.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mStreamClose) {
                        return;
                    }
                    String sdpString = origSdp.description;
                    // The created SDP is rewritten for the codecs and then passed through
                    // Utils.resizeSsrc. The same text is both reported and set locally.
                    sdpString = sdpCodec(sdpString, preferredAudioCodec, preferredVideoCodec);
                    final SessionDescription sdp = new SessionDescription(origSdp.type, Utils.resizeSsrc(sdpString));
                    if (mPc == pc) {
                        HiCloudLog.d(TAG, "Set local SDP from " + sdp.type
                                + ",sdp:" + sdp.description.length() + ",mPc:" + StringUtil.simplify(mPc));
                        if (events != null) {
                            // The listener receives the local description before it is applied to
                            // the pc.
                            events.onLocalDescription(pcStreamId, sdp, renego);
                        }
                        // This same observer is reused, so onSetSuccess also runs after the local
                        // set.
                        mPc.setLocalDescription(SDPObserver.this, sdp);
                    }
                }
            });
        }

        @Override
        public void onSetSuccess() {
            streamThread.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mStreamClose) {
                        return;
                    }
                    HiCloudLog.d(TAG, "onSetSuccess:" + pcStreamId);
                    if (mPc == pc) {
                        // In offer/answer, signaling returns to STABLE once the remote answer is
                        // applied, so queued candidates are sent only then.
                        if (signalingState == PeerConnection.SignalingState.STABLE) {
                            for (IceCandidate candidate : queuedIceCandidate) {
                                if (events != null) {
                                    events.onIceCandidate(candidate, pcStreamId);
                                }
                            }
                            queuedIceCandidate.clear();
                        }
                        // The timer is re-armed on each successful set while ICE is not connected.
                        // For example, it is armed after the local offer and restarted at 10000 ms
                        // after the answer.
                        if (mPc.iceConnectionState() != PeerConnection.IceConnectionState.CONNECTED) {
                            streamThread.removeCallback(iceCheckRunnable);
                            streamThread.postRunnableDelayed(iceCheckRunnable, 10 * 1000);
                            HiCloudLog.d(TAG, "post iceCheckRunnable");
                        }
                    }
                }
            });
        }

        /**
         * Failures are only logged. No event reaches the listener.
         */
        @Override
        public void onCreateFailure(String error) {
            HiCloudLog.e(TAG, "createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            HiCloudLog.e(TAG, "setSDP error: " + error + ",isLocal:" + isLocalStream());
        }
    }

    /**
     * Passed to each render's init in bindView. Resolution changes are forwarded with the stream's
     * local and main flags, and the first frame is only logged.
     */
    private final RendererCommon.RendererEvents rendererEvents =
            new RendererCommon.RendererEvents() {
                @Override
                public void onFirstFrameRendered() {
                    HiCloudLog.d(TAG, "onFirstFrameRendered mRender: " + StringUtil.simplify(mRender)
                            + ", events:" + events + ",pcStreamId:" + pcStreamId);
                }

                @Override
                public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                    HiCloudLog.d(TAG, "onFrameResolutionChanged mRender: " + StringUtil.simplify(mRender)
                            + ",pcStreamId:" + pcStreamId
                            + ",resolution:" + videoWidth + "x" + videoHeight);
                    if (events != null) {
                        events.onFrameResolutionChanged(pcStreamId, isLocalStream(), isMainStream(),
                                videoWidth, videoHeight, rotation);
                    }
                }
            };

}

/*
 * Acts as the head of a chain of PipedVideoProcessor stages between the camera capturer and a
 * VideoSink. Stages added or removed from other threads are queued in two lists and applied on the
 * capture path, either at processStart or just before each captured frame. Frames are processed
 * only after the capturer reports a successful start. At the end of the chain, processFrame hands
 * each frame to the sink set through setSink.
 */
package com.zalmevik.zalnovia.android.kit;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

public class HiCloudVideoProcessor extends PipedVideoProcessor implements VideoProcessor {
    private final static String TAG = "HiCloudVideoProcessor";

    private volatile boolean started = false;
    private VideoSink videoSink = null;
    /**
     * Pending changes, each guarded by its own list's lock. They are applied to the receiver chain
     * only by processProcessors.
     */
    private final List<PipedVideoProcessor> removedProcessors = new ArrayList<>();
    private final List<PipedVideoProcessor> addedProcessors = new ArrayList<>();

    HiCloudVideoProcessor() {
        super(false);
    }

    /**
     * The stage is only queued here; it joins the chain at the next processStart or the next
     * captured frame. Adding the same stage twice before that is logged and ignored.
     */
    public void addWorkingProcessor(@NonNull PipedVideoProcessor processor){
        HiCloudLog.d(TAG, "addWorkingProcessor:" + processor);
        synchronized (addedProcessors) {
            if (!addedProcessors.contains(processor)) {
                addedProcessors.add(processor);
            } else {
                HiCloudLog.w(TAG, "addWorkingProcessor duplicated:" + processor);
            }
        }
    }

    /**
     * Also removes the stage from the pending additions, so an add followed by a remove before the
     * next frame never attaches it.
     */
    public void removeWorkingProcessor(@NonNull PipedVideoProcessor processor) {
        HiCloudLog.d(TAG, "removeWorkingProcessor:" + processor);
        synchronized (addedProcessors) {
            addedProcessors.remove(processor);
        }
        synchronized (removedProcessors) {
            if (!removedProcessors.contains(processor)) {
                removedProcessors.add(processor);
            } else {
                HiCloudLog.w(TAG, "removeWorkingProcessor duplicated:" + processor);
            }
        }
    }

    @Override
    public void setSink(VideoSink videoSink){
        // Guarded by this object's monitor so that getVideoSink on the capture thread sees the
        // sink swapped in from another thread.
        synchronized (this) {
            this.videoSink = videoSink;
        }
    }

    @Override
    public void processStart() {
        processProcessors(false);
    }

    @Override
    public void processStop() {
    }

    @Override
    public void onCapturerStarted(boolean success) {
        HiCloudLog.d(TAG, "onCapturerStarted:" + success);
        started = success;
        onStarted();
    }

    @Override
    public void onCapturerStopped() {
        HiCloudLog.d(TAG, "onCapturerStopped");
        started = false;
        onStopped();
    }

    @Override
    public void onFrameCaptured(VideoFrame frame) {
        // Frames arriving before a successful onCapturerStarted, or after onCapturerStopped, are
        // dropped without being passed on.
        if (started) {
            processProcessors(true);
            processFrameAndPassDown(frame, getFrameReceiver() != null);
        }
    }

    @Override
    public VideoFrame processFrame(VideoFrame frame) {
        final VideoSink videoSink = getVideoSink();
        if (videoSink != null) {
            videoSink.onFrame(frame);
        }
        return null;
    }

    private void processProcessors(boolean started) {
        // Removals are applied before additions. A stage removed and then added again within one
        // interval is therefore removed by sequence and re-attached, and ends up in the chain.
        synchronized (removedProcessors) {
            for (PipedVideoProcessor processor : removedProcessors) {
                removeFrameReceiver(processor.getSequence());
            }
            removedProcessors.clear();
        }
        synchronized (addedProcessors) {
            for (PipedVideoProcessor processor : addedProcessors) {
                setFrameReceiver(processor);
            }
            addedProcessors.clear();
        }
        // Only the per-frame path passes true, so once capture is running, each batch of pending
        // changes is followed by onStarted again; processStart passes false.
        if (started) {
            onStarted();
        }
    }

    private VideoSink getVideoSink() {
        synchronized (this) {
            return videoSink;
        }
    }

    @Override
    public int getSequence() {
        // This head processor always reports sequence 0.
        return 0;
    }
}

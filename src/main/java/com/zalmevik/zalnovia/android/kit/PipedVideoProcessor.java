/*
 * Chains video processors into a ring ordered by getSequence(): the processor with sequence 0 is
 * the head, each link points to the next, and the last points back to the head. Start and stop
 * travel along the links and end on reaching the head, while a frame keeps moving as long as
 * processFrame returns one, including back into the head. A processor may own a thread, and
 * executeRunnable moves work onto it, so a frame or command can change threads at each link. A
 * stop clears every link it passes, so the ring must be rebuilt with setFrameReceiver afterwards.
 */
package com.zalmevik.zalnovia.android.kit;

import androidx.annotation.NonNull;

import org.webrtc.VideoFrame;

public abstract class PipedVideoProcessor {
    private final String TAG = this.getClass().getSimpleName();
    private PipedVideoProcessor nextProcessor;
    /**
     * Volatile because release clears it on the processor's own thread while executeRunnable reads
     * it from callers.
     */
    private volatile HiCloudThreadHelper processThread;
    private boolean started = false;

    public PipedVideoProcessor(boolean useThread) {
        HiCloudLog.d(TAG, "constructor:" + useThread);
        if (useThread) {//if use another thread, create new handler
            this.processThread = new HiCloudThreadHelper(TAG);
        }
    }

    /**
     * Runs inline when there is no own thread or the caller is already on it.
     */
    protected void executeRunnable(@NonNull Runnable runnable) {
        if (processThread != null && !processThread.isCurrent()) {
            processThread.postRunnable(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Worked example: with head H(0) unlinked, adding A(1) sets H→A and, because H is the head,
     * A→H, closing the ring. Adding B(2) on H: 2 > 1, so B takes A's link (H), A is unlinked and
     * relinked to B, giving H→A→B→H. A smaller sequence is placed directly after the head instead.
     * Only the head's immediate successor is compared; a processor that already has a link, or has
     * that successor's sequence, is ignored.
     */
    void setFrameReceiver(PipedVideoProcessor processor) {
        HiCloudLog.d(TAG, "setFrameReceiver:" + processor + ",nextProcessor:" + this.nextProcessor);
        synchronized (this) {
            if (processor != null) {
                if (nextProcessor == null) {//if no next processor yet, use it as next processor
                    nextProcessor = processor;
                    if (getSequence() == 0) {//first one
                        processor.setFrameReceiver(this);
                    }
                } else if (processor.getSequence() != nextProcessor.getSequence() && processor.getFrameReceiver() == null) {//FIXME: check sequence
                    //compare sequence number, insert where suitable
                    if (processor.getSequence() > nextProcessor.getSequence()) {
                        PipedVideoProcessor next = nextProcessor.getFrameReceiver();
                        processor.setFrameReceiver(next);
                        // Clearing first is needed because setFrameReceiver only takes a processor
                        // directly when the link is empty.
                        nextProcessor.clearNextProcessor();
                        nextProcessor.setFrameReceiver(processor);
                    } else {//insert as new first processor
                        processor.setFrameReceiver(nextProcessor);
                        nextProcessor = processor;
                    }
                } else {
                    HiCloudLog.d(TAG, "setFrameReceiver already set, sequence:" + processor.getSequence());
                }
            }
        }
    }

    /**
     * Walks the ring until a link's sequence matches, stopping at the head, so an unknown sequence
     * changes nothing.
     */
    void removeFrameReceiver(int sequence) {
        HiCloudLog.d(TAG, "removeFrameReceiver:" + sequence);
        synchronized (this) {
            if (nextProcessor != null) {
                if (nextProcessor.getSequence() == sequence) {//match, remove this processor
                    PipedVideoProcessor nNext = nextProcessor.getFrameReceiver();
                    HiCloudLog.d(TAG, "nextProcessor next:" + StringUtil.simplify(nNext) + ",this:" + StringUtil.simplify(this));
                    // Unlinked before onStopped so its stop does not travel on down the rest of
                    // the ring.
                    nextProcessor.clearNextProcessor();
                    nextProcessor.onStopped();//let next to stop it self
                    // Its successor is this processor only when it was the sole other member, e.g.
                    // H→A→H; the link then becomes null rather than pointing to itself.
                    if (nNext.getSequence() != getSequence()) {//insert next if not last
                        nextProcessor = nNext;
                    } else {
                        nextProcessor = null;
                    }
                } else if (nextProcessor.getSequence() != 0) {//stop when the ring is back at the head
                    nextProcessor.removeFrameReceiver(sequence);
                }
            }
        }
    }
    //=======================================External Interface======================================

    public PipedVideoProcessor getFrameReceiver() {
        synchronized (this) {
            return nextProcessor;
        }
    }

    public void onStarted() {
        executeRunnable(this::processStartAndPassDown);
    }

    public void onProcessed(VideoFrame videoFrame) {
        // Retained before queuing and released after processing, so the frame stays valid while it
        // waits on this processor's thread.
        videoFrame.retain();
        executeRunnable(() -> {
            processFrameAndPassDown(videoFrame, false);
            videoFrame.release();
        });
    }

    public void onStopped() {
        executeRunnable(this::processStopAndPassDown);
    }

    //=====================================Self Override Interface===================================
    public abstract void processStart();

    public abstract void processStop();

    public void dispose() {
        HiCloudLog.d(TAG, "dummy dispose");
    }

    public abstract int getSequence();

    public abstract VideoFrame processFrame(VideoFrame in);

    private void processStartAndPassDown() {
        // processStart runs once per start, but the start is still passed on until it reaches the
        // head.
        if (!started) {
            processStart();
            started = true;
        }
        //pass down
        PipedVideoProcessor next = getFrameReceiver();
        if (next != null && next.getSequence() != 0) {//if next is real processor
            next.onStarted();//pass down start
        }
    }

    private void processStopAndPassDown() {
        //pass down
        PipedVideoProcessor next = getFrameReceiver();
        // The downstream processor is stopped first and the link then cleared, so a stop from the
        // head dismantles the whole ring.
        if (next != null && next.getSequence() != 0) {//if next is real processor
            next.onStopped();//stop next first
        }
        clearNextProcessor();
        processStop();
        started = false;
    }

    private void clearNextProcessor() {
        HiCloudLog.d(TAG, "clearNextProcessor");
        synchronized (this) {
            nextProcessor = null;
        }
    }

    //=========================================For Child Class=======================================
    protected void processFrameAndPassDown(@NonNull VideoFrame videoFrame, boolean directly) {
        // With directly set, the frame is forwarded without processFrame; otherwise a null result
        // ends the frame here, logged for every processor but the head.
        VideoFrame outFrame;
        if (directly) {
            outFrame = videoFrame;
        } else {
            outFrame = this.processFrame(videoFrame);
        }
        if (outFrame != null) {
            this.passFrameDown(outFrame);
            // A new frame from processFrame is released after the hand-off, since the receiver
            // retains its own reference in onProcessed.
            if (outFrame != videoFrame) {
                outFrame.release();
            }
        } else if (this.getSequence() != 0) {
            HiCloudLog.w(TAG, "processFrameAndPassDown no processed frame");
        }
    }

    private void passFrameDown(@NonNull VideoFrame videoFrame) {
        PipedVideoProcessor next = this.getFrameReceiver();
        if (next != null) {
            next.onProcessed(videoFrame);
        }
    }

    public void release() {
        HiCloudLog.d(TAG, "release");
        // dispose and the thread shutdown run on the processor's own thread, after the work
        // already queued there.
        executeRunnable(() -> {
            dispose();

            if (processThread != null) {//FIXME: may cause BUG
                HiCloudThreadHelper thread = processThread;
                processThread = null;
                thread.quitRunnableThread();
            }
        });
    }

    @Override
    public String toString() {
        return StringUtil.simplify(super.toString());
    }
}

// Stand-in for WebRTC's Java API (org.webrtc): a video source; captured frames pass through the
// processor, when one is set, and then reach every track of the source.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource extends MediaSource {
    private final boolean isScreencast;
    private final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final Object processorLock = new Object();
    private VideoProcessor videoProcessor;
    private volatile boolean capturing;
    private volatile int lastWidth;
    private volatile int lastHeight;

    private final VideoSink deliverSink = frame -> {
        lastWidth = frame.getRotatedWidth();
        lastHeight = frame.getRotatedHeight();
        for (VideoTrack track : tracks) {
            track.deliver(frame);
        }
    };

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            capturing = success;
            VideoProcessor processor = processor();
            if (processor != null) {
                processor.onCapturerStarted(success);
            }
        }

        @Override
        public void onCapturerStopped() {
            capturing = false;
            VideoProcessor processor = processor();
            if (processor != null) {
                processor.onCapturerStopped();
            }
        }

        // Frames are not adapted here, whereas WebRTC's source first crops, scales or drops each
        // frame as set by adaptOutputFormat, which this stub lacks.
        @Override
        public void onFrameCaptured(VideoFrame frame) {
            VideoProcessor processor = processor();
            if (processor != null) {
                processor.onFrameCaptured(frame);
            } else {
                deliverSink.onFrame(frame);
            }
        }
    };

    VideoSource(boolean isScreencast) {
        this.isScreencast = isScreencast;
    }

    private VideoProcessor processor() {
        synchronized (processorLock) {
            return videoProcessor;
        }
    }

    public void setVideoProcessor(VideoProcessor newProcessor) {
        synchronized (processorLock) {
            if (videoProcessor != null) {
                videoProcessor.setSink(null);
                if (capturing) {
                    videoProcessor.onCapturerStopped();
                }
            }
            videoProcessor = newProcessor;
            if (newProcessor != null) {
                newProcessor.setSink(deliverSink);
                if (capturing) {
                    newProcessor.onCapturerStarted(true);
                }
            }
        }
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    boolean isScreencast() {
        return isScreencast;
    }

    int lastWidth() {
        return lastWidth;
    }

    int lastHeight() {
        return lastHeight;
    }

    void addTrack(VideoTrack track) {
        tracks.addIfAbsent(track);
    }

    void removeTrack(VideoTrack track) {
        tracks.remove(track);
    }

    @Override
    public void dispose() {
        setVideoProcessor(null);
        tracks.clear();
        super.dispose();
    }
}

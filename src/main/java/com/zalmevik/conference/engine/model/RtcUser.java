/*
 * Tracks the media state of one RTC participant, keyed by a fixed rtcId: audio, video and
 * sub-stream flags plus a video layer number. The id is set once in the constructor and never
 * changes. The other four fields start as false or 0 and change through plain setters, with no
 * synchronization.
 */
package com.zalmevik.conference.engine.model;

import androidx.annotation.NonNull;

public class RtcUser {
    private boolean audioStatus;
    private boolean subStreamStatus;
    /**
     * Stored as given; no range is checked.
     */
    private int videoLayer;
    private boolean videoStatus;

    private final String rtcId;

    public RtcUser(@NonNull String rtcId) {
        this.rtcId = rtcId;
    }

    public String getRtcId() {
        return rtcId;
    }

    public boolean getVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(boolean videoStatus) {
        this.videoStatus = videoStatus;
    }

    public boolean getAudioStatus() {
        return audioStatus;
    }

    public void setAudioStatus(boolean audioStatus) {
        this.audioStatus = audioStatus;
    }

    public boolean getSubStreamStatus() {
        return subStreamStatus;
    }

    public void setSubStreamStatus(boolean subStreamStatus) {
        this.subStreamStatus = subStreamStatus;
    }


    public int getVideoLayer() {
        return videoLayer;
    }

    public void setVideoLayer(int videoLayer) {
        this.videoLayer = videoLayer;
    }
}

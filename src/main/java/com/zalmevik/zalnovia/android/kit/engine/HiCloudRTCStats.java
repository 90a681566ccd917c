/*
 * Holds one snapshot of call statistics: overall loss, CPU, round-trip time and rates in public
 * fields, plus one entry per stream in a local list and a remote list. The per-stream classes are
 * inner classes tied to an instance, so entries are made with the create methods and the caller
 * then adds them to the lists. clear() lets one instance be reused for the next snapshot.
 */
package com.zalmevik.zalnovia.android.kit.engine;

import java.util.ArrayList;
import java.util.List;

public class HiCloudRTCStats {
    public int upLoss;
    public int downLoss;
    public int appCpu;
    public int systemCpu;
    public int rtt;
    //下行码率
    public int receivedRate;
    public int sentRate;
    public HiCloudRTCBase.NetworkQuality netQuality;
    public int memory;
    public List<HiCloudRTCLocalStatistics> localStatistics = new ArrayList<>();
    public List<HiCloudRTCRemoteStatistics> remoteStatistics = new ArrayList<>();

    /**
     * Returns a new entry only and does not add it to localStatistics; the remote factory below
     * works the same way for remoteStatistics.
     */
    public HiCloudRTCLocalStatistics createLocalStatistics() {
        return new HiCloudRTCLocalStatistics();
    }

    public HiCloudRTCRemoteStatistics createRemoteStatistics() {
        return new HiCloudRTCRemoteStatistics();
    }

    /**
     * netQuality and memory are not reset here, so they keep their last assigned values after a
     * clear.
     */
    public void clear() {
        upLoss = 0;
        downLoss = 0;
        appCpu = 0;
        systemCpu = 0;
        rtt = 0;
        receivedRate = 0;
        sentRate = 0;
        localStatistics.clear();
        remoteStatistics.clear();
    }

    public class HiCloudRTCLocalStatistics {
        public int width;
        public int height;
        public int frameRate;

        public int videoBitrate;
        public int audioBitrate;

        public int audioSampleRate;
        public int upLoss;
        public HiCloudRTCBase.NetworkQuality quality;
        public HiCloudRTCBase.VideoStreamType streamType;
        public int captureFrameRate;
        public List<Integer> subVideoBitRates = new ArrayList<>();
    }

    public class HiCloudRTCRemoteStatistics {
        public int width;
        public int height;
        public int frameRate;
        public int videoBitrate;
        public int audioBitrate;
        public int audioSampleRate;
        public int downLoss;
        public HiCloudRTCBase.NetworkQuality quality;
        public HiCloudRTCBase.VideoStreamType streamType;
        public String userId;
    }
}

package com.zalmevik.logreport;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The last reported counters of one stream: one LogReportStat per direction and media, and per
 * layer for layered video.
 */
public class LogReportGroup {
    public enum LogReporGroupType {
        kLogGroupAudioUp,
        kLogGroupVideoUp,
        kLogGroupAudioDown,
        kLogGroupVideoDown
    }

    private final Map<LogReporGroupType, Map<Integer, LogReportStat>> mStats = new EnumMap<>(LogReporGroupType.class);

    public synchronized LogReportStat GetLogStat(LogReporGroupType type, int layerIndex) {
        Map<Integer, LogReportStat> layers = mStats.get(type);
        if (layers == null) {
            layers = new HashMap<>();
            mStats.put(type, layers);
        }
        LogReportStat stat = layers.get(layerIndex);
        if (stat == null) {
            stat = new LogReportStat();
            layers.put(layerIndex, stat);
        }
        return stat;
    }
}

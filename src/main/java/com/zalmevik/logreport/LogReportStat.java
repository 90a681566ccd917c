/*
 * Remembers the last long value recorded for each enum key and derives changes from it. peek reads
 * with a fallback, and set overwrites the value. DiffAndSet returns the non-negative increase over
 * the stored value, while AvgAndSet divides that increase by the whole seconds since the stored
 * kValueNameTimestamp. The first call for a key returns 0 and only stores the value.
 */
package com.zalmevik.logreport;

import java.util.HashMap;

public class LogReportStat {
    public enum LogStatValueName {
        kValueNameTimestamp,
        kValueNameFramesSent,
        kValueNameBytesSent,
        kValueNamePktsSent,
        kValueNamePktsLost,
        kValueNameBytesRecv,
        kValueNamePktsRecv,
        kValueNameFrameDrop,
        kValueNameFIR,
        kValueNamePLI,
        kValueNameNack,
        kValueNameReportTime,
        kValueNameLastTime,
        kValueNameMuteState,
        kValueNameStuckCount,
        kValueNameStuckDuration,
        kValueNameStuckCountResult,
        kValueNameStuckDurationResult,
        kValueNamePlayDuration,

        NetQualityUp,
        NetQualityDown,

    }

    /**
     * Returns 0 for a key that has never been set.
     */
    public long Peek(LogStatValueName logStatValueName) {
        return peek(logStatValueName,0);
    }

    public long peek(LogStatValueName logStatValueName,long defaultVal) {
        if (hashMap.containsKey(logStatValueName)) {
            return hashMap.get(logStatValueName);
        } else {
            return defaultVal;
        }
    }

    public void set(LogStatValueName logStatValueName,long value){
        hashMap.put(logStatValueName,value);
    }

    public long DiffAndSet(LogStatValueName logStatValueName,long newValue)
    {
        long diff = 0;
        if (hashMap.containsKey(logStatValueName)) {
            long last_stat_value = (hashMap.get(logStatValueName));
            // Clamped at zero, so a counter that drops from 500 to 20 yields 0 rather than -480.
            diff = Math.max(newValue -last_stat_value, 0);
        }
        hashMap.put(logStatValueName, newValue);
        return diff;

    }

    public long AvgAndSet(LogStatValueName logStatValueName,long newValue){
        long diff = 0;
        if (hashMap.containsKey(logStatValueName)) {
            // Without a stored timestamp the divisor stays 1, giving the plain difference;
            // AvgAndSet never updates the timestamp itself, so callers must set it.
            long interval = 1;
            if (hashMap.containsKey(LogStatValueName.kValueNameTimestamp)) {
                long last_stat_timestamp = hashMap.get(LogStatValueName.kValueNameTimestamp);
                long current_time_stamp = System.currentTimeMillis();
                // Whole seconds are floored with a minimum of 1: 2500 ms gives 2 and 400 ms gives
                // 1, so a rise from 1000 to 5000 over 2500 ms returns 2000.
                interval = Math.max((current_time_stamp - last_stat_timestamp) / 1000, 1);
            }
            long last_stat_value = (hashMap.get(logStatValueName));
            diff = Math.max((newValue - last_stat_value) / interval, 0);

        }
        hashMap.put(logStatValueName, newValue);
        return diff;
    }

    private HashMap<LogStatValueName,Long> hashMap = new HashMap<LogStatValueName,Long>();
}

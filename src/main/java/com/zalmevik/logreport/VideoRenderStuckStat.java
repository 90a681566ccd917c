/*
 * Detects video rendering stalls from frame arrival times. Each rendered frame is reported with
 * updateRenderStat(true). getVideoStuck first calls updateRenderStat(false) so that an ongoing gap
 * is counted before it returns the count and total duration. All state is guarded by the instance
 * lock, and reset clears it.
 */
package com.zalmevik.logreport;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoRenderStuckStat {
    /**
     * Arrival times of frames from the last 1000 ms, oldest first; its size is logged as the fps.
     */
    private List<Long> timestamp = new ArrayList<Long>();
    /**
     * A value of 0 means no frame has been seen yet, which suppresses stall counting.
     */
    private long last_update_time = 0;
    private long stuck_count = 0;
    private long stuck_duration = 0;
    final static private long kMaxFrameRecordDurationMs = 1000;
    final static private long kMaxMaxFrameIntervalMs = 600;
    private final String TAG = "VideoRenderStuckStat";

    public VideoRenderStuckStat() {

    }

    public HashMap<String, Long> getVideoStuck() {
        // update render stat before querying the stuck stat
        updateRenderStat(false);
        HashMap<String, Long> resultHashMap = new HashMap<>();
        synchronized (this) {
            resultHashMap.put("count", stuck_count);
            resultHashMap.put("duration", stuck_duration);
        }
        return resultHashMap;
    }

    public void reset() {
        synchronized (this) {
            timestamp.clear();
            last_update_time = 0;
            stuck_count = 0;
            stuck_duration = 0;
        }
    }

    public void updateRenderStat(boolean frame) {
        synchronized (this) {

            long current_timestamp = System.currentTimeMillis();
            // Drops entries older than one second from the front; this works because times are
            // appended in arrival order.
            while (timestamp.size() > 0 && timestamp.get(0) < current_timestamp - kMaxFrameRecordDurationMs) {
                timestamp.remove(0);
            }
            if (frame) {
                if (last_update_time > 0) {
                    long render_interval = current_timestamp - last_update_time;
                    // When a frame ends a gap longer than 600 ms, the gap counts as one stall with
                    // its full length; a 900 ms gap adds 1 to the count and 900 to the duration.
                    if (render_interval > kMaxMaxFrameIntervalMs) {
                        stuck_count++;
                        stuck_duration += render_interval;
                        HiCloudLog.i(TAG, "video interruption=" + render_interval + " count=" + stuck_count + " duration=" + stuck_duration + " fps=" + timestamp.size());
                    }
                }
                timestamp.add(current_timestamp);
                last_update_time = current_timestamp;
            } else {
                long render_interval = current_timestamp - last_update_time;
                // With no new frame, a stall is counted only once the gap passes 1200 ms. Only the
                // part beyond 600 ms is added, and last_update_time moves forward so that part is
                // not counted again. With a last frame at 0 and a query at 1500, 900 ms is added
                // and last_update_time becomes 900. A frame arriving at 1700 then adds a further
                // 800 ms stall.
                if (render_interval > 2 * kMaxMaxFrameIntervalMs) {
                    // Before any frame, render_interval is the raw clock value, so nothing is
                    // counted.
                    if (last_update_time > 0) {
                        render_interval -= kMaxMaxFrameIntervalMs;
                        last_update_time = current_timestamp - kMaxMaxFrameIntervalMs;
                        stuck_count++;
                        stuck_duration += render_interval;
                        HiCloudLog.i(TAG, "video continue interruption=" + render_interval + " count=" + stuck_count + " duration=" + stuck_duration + " fps=" + timestamp.size());
                    }
                }
            }
        }
    }
}

/*
 * Gathers per-stream send and receive reports and, on a timer, turns them into a periodic snapshot
 * of network quality, bitrates, packet loss, CPU and memory that is handed to a hook. Report
 * callbacks and all sampling run as tasks posted through statisticsThread, so the current and last
 * report maps are swapped and read in one task order. Each timer tick first posts the swap of
 * current reports into last, then asks the hook to fetch fresh statistics, then posts the
 * computing runnable with a delay so new reports can arrive as current before deltas are taken.
 * Quality scores map RTT, loss, delay, jitter and bandwidth onto 0..1, average them, and convert
 * the average to a network quality value. A second, independent timer only asks the hook for
 * simple audio stats.
 */
package com.zalmevik.zalnovia.android.kit;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCStats;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives per-stream reports through the StatisticsReporter callbacks and is driven by
 * startStatistics and stopStatistics.
 */
public class HiCloudStatistics implements HiCloudRTCStatsReport.StatisticsReporter {
    private final String TAG = "HiCloudStatistics";

    /**
     * RTT bounds, compared against the reported RTT multiplied by 1000: at or below 50 scores 1
     * and at or above 200 scores 0 through FetchRangePercentL.
     */
    private final double RTT_MIN = 50;
    private final double RTT_MAX = 200;
    /**
     * Loss-percentage bounds for one period: 5% or less scores 1, 10% or more scores 0, values
     * between fall linearly.
     */
    private final double FRACTION_LOST_MIN = 5;
    private final double FRACTION_LOST_MAX = 10;
    /**
     * Bounds for estimated receive delay, scored the same inverted way as RTT.
     */
    private final double DELAY_MIN = 80;
    private final double DELAY_MAX = 300;
    /**
     * Bounds for receive jitter; the video jitter score is computed whenever video is not muted.
     */
    private final double JITTER_MIN = 80;
    private final double JITTER_MAX = 400;
    /**
     * Lower end of the send bandwidth score for a main stream; the score reaches 1 when available
     * bandwidth reaches the encoder target.
     */
    private final double kMinVideoBitrate = 60000;
    /**
     * Lower end of the send bandwidth score for a non-main stream.
     */
    private final double kMinVideoBitrateScreenShare = 200000;
    /**
     * Average quality per direction for the current pass; reset to -1 before each pass and left
     * there when no stream was matched, which setNetLevel treats as absent.
     */
    private double receiveStreamsLevel = -1;
    private double sendStreamsLevel = -1;

    /**
     * Cleared by dispose; every timer task and the runnable check it first, so ticks that fire
     * after disposal do nothing.
     */
    private StatisticsHook statisticsHook;

    /**
     * Timer period in milliseconds; also used as the divisor for the logged aggregate rates and
     * for the fallback CPU base.
     */
    private int statsReportInterval;
    /**
     * Upper bound, in milliseconds, on how long the computation waits after the hook is asked for
     * new statistics.
     */
    private final int STATISTICS_REPORT_DELAY = 500;
    private TimerTask statisticsTask;
    private Timer statsTimer;
    private StatisticsRunnable statisticsRunnable;
    /**
     * Guards against scheduling a second statistics timer; set only after scheduling succeeds.
     */
    private boolean timerStarted = false;
    private boolean getSimpleAudioStatsTimerStarted = false;

    /**
     * Reports from the previous period; each tick's swap replaces them with the current ones, and
     * rates are deltas between the two maps for the same stream.
     */
    private final ConcurrentHashMap<StreamJointKey, HiCloudStatisticsReceiveReport> lastReceiverReport = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<StreamJointKey, HiCloudStatisticsSendReport> lastSenderReport = new ConcurrentHashMap<>();

    /**
     * Reports received during the running period; a later report for the same key replaces the
     * earlier one, and the swap empties this map.
     */
    private final ConcurrentHashMap<StreamJointKey, HiCloudStatisticsReceiveReport> currentReceiverReport = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<StreamJointKey, HiCloudStatisticsSendReport> currentSenderReport = new ConcurrentHashMap<>();

    /**
     * Cached report objects keyed by user id, with "_" appended for the non-main stream so a
     * user's main and sub streams get separate entries; read and written on the caller's thread,
     * not through statisticsThread.
     */
    private final Map<String, HiCloudRTCStatsReport> reports = new HashMap<>();
    /**
     * Opened once in the constructor and re-read each sample by seeking to the start; null when
     * opening failed, which skips that part of the CPU sample.
     */
    private final RandomAccessFile procStatFile;
    private final RandomAccessFile appStatFile;
    private final ActivityManager activityManager;

    /**
     * Cumulative counters from the previous sample; while null the next sample only records
     * baselines and leaves the CPU fields unset.
     */
    private Long lastCpuTime;
    private Long lastIdleTime;
    private Long lastAppCpuTime;
    /**
     * Milliseconds per clock tick, derived from the native tick rate.
     */
    private final int jiffyTimeMs;

    /**
     * Timer and task for the simple audio stats request, independent of the main statistics timer.
     */
    private TimerTask simpleAudioStatsReportTask;
    private Timer simpleAudioStatsReportTimer;

    /**
     * Runs every posted task of this class and is quit as the last step of dispose.
     */
    @NonNull
    private final HiCloudThreadHelper statisticsThread = new HiCloudThreadHelper("HiCloudStatistics");

    /**
     * The per-process stat file is opened before /proc/stat: if /proc/stat fails the process file
     * stays open and only the system CPU share is skipped; if the process file fails, neither is
     * opened.
     */
    HiCloudStatistics(Context context, StatisticsHook hook) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        statisticsHook = hook;
        RandomAccessFile procStatFile1 = null;
        RandomAccessFile appStatFile1 = null;
        try {
            appStatFile1 = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/stat", "r");
            procStatFile1 = new RandomAccessFile("/proc/stat", "r");
        } catch (FileNotFoundException e) {
            procStatFile1 = null;
            HiCloudLog.e(TAG, "Can not get process cpu info:" + e);
        }

        procStatFile = procStatFile1;
        appStatFile = appStatFile1;

        // Example: 100 ticks per second gives jiffyTimeMs = 1000 / 100 = 10 ms; the division is
        // integer.
        int ticks = HiCloudUtils.nativeGetTicks();
        HiCloudLog.d(TAG, "HiCloudStatistics ticks:" + ticks);

        jiffyTimeMs = 1000 / ticks;
    }

    @Override
    public void onReceiveReport(final StreamJointKey key, final HiCloudStatisticsReceiveReport receiveReport, final String subscribeId) {
        // Posting the write keeps it ordered with the swap and the computation that read this map.
        statisticsThread.postRunnable(Looper.myLooper(), () -> currentReceiverReport.put(key, receiveReport));
    }

    @Override
    public void onSendReport(final StreamJointKey key, final HiCloudStatisticsSendReport sendReport) {
        statisticsThread.postRunnable(Looper.myLooper(), () -> currentSenderReport.put(key, sendReport));
    }

    @Override
    public void onAudioVolumeReport(@NonNull final StreamJointKey key, final double audioLevel) {
        // Only main-stream levels reach the hook, always flagged as the main stream; sub-stream
        // levels are dropped.
        statisticsThread.postRunnable(Looper.myLooper(), () -> {
            if (key.isMain()) {
                if (statisticsHook != null) {
                    statisticsHook.onSimpleAudioStatsReport(key.userId, true, audioLevel);
                }
            }
        });
    }

    /**
     * Teardown runs as one posted task, so tasks already queued run first; timers stop before the
     * hook is cleared, and the helper thread is quit only after the files are closed.
     */
    public void dispose() {
        statisticsThread.postRunnable(() -> {
            HiCloudLog.d(TAG, "HiCloudStatistics disposed");
            stopStatistics();
            stopSimpleAudioStatsReport();
            statisticsHook = null;

            // Close failures are ignored because the object is being torn down and the files are
            // not read again.
            if (procStatFile != null) {
                try {
                    procStatFile.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
            if (appStatFile != null) {
                try {
                    appStatFile.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
            statisticsThread.quitRunnableThread();
            HiCloudLog.d(TAG, "HiCloudStatistics disposed done");
        });
    }

    /**
     * Drops the cached report object at once, then posts removal from all four report maps so it
     * is ordered with pending report writes.
     */
    public void removeLastStatistics(String uid, boolean isMain) {
        // Same key rule as prepareStatistics, so the matching cache entry is removed.
        String userId = isMain ? uid : uid + "_";
        reports.remove(userId);
        statisticsThread.postRunnable(() -> {
            // Each loop stops at the first matching key, so at most one entry per map is removed;
            // removing during iteration is allowed on a ConcurrentHashMap.
            for (Map.Entry<StreamJointKey, HiCloudStatisticsReceiveReport> receiveStats : lastReceiverReport.entrySet()) {
                StreamJointKey key = receiveStats.getKey();
                if (key.isSameStream(uid, isMain)) {
                    lastReceiverReport.remove(key);
                    break;
                }
            }

            for (Map.Entry<StreamJointKey, HiCloudStatisticsReceiveReport> currentReceiveStats : currentReceiverReport.entrySet()) {
                StreamJointKey key = currentReceiveStats.getKey();
                if (key.isSameStream(uid, isMain)) {
                    currentReceiverReport.remove(key);
                    break;
                }
            }

            for (Map.Entry<StreamJointKey, HiCloudStatisticsSendReport> sendStats : lastSenderReport.entrySet()) {
                StreamJointKey key = sendStats.getKey();
                if (key.isSameStream(uid, isMain)) {
                    lastSenderReport.remove(key);
                    break;
                }
            }

            for (Map.Entry<StreamJointKey, HiCloudStatisticsSendReport> currentSendStats : currentSenderReport.entrySet()) {
                StreamJointKey key = currentSendStats.getKey();
                if (key.isSameStream(uid, isMain)) {
                    currentSenderReport.remove(key);
                    break;
                }
            }
        });
    }

    /**
     * Returns the cached report for this stream or creates one bound to the helper thread with
     * this object as its reporter; repeated calls give the same instance until it is removed or
     * stopStatistics clears the cache.
     */
    public HiCloudRTCStatsReport prepareStatistics(String uid, boolean isMain) {
        String userId = isMain ? uid : uid + "_";
        if (reports.get(userId) != null) {
            return reports.get(userId);
        }
        HiCloudRTCStatsReport report = new HiCloudRTCStatsReport(statisticsThread, this, new StreamJointKey(uid, isMain));
        reports.put(userId, report);
        return report;
    }

    /**
     * Ignored when already running or when the interval is zero or negative; the first tick fires
     * at once and then every interval milliseconds.
     */
    public void startStatistics(int interval) {
        if (timerStarted || interval <= 0) {
            return;
        }

        statsReportInterval = interval;
        HiCloudLog.d(TAG, "startStatistics");
        statsTimer = new Timer("StatTimer");
        statisticsRunnable = new StatisticsRunnable();
        // Runs on the Timer's own thread; the order matters, since the swap is posted before the
        // hook is asked for new reports and the computation is posted last.
        statisticsTask = new TimerTask() {
            public void run() {
                if (statisticsHook != null) {
                    saveLastReport();
                    statisticsHook.getStatistics();
                    // Example: interval 900 gives min(300, 500) = 300 ms of wait; interval 3000
                    // gives min(1000, 500) = 500 ms.
                    int delay = Math.min(statsReportInterval / 3, STATISTICS_REPORT_DELAY);
                    statisticsThread.postRunnableDelayed(statisticsRunnable, delay);
                }
            }
        };

        try {
            // Scheduling can throw, for instance on a cancelled timer; the started flag then stays
            // false so a later call can try again.
            statsTimer.schedule(statisticsTask, 0, interval);
            timerStarted = true;
        } catch (Exception e) {
            HiCloudLog.e(TAG, "Can not schedule statistics timer:" + e);
        }
        HiCloudLog.d(TAG, "startStatistics done");
    }

    /**
     * Same guard and scheduling pattern as startStatistics, but each tick only asks the hook for
     * simple audio stats.
     */
    public void startGetSimpleAudioStats(int interval) {
        if (getSimpleAudioStatsTimerStarted || interval <= 0) {
            return;
        }

        simpleAudioStatsReportTimer = new Timer("SimpleStatTimer");
        simpleAudioStatsReportTask = new TimerTask() {
            public void run() {
                if (statisticsHook != null) {
                    statisticsHook.getSimpleAudioStats();
                }
            }
        };

        try {
            simpleAudioStatsReportTimer.schedule(simpleAudioStatsReportTask, 0, interval);
            getSimpleAudioStatsTimerStarted = true;
        } catch (Exception e) {
            HiCloudLog.e(TAG, "Can not schedule audioLevel report timer:" + e);
        }
    }

    /**
     * Does nothing but log when the audio timer was never started, so it can be called repeatedly.
     */
    public void stopSimpleAudioStatsReport() {
        HiCloudLog.d(TAG, "stopAudioLevelReport:" + getSimpleAudioStatsTimerStarted);
        if (getSimpleAudioStatsTimerStarted) {
            simpleAudioStatsReportTask.cancel();
            simpleAudioStatsReportTask = null;
            simpleAudioStatsReportTimer.cancel();
            simpleAudioStatsReportTimer = null;
            getSimpleAudioStatsTimerStarted = false;
        }
        HiCloudLog.d(TAG, "stopAudioLevelReport done");
    }

    /**
     * Removes the pending computation, cancels task and timer, and clears the report cache only
     * when the timer was running.
     */
    public void stopStatistics() {
        HiCloudLog.d(TAG, "stopStatistics:" + timerStarted);
        if (timerStarted) {
            statisticsThread.removeCallback(statisticsRunnable);
            statisticsRunnable = null;
            statisticsTask.cancel();
            statisticsTask = null;
            statsTimer.cancel();
            statsTimer = null;
            timerStarted = false;
            reports.clear();
        }

        // Baselines and report maps are reset even when no timer ran, so after a restart the first
        // tick records fresh baselines and yields no deltas.
        lastCpuTime = null;
        lastIdleTime = null;
        lastAppCpuTime = null;

        lastReceiverReport.clear();
        lastSenderReport.clear();
        currentReceiverReport.clear();
        currentSenderReport.clear();

        HiCloudLog.d(TAG, "stopStatistics done");
    }

    /**
     * Swap done on the helper thread: last gets this period's reports and current starts empty; a
     * stream with no report in a period has no last entry next period, so no delta is computed for
     * it.
     */
    private void saveLastReport() {
        statisticsThread.postRunnable(() -> {
            lastReceiverReport.clear();
            lastReceiverReport.putAll(currentReceiverReport);
            currentReceiverReport.clear();

            lastSenderReport.clear();
            lastSenderReport.putAll(currentSenderReport);
            currentSenderReport.clear();
        });
    }

    /**
     * Returns the process's total PSS in megabytes, or 0 when no memory info comes back.
     */
    private int memoryStatistics() {
        int memoryPass = 0;
        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        if (memInfo != null && memInfo.length > 0) {
            // Total PSS is in kilobytes, so 153600 KB becomes 150 MB; integer division drops the
            // remainder.
            memoryPass = memInfo[0].getTotalPss() / 1024;
            HiCloudLog.d(TAG, "memoryStatistics:" + memoryPass + "MB");
        }

        return memoryPass;
    }

    /**
     * System CPU share comes from the first line of /proc/stat, and the app share from the
     * process's stat line, both as deltas against the previous sample.
     */
    private void CPUStatistics(HiCloudRTCStats stats) {
        // Total CPU jiffies elapsed since the last sample; also the base for the app CPU share.
        Long globalD = 0L;
        if (procStatFile != null) {
            try {
                procStatFile.seek(0);
                // The first line reads "cpu" followed by two spaces, so splitting on one space
                // leaves an empty toks[1] and the user time at toks[2].
                String[] toks = procStatFile.readLine().split(" ");
                Long idle1 = Long.parseLong(toks[5]);
                // Sums user, nice, system, idle, iowait, irq and softirq jiffies; toks[5] is idle.
                Long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
                        + Long.parseLong(toks[5]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7])
                        + Long.parseLong(toks[8]);

                if (lastCpuTime != null && lastIdleTime != null) {
                    globalD = cpu1 - lastCpuTime;
                    Long idleD = idle1 - lastIdleTime;
                    // Example: 1000 total jiffies elapsed with 700 idle gives 100 - 70 = 30
                    // percent.
                    stats.systemCpu = 100 - (int) ((idleD * 100) / globalD);
                    HiCloudLog.d(TAG, "CPUStatistics system:" + stats.systemCpu);
                }
                lastCpuTime = cpu1;
                lastIdleTime = idle1;
            } catch (IOException e) {
                HiCloudLog.e(TAG, "Can not get system cpu data:" + e);
            }
        }

        if (appStatFile != null) {
            try {
                appStatFile.seek(0);
                String[] proTok = appStatFile.readLine().split(" ");
                // Indices 13 to 16 are utime, stime, cutime and cstime of the process stat line,
                // in jiffies.
                Long cpu2 = Long.parseLong(proTok[13]) + Long.parseLong(proTok[14]) + Long.parseLong(proTok[15]) + Long.parseLong(proTok[16]);
                // Without a system delta, the base is the jiffies an interval spans across all
                // cores: 2000 ms / 10 ms per jiffy * 8 cores = 1600; an app delta of 400 then
                // gives 25 percent.
                if (globalD == 0L) {
                    globalD = ((long) statsReportInterval / jiffyTimeMs) * Runtime.getRuntime().availableProcessors();
                }

                // The first sample only stores the baseline.
                if (lastAppCpuTime != null && globalD != 0L) {
                    stats.appCpu = (int) (((cpu2 - lastAppCpuTime) * 100) / globalD);
                    HiCloudLog.d(TAG, "CPUStatistics app:" + stats.appCpu);
                }
                lastAppCpuTime = cpu2;
            } catch (IOException e) {
                HiCloudLog.e(TAG, "Can not get app cpu data:" + e);
            }
        }
    }

    /**
     * Counts the process's open descriptors and reads the soft limit on open files; both numbers
     * are only written to the log.
     */
    private void fdStatistics() {
        int totalFd = 0;
        int currentFd = 0;
        File file = new File("/proc/" + android.os.Process.myPid() + "/fd/");
        File[] files = file.listFiles();
        if (files != null) {
            currentFd = files.length;
        }

        RandomAccessFile limitsFileRead = null;
        try {
            limitsFileRead = new RandomAccessFile("/proc/" + android.os.Process.myPid() + "/limits", "r");
            limitsFileRead.seek(0);
            // Starting with an empty line makes the first match fail and read the first line; the
            // loop ends on a match, at end of file (readLine returns null) or at an empty line.
            String item = "";
            // Matches the "Max open files" line; group 2 is the soft limit and group 4 the hard
            // limit.
            Pattern p = Pattern.compile("Max open files(\\s+)(\\d+)(\\s+)(\\d+)(\\s+)files");
            while (true) {
                Matcher m = p.matcher(item);
                if (m.find()) {
                    totalFd = Integer.parseInt(m.group(2));
                    break;
                } else {
                    item = limitsFileRead.readLine();
                    if (TextUtils.isEmpty(item)) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            HiCloudLog.d(TAG, "fdStatistics exception:" + e);
        } finally {
            try {
                if (null != limitsFileRead) {
                    limitsFileRead.close();
                }
            } catch (IOException e) {
                //ignore ex
            }
        }
        HiCloudLog.d(TAG, "currentFd:" + currentFd + ",totalFd:" + totalFd);
    }

    /**
     * Levels are reset first so a pass with no matched streams cannot reuse the previous averages;
     * send and receive must both run before setNetLevel combines them.
     */
    private void transmissionStatistics(HiCloudRTCStats stats) {
        receiveStreamsLevel = -1;
        sendStreamsLevel = -1;
        sendStatistics(stats);
        receiveStatistics(stats);
        setNetLevel(stats);
    }

    /**
     * Only levels above zero count; none gives 0 and the value Unknown.
     */
    private void setNetLevel(@NonNull HiCloudRTCStats stats) {
        double temp = 0;
        if (sendStreamsLevel > 0 && receiveStreamsLevel > 0) {
            temp = (sendStreamsLevel + receiveStreamsLevel) / 2;
            // Example: send 0.6 and receive 0.9 average to 0.75, and 0.75 * 4 + 1.5 = 4.5
            // truncates to 4, which is Good; a level of 1 gives 5, which falls to the default,
            // Excellent.
            temp = temp * 4.0 + 1.5;
        } else if (sendStreamsLevel > 0) {
            temp = sendStreamsLevel * 4.0 + 1.5;
        } else if (receiveStreamsLevel > 0) {
            temp = receiveStreamsLevel * 4.0 + 1.5;
        }

        stats.netQuality = convertNetLevel((int) temp);

        HiCloudLog.d(TAG, "netQuality:" + stats.netQuality);
    }

    /**
     * Any value other than 0 to 4, including 5, maps to Excellent.
     */
    private HiCloudRTCBase.NetworkQuality convertNetLevel(int level) {
        switch (level) {
            case 4:
                return HiCloudRTCBase.NetworkQuality.Good;
            case 3:
                return HiCloudRTCBase.NetworkQuality.Poor;
            case 2:
                return HiCloudRTCBase.NetworkQuality.Bad;
            case 1:
                return HiCloudRTCBase.NetworkQuality.Vbad;
            case 0:
                return HiCloudRTCBase.NetworkQuality.Unknown;
            default:
                return HiCloudRTCBase.NetworkQuality.Excellent;
        }
    }

    /**
     * Pairs each current receive report with every previous report for the same stream and fills
     * one remote entry per pair, plus the aggregate loss, rate and direction level.
     */
    private void receiveStatistics(@NonNull HiCloudRTCStats stats) {
        int totalStreams = 0;
        double totalLevel = 0;

        long lostPacketsReceived = 0;
        long totalPacketsReceived = 0;
        long receivedBytes = 0;

        for (Map.Entry<StreamJointKey, HiCloudStatisticsReceiveReport> currentReceiverStreamReport : currentReceiverReport.entrySet()) {
            for (Map.Entry<StreamJointKey, HiCloudStatisticsReceiveReport> lastReceiverStreamReport : lastReceiverReport.entrySet()) {
                StreamJointKey key = currentReceiverStreamReport.getKey();
                if (!key.isSameStream(lastReceiverStreamReport.getKey())) {
                    continue;
                }

                HiCloudStatisticsReceiveReport lastReport = lastReceiverStreamReport.getValue();
                HiCloudStatisticsReceiveReport currentReport = currentReceiverStreamReport.getValue();

                // The timestamp difference divided by 1000 is used as a span in milliseconds,
                // since the rates below multiply by 1000 to get per-second values.
                long statisticsTime = (long) (currentReport.timeStamp - lastReport.timeStamp) / 1000L;
                // Prevents division by zero below; it leaves the whole method, so later streams,
                // the totals and receiveStreamsLevel are not set in this pass.
                if (statisticsTime == 0L) {
                    return;
                }

                HiCloudRTCStats.HiCloudRTCRemoteStatistics remote = stats.createRemoteStatistics();
                remote.userId = key.userId;
                remote.streamType = key.isMain() ? HiCloudRTCBase.VideoStreamType.Main : HiCloudRTCBase.VideoStreamType.Sub;
                if (currentReport.audioPacketsReceive != 0L || currentReport.videoPacketsReceive != 0L) {
                    // Loss in hundredths of a percent from cumulative counts: 30 lost and 970
                    // received give 10000 * 30 / 1000 = 300, that is 3.00%.
                    remote.downLoss = (int) (10000L * (currentReport.audioPacketsLost + currentReport.videoPacketsLost) / (currentReport.audioPacketsLost + currentReport.audioPacketsReceive + currentReport.videoPacketsLost + currentReport.videoPacketsReceive));
                }

                double level = calcDownNetLevelStat(currentReport, lastReport);
                // Same scaling and truncation as setNetLevel: a level of 0.5 gives 3.5, truncated
                // to 3, which is Poor.
                remote.quality = convertNetLevel((int) (level * 4.0 + 1.5));

                remote.width = (int) currentReport.width;
                remote.height = (int) currentReport.height;
                // Example: 30 frames over a 1000 ms span give 1000 * 30 / 1000 = 30 frames per
                // second.
                remote.frameRate = (int) ((1000L * (currentReport.framesReceived - lastReport.framesReceived)) / statisticsTime);
                // Bytes become bits per second: 125000 bytes over 1000 ms give 8 * 125000 * 1000 /
                // 1000 = 1,000,000.
                remote.videoBitrate = (int) (8L * (currentReport.videoBytesReceive - lastReport.videoBytesReceive) * 1000L / statisticsTime);
                remote.audioSampleRate = (int) currentReport.audioSampleRate;
                remote.audioBitrate = (int) (8L * (currentReport.audioBytesReceive - lastReport.audioBytesReceive) * 1000L / statisticsTime);

                stats.remoteStatistics.add(remote);

                lostPacketsReceived += currentReport.audioPacketsLost + currentReport.videoPacketsLost;
                totalPacketsReceived += currentReport.audioPacketsReceive + currentReport.videoPacketsReceive;
                receivedBytes += currentReport.videoBytesReceive - lastReport.videoBytesReceive +
                        (currentReport.audioBytesReceive - lastReport.audioBytesReceive);

                HiCloudLog.d(TAG, remote.userId + ":downLoss:" + remote.downLoss + ",video frameRate:" + remote.frameRate + ",videoBitrate:"
                        + remote.videoBitrate + ",audioBitrate:" + remote.audioBitrate + ",remote.quality:" + remote.quality);
                totalStreams++;
                totalLevel += level;
            }
        }

        // Plain average of per-stream levels; stays -1 when no stream was paired.
        if (totalStreams > 0) {
            receiveStreamsLevel = totalLevel / totalStreams;
        }
        HiCloudLog.d(TAG, "lostPacketsReceived:" + lostPacketsReceived + ",totalPacketsReceived:" + totalPacketsReceived);
        // Aggregate loss uses cumulative packet counts, in the same hundredths-of-a-percent unit
        // as the per-stream values.
        long total = totalPacketsReceived + lostPacketsReceived;
        if (total != 0) {
            stats.downLoss = (int) (10000 * lostPacketsReceived / total);
        }

        // This rate from byte deltas over the nominal interval is only logged; the value kept is
        // the sum computed next.
        stats.receivedRate = (int) (8 * receivedBytes * 1000 / statsReportInterval);
        HiCloudLog.d(TAG, "receivedRate:" + stats.receivedRate);

        int receivedRate = 0;
        for (HiCloudRTCStats.HiCloudRTCRemoteStatistics item : stats.remoteStatistics) {
            receivedRate += item.videoBitrate + item.audioBitrate;
        }
        // The kept rate is the sum of video and audio bitrates over all remote entries in the
        // stats object.
        stats.receivedRate = receivedRate;
        HiCloudLog.d(TAG, "total downLoss:" + stats.downLoss + ",receivedRate:" + stats.receivedRate);
    }

    /**
     * Mirrors receiveStatistics for outgoing streams, also picking the round-trip time reported in
     * the snapshot.
     */
    private void sendStatistics(@NonNull HiCloudRTCStats stats) {
        int rtt = 0;
        int totalStreams = 0;
        double totalLevel = 0;

        long lostPacketsSent = 0;
        long totalPacketsSent = 0;
        long bytesSent = 0;

        for (Map.Entry<StreamJointKey, HiCloudStatisticsSendReport> currentSendStats : currentSenderReport.entrySet()) {
            for (Map.Entry<StreamJointKey, HiCloudStatisticsSendReport> lastSendStats : lastSenderReport.entrySet()) {
                StreamJointKey key = currentSendStats.getKey();
                if (!key.isSameStream(lastSendStats.getKey())) {
                    continue;
                }

                HiCloudStatisticsSendReport lastReport = lastSendStats.getValue();
                HiCloudStatisticsSendReport currentReport = currentSendStats.getValue();

                long statisticsTime = (long) (currentReport.timeStamp - lastReport.timeStamp) / 1000L;
                if (statisticsTime == 0L) {
                    return;
                }

                HiCloudRTCStats.HiCloudRTCLocalStatistics local = stats.createLocalStatistics();
                local.streamType = key.isMain() ? HiCloudRTCBase.VideoStreamType.Main : HiCloudRTCBase.VideoStreamType.Sub;
                if (currentReport.audioPacketsSent != 0L || currentReport.videoPacketsSent != 0L) {
                }
                local.width = (int) currentReport.width;
                local.height = (int) currentReport.height;
                local.frameRate = (int) ((1000L * (currentReport.framesSent - lastReport.framesSent)) / statisticsTime);
                local.videoBitrate = (int) (8L * (currentReport.videoBytesSent - lastReport.videoBytesSent) * 1000L / statisticsTime);
                // Per-sub-stream bitrates are added only when both reports list the same number of
                // sub-streams, which are then paired by index.
                if (currentReport.subStreams != null && lastReport.subStreams != null && currentReport.subStreams.size() == lastReport.subStreams.size()) {
                    for (int index = 0; index < currentReport.subStreams.size(); index++) {
                        local.subVideoBitRates.add((int) (8L * (currentReport.subStreams.get(index).bytesSent - lastReport.subStreams.get(index).bytesSent) * 1000L / statisticsTime));
                    }
                }

                local.audioSampleRate = (int) currentReport.audioSampleRate;
                local.audioBitrate = (int) (8L * (currentReport.audioBytesSent - lastReport.audioBytesSent) * 1000L / statisticsTime);
                if (currentReport.audioPacketsSent != 0L || currentReport.videoPacketsSent != 0L) {
                    // Upstream loss in hundredths of a percent from cumulative counts, the same
                    // formula as downLoss.
                    local.upLoss = (int) (10000L * (currentReport.audioPacketsLost + currentReport.videoPacketsLost) / (currentReport.audioPacketsLost + currentReport.audioPacketsSent + currentReport.videoPacketsLost + currentReport.videoPacketsSent));
                }

                // The main flag chooses which lower bandwidth bound the score uses.
                double level = calcUpNetLevelStat(currentReport, lastReport, local.streamType == HiCloudRTCBase.VideoStreamType.Main);

                local.quality = convertNetLevel((int) (level * 4.0 + 1.5));
                local.captureFrameRate = (int) currentReport.captureFps;

                stats.localStatistics.add(local);

                lostPacketsSent += currentReport.audioPacketsLost + currentReport.videoPacketsLost;
                totalPacketsSent += currentReport.audioPacketsSent + currentReport.videoPacketsSent;
                bytesSent += currentReport.videoBytesSent - lastReport.videoBytesSent +
                        (currentReport.audioBytesSent - lastReport.audioBytesSent);
                // Video RTT is preferred and multiplied by 1000; a later stream with nonzero video
                // RTT overwrites an earlier one, and map order is not fixed.
                if (currentReport.videoRtt != 0) {
                    rtt = (int) (1000 * currentReport.videoRtt);
                }

                // Audio RTT is used only while no nonzero RTT has been found so far.
                if (rtt == 0 && currentReport.audioRtt != 0) {
                    rtt = (int) (1000 * currentReport.audioRtt);
                }

                HiCloudLog.d(TAG, "local:" + key.isMain() + ",video capture frameRate:" + local.captureFrameRate + ",frameRate:" + local.frameRate + ",videoBitrate:"
                        + local.videoBitrate + ",audioBitrate:" + local.audioBitrate + ",statistics time:" + statisticsTime + ",quality:"
                        + local.quality);
                totalStreams++;
                totalLevel += level;
            }
        }

        if (totalStreams > 0) {
            sendStreamsLevel = totalLevel / totalStreams;
        }

        long total = totalPacketsSent + lostPacketsSent;
        if (total != 0) {
            stats.upLoss = (int) (10000 * lostPacketsSent / total);
        }
        // Only logged; the kept send rate is the sum of local video and audio bitrates below.
        stats.sentRate = (int) (8 * bytesSent * 1000 / statsReportInterval);
        HiCloudLog.d(TAG, "sentRate:" + stats.sentRate);
        int sendRate = 0;
        for (HiCloudRTCStats.HiCloudRTCLocalStatistics item : stats.localStatistics) {
            sendRate += item.videoBitrate + item.audioBitrate;
        }

        stats.sentRate = sendRate;
        stats.rtt = rtt;
        HiCloudLog.d(TAG, "total upLoss:" + stats.upLoss + ",sentRate:" + stats.sentRate + ",rtt:" + stats.rtt);
    }

    /**
     * Inverted score where low values are good: RTT 125 within 50..200 gives 1 - 0.5 = 0.5.
     */
    private double FetchRangePercentL(double value, double Min, double Max) {
        return (1 - FetchRangePercentH(value, Min, Max));
    }

    /**
     * Each partial score starts at -1 and is filled only when its input applies; the result is the
     * mean of the filled ones, or 0 when none is filled or either report is null.
     */
    private double calcUpNetLevelStat(HiCloudStatisticsSendReport curstat, HiCloudStatisticsSendReport laststat, boolean main) {
        double rttAudio = -1;
        double levelLostAudio = -1;
        double rttVideo = -1;
        double levelLastVideo = -1;
        double levelBwAll = -1;
        double level = 0;

        if (curstat == null || laststat == null) {
            return level;
        }

        // Loss is scored on the period's packet deltas, so both reports must be unmuted; e.g. 50
        // lost of 1000 sent is 5%, which scores 1.
        if (!curstat.audioMute) {
            rttAudio = FetchRangePercentL(curstat.audioRtt * 1000, RTT_MIN, RTT_MAX);
            if (!laststat.audioMute) {
                long packetsTotal = curstat.audioPacketsSent - laststat.audioPacketsSent;
                long packetsLost = curstat.audioPacketsLost - laststat.audioPacketsLost;
                // Counter resets or a period with no packets sent give no loss score instead of a
                // negative or undefined fraction.
                if (packetsTotal > 0 && packetsLost >= 0) {
                    double fractionLost = 100.0 * packetsLost / packetsTotal;
                    levelLostAudio = FetchRangePercentL(fractionLost, FRACTION_LOST_MIN, FRACTION_LOST_MAX);
                }
            }
        }

        if (!curstat.videoMute) {
            rttVideo = FetchRangePercentL(curstat.videoRtt * 1000, RTT_MIN, RTT_MAX);
            if (!laststat.videoMute) {
                long packetsTotal = curstat.videoPacketsSent - laststat.videoPacketsSent;
                long packetsLost = curstat.videoPacketsLost - laststat.videoPacketsLost;
                if (packetsTotal > 0 && packetsLost >= 0) {
                    double fractionLost = 100.0 * packetsLost / packetsTotal;
                    levelLastVideo = FetchRangePercentL(fractionLost, FRACTION_LOST_MIN, FRACTION_LOST_MAX);
                }
            }

            // Bandwidth is scored only when all three figures are positive.
            if (curstat.availableSendBandwidth > 0 && curstat.targetEncBps > 0 && curstat.actualEncBps > 0) {
                double bwMin = main ? kMinVideoBitrate : kMinVideoBitrateScreenShare;
                // Example for a main stream: 500000 available with a target of 1000000 gives
                // (500000 - 60000) / 940000, about 0.47.
                levelBwAll = FetchRangePercentH(curstat.availableSendBandwidth, bwMin, curstat.targetEncBps);
            }
        }

        int nbLevel = 0;
        if (rttAudio >= 0) {
            level += rttAudio;
            nbLevel++;
        }

        if (rttVideo >= 0) {
            level += rttVideo;
            nbLevel++;
        }

        if (levelLostAudio >= 0) {
            level += levelLostAudio;
            nbLevel++;
        }

        if (levelLastVideo >= 0) {
            level += levelLastVideo;
            nbLevel++;
        }

        if (levelBwAll >= 0) {
            level += levelBwAll;
            nbLevel++;
        }

        // Example: RTT scores 0.67 and 1 with loss score 1 average to about 0.89.
        if (nbLevel > 0) {
            level /= nbLevel;
        } else {
            level = 0;
        }

        HiCloudLog.i(TAG, " level=" + level + " artt=" + rttAudio + " vrtt=" + rttVideo +
                " alost=" + levelLostAudio + " vlost=" + levelLastVideo + " bwl=" + levelBwAll);

        return level;
    }

    /**
     * Downstream score from delay and jitter; the previous report is only checked for null.
     */
    private double calcDownNetLevelStat(HiCloudStatisticsReceiveReport curstat, HiCloudStatisticsReceiveReport laststat) {
        double delayAudio = -1;
        double delayVideo = -1;
        double jitterAudio = -1;
        double jitterVideo = -1;
        boolean lowFrameLevel = false;
        double level = 0;

        if (curstat == null || laststat == null) {
            return level;
        }

        if (!curstat.audioMute) {
            if (curstat.audioEstimateDelay >= 0) {
                delayAudio = FetchRangePercentL(curstat.audioEstimateDelay, DELAY_MIN, DELAY_MAX);
            }
            if (curstat.audioJitter >= 0) {
                jitterAudio = FetchRangePercentL(curstat.audioJitter, JITTER_MIN, JITTER_MAX);
            }
        }

        // Negative delay values are skipped, while video jitter is always scored, and a negative
        // value there scores 1.
        if (!curstat.videoMute) {
            if (curstat.videoEstimateDelay >= 0) {
                delayVideo = FetchRangePercentL(curstat.videoEstimateDelay, DELAY_MIN, DELAY_MAX);
            }

            jitterVideo = FetchRangePercentL(curstat.videoJitter, JITTER_MIN, JITTER_MAX);
            // Two or fewer received frames per second forces the whole level to 0, whatever the
            // other scores.
            if (curstat.receiveFps <= 2) {
                lowFrameLevel = true;
            }
        }

        int nbLevel = 0;
        if (delayAudio >= 0) {
            level += delayAudio;
            nbLevel++;
        }

        if (delayVideo >= 0) {
            level += delayVideo;
            nbLevel++;
        }

        if (jitterAudio >= 0) {
            level += jitterAudio;
            nbLevel++;
        }

        if (jitterVideo >= 0) {
            level += jitterVideo;
            nbLevel++;
        }

        // A forced low-frame level or no scored inputs both give 0.
        if (nbLevel > 0 && !lowFrameLevel) {
            level /= nbLevel;
        } else {
            level = 0;
        }

        HiCloudLog.i(TAG, " level=" + level + " adelay=" + delayAudio + " vdelay=" + delayVideo +
                " ajitter=" + jitterAudio + " vjitter=" + jitterVideo + " bwl=" + -1.0 + " lowFrameLevel=" + lowFrameLevel);

        return level;
    }

    /**
     * Linear position of value between Min and Max, clamped to 0..1; when Max is not above Min
     * only 0 or 1 can result, so the division is never reached.
     */
    private double FetchRangePercentH(double value, double Min, double Max) {
        double level = 1;
        if (value <= Min)
            level = 0;
        else if (value >= Max)
            level = 1;
        else
            level = (value - Min) / (Max - Min);
        return level;
    }

    /**
     * Callbacks to the owner: getStatistics is asked each tick to produce new reports,
     * onStatistics receives the computed snapshot, and the audio pair serves the simple audio
     * timer.
     */
    public interface StatisticsHook {
        void getStatistics();

        void getSimpleAudioStats();

        void onStatistics(HiCloudRTCStats statistics);

        void onSimpleAudioStatsReport(String userId, boolean isMainStream, double audioLevel);
    }

    /**
     * Posted with a delay after each tick so the reports requested by getStatistics are present as
     * current before the deltas are taken.
     */
    private class StatisticsRunnable implements Runnable {

        @Override
        public void run() {
            // Returns early once dispose has cleared the hook.
            if (statisticsHook == null) {
                return;
            }

            // A new snapshot each pass, so entry lists added by the statistics methods start
            // empty.
            HiCloudRTCStats hiCloudRTCStats = new HiCloudRTCStats();
            hiCloudRTCStats.memory = memoryStatistics();
            CPUStatistics(hiCloudRTCStats);
            fdStatistics();
            transmissionStatistics(hiCloudRTCStats);
            statisticsHook.onStatistics(hiCloudRTCStats);
        }
    }
}

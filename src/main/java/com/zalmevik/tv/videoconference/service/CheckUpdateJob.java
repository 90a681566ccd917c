/*
 * Periodic background job that starts an app update check only when no meeting or update UI is
 * active. startScheduler registers job id 100 to run every 12 hours with any network connection,
 * once per process, guarded by the static sJobInfo. When the job fires, onStartJob either defers
 * the check by setting a flag on the RTC engine or asks the current strategy to check for updates
 * right away.
 */
package com.zalmevik.tv.videoconference.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.api.strategy.StrategyFactory;
import com.zalmevik.tv.videoconference.dialog.UpdateConfirmDialog;
import com.zalmevik.tv.videoconference.util.TvUtil;

import tv.quaritix.android.appupdate.updateui.UpdataUiActivity;

public class CheckUpdateJob extends JobService {
    private static final String TAG = "CheckUpdateJob";
    /**
     * Must equal the id passed to JobInfo.Builder in startScheduler, or onStartJob falls to the
     * default case and does nothing.
     */
    private static final int CHECK_UPDATE = 100;

    /**
     * Non-null once a JobInfo has been built, which makes later startScheduler calls return at
     * once.
     */
    private static JobInfo sJobInfo = null;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogUtil.i(TAG, "onStartJob, jobParameters=", jobParameters);
        // With null parameters the id stays 0, which matches no case, so the job does nothing.
        int id = 0;
        if (jobParameters != null) {
            id = jobParameters.getJobId();
            LogUtil.i(TAG, "onStartJob, jobId=", id);
        }
        switch (id) {
            case CHECK_UPDATE: {
                MeetingActivity meet = AppExitManager.getInstance().find(MeetingActivity.class);
                UpdataUiActivity update = AppExitManager.getInstance().find(UpdataUiActivity.class);
                boolean updating;
                // On VHD devices an update counts as in progress when the confirm dialog exists;
                // otherwise it counts when UpdataUiActivity is found.
                if (TvUtil.isVhd()) {
                    updating = UpdateConfirmDialog.exist();
                } else {
                    updating = update != null;
                }
                LogUtil.i(TAG, "checkupdate, meet:", meet, ", updating:", updating);
                // An open meeting or an update in progress defers the check by setting the
                // engine's flag instead of checking now.
                if (meet != null || updating) {
                    RtcWrapper.rtcEngine().setNeedCheckUpdate(true);
                } else {
                    StrategyFactory.getStrategy().checkUpdate();
                }
                break;
            }
            default:
                break;
        }
        // false reports the work as finished on this call; the periodic schedule stays in place.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogUtil.i(TAG, "onStopJob");
        return false;
    }

    /**
     * synchronized, so concurrent callers schedule the job at most once.
     */
    public static synchronized void startScheduler(Context context) {
        if (sJobInfo != null) {
            return;
        }
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(100, new ComponentName(context, CheckUpdateJob.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // 12 * 60 * 60 * 1000 = 43,200,000 ms, which is 12 hours.
            builder.setPeriodic(12 * 60 * 60 * 1000L);
            sJobInfo = builder.build();
            scheduler.schedule(sJobInfo);
            LogUtil.i(TAG, "startScheduler:", sJobInfo.getIntervalMillis());
        } catch (Throwable t) {
            LogUtil.e(TAG, "startScheduler error:", t);
        }
    }
}

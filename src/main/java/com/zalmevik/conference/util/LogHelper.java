/*
 * Zips the phone logs, uploads the archive and reports the outcome to a listener.
 * uploadLogAndReport stores the listener, sets the auto-report flag on the shared ZipModel,
 * obtains the zip model and schedules mZipRunnable after 500 ms; the runnable waits while
 * ZipUtils.sZipping is set, then uploads the local file and, on success or failure, deletes it and
 * notifies the listener with the server path. A call made before a pending run starts replaces the
 * listener and zip model that run will use.
 */
package com.zalmevik.conference.util;

import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.ZipModel;
import com.zalmevik.conference.http.HttpApi;
import com.zalmevik.conference.task.TaskService;

public class LogHelper {
    private static final String TAG = LogHelper.class.getSimpleName();
    private UploadListener mUploadListener;
    private ZipModel mZip;
    private Runnable mZipRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.d(TAG, "mZipRunnable sZipping:", ZipUtils.sZipping);
            // Polls every 100 ms by re-posting this same runnable until zipping ends; the wait has
            // no upper bound.
            if (ZipUtils.sZipping) {
                TaskService.getInstance().doBackTask(mZipRunnable, 100L);
                return;
            }

            // Paths are copied into finals so the callbacks report this run's values even if mZip
            // is replaced later.
            final String logPath = mZip.getServerPath();
            final String localPath = mZip.getLocalPath();
            HttpApi.getInstance().uploadFile(mZip.getLocalPath(), new HttpApi.Callback<Boolean>() {
                @Override
                public void success(Boolean result) {
                    LogUtil.d(TAG, "uploadFile success:", result);
                    // The local archive is deleted whether the upload succeeds or fails.
                    TaskService.getInstance().doDbTask(() -> FileUtil.deleteFile(localPath));
                    if (mUploadListener != null) {
                        mUploadListener.uploadFinished(result, logPath);
                    }
                }

                @Override
                public void fail(int code, String info) {
                    LogUtil.d(TAG, "uploadFile fail code:", code, ",info:", info);
                    TaskService.getInstance().doDbTask(() -> FileUtil.deleteFile(localPath));
                    if (mUploadListener != null) {
                        // A failure reports false; the code and info are only logged.
                        mUploadListener.uploadFinished(false, logPath);
                    }
                }
            });
        }
    };

    public void uploadLogAndReport(UploadListener l) {
        uploadLogAndReport(false, l);
    }

    public void uploadLogAndReport(boolean isAutoReport, UploadListener l) {
        mUploadListener = l;
        ZipModel.getInstance().setAutoReport(isAutoReport);
        mZip = ZipModel.handlePhoneZipLog(false);
        TaskService.getInstance().doBackTask(mZipRunnable, 500L);
    }

    public interface UploadListener {
        void uploadFinished(boolean result, String logPath);
    }
}

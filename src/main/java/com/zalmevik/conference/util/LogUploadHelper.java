/*
 * Zips logs on the TaskService database queue, uploads the zip through HttpApi and reports the
 * outcome to one UploadListener. uploadLog stores the request type and listener, and the zip
 * callback then drives onFinishZip. Every path ends in onUploaded, which decides whether to delete
 * the local zip and then clears mZip. The fields are shared by these callbacks and are overwritten
 * by each uploadLog call.
 */
package com.zalmevik.conference.util;

import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.ZipModel;
import com.zalmevik.conference.http.HttpApi;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;

public class LogUploadHelper {

    private static final String TAG = "LogUploadHelper";

    private ZipModel mZip;
    private String mLocalPath;
    @Type
    private int mInitType;
    private UploadListener mUploadListener;


    public void uploadLog(@Type int type, UploadListener listener) {
        mInitType = type;
        mUploadListener = listener;
        // Zipping runs off the caller's thread. TV builds pass the customer id, while phone builds
        // do not.
        TaskService.getInstance().doDbTask(() -> {
            if (BaseUtil.sIsTv) {
                mZip = ZipModel.handleTvZipLog(type, SPUtil.getInstance().getCustomerId(),
                        isZipSuccess -> onFinishZip(isZipSuccess));
            } else {
                mZip = ZipModel.handlePhoneZipLog(type, isZipSuccess -> onFinishZip(isZipSuccess));
            }
            // The zip's local path is read once here and reused by onFinishZip as the file to
            // upload.
            mLocalPath = mZip.getLocalPath();
        });
    }

    public interface UploadListener {
        /**
         * isAttempt is false when zipping failed before any upload was made. remotePath is empty
         * when no zip is held.
         */
        void uploaded(boolean isAttempt, boolean success, String remotePath);
    }

    private void onFinishZip(boolean success) {
        if (!success) {
            // A failed zip skips the network call and reports that no attempt was made.
            onUploaded(false,false);
            return;
        }

        HttpApi.getInstance().uploadFile(mLocalPath, new HttpApi.Callback<Boolean>() {
            @Override
            public void success(Boolean uploadSuccess) {
                LogUtil.d(TAG,"uploadFile success:", uploadSuccess);
                onUploaded(true, uploadSuccess);
            }

            @Override
            public void fail(int code, String msg) {
                LogUtil.d(TAG,"uploadFile fail:", code, ",info:", msg);
                onUploaded(true, false);
            }
        });
    }

    /**
     * onUploaded 用作兼容 fast和auto异步时上传处理
     * @param isUploaded 是否当前mZip触发上传
     * @param success 上传是否成功
     */
    private void onUploaded(boolean isUploaded, boolean success) {
        LogUtil.d(TAG, "onUploaded:", mInitType, " -> ", ((mZip != null) ? mZip.mType : ",isZipping"));

        // With no zip held, the listener gets no attempt, no success and an empty remote path.
        if (mZip == null) {
            if (mUploadListener != null) {
                mUploadListener.uploaded(false,
                        false, "");
            }
            return;
        } else if (success || (mInitType != Type.AUTO) || (mZip.mType == mInitType)) {
            String localPath = mZip.getLocalPath();
            TaskService.getInstance().doDbTask(() -> {
                FileUtil.deleteFile(localPath);
            });
        }
        if (mUploadListener != null) {
            mUploadListener.uploaded(isUploaded, success, mZip.getServerPath());
        }
        // Clearing mZip means that a later onUploaded without a new uploadLog reports no zip.
        mZip = null;
    }

    public @interface Type {
        int DEFAULT = 0;
        int AUTO = 1;
        int TRACE = 2;
        int FAST = 3;
        int GET_LOGS = 4;
    }

}

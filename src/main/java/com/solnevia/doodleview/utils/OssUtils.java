/*
 * Uploads a file to object storage through com.prilalio.doodle.utils.OssUtils. updateImage copies
 * the upload settings into the library config and starts the upload. The library's callbacks are
 * then turned into this class's callback, which reports the object key and file size given by the
 * caller.
 */
package com.solnevia.doodleview.utils;

import android.content.Context;

/**
 * 对象存储上传(v1), 由 com.prilalio.doodle.utils.OssUtils 完成上传
 */
public class OssUtils {

    /**
     * Every callback gets objPath from updateImage as the object key.
     */
    public interface OssUpCallback {
        void onProgress(long currentSize, long totalSize);

        void onSuccess(String objectKey, String url, long fileSize);

        void onFailure(String objectKey, Object error);
    }

    /**
     * Read once each time updateImage starts, so setting a new callback later does not reach
     * uploads already running.
     */
    private OssUpCallback mCallback;

    public void setOssUpCallback(OssUpCallback callback) {
        mCallback = callback;
    }

    /**
     * The arguments reach the library as (path, fileUrl, objPath), in a different order from this
     * method's parameters. The size is passed back as given, not measured.
     */
    public void updateImage(Context context, OssUtilConfig config, String fileUrl, String objPath, String path, long size) {
        com.prilalio.doodle.utils.OssUtils.OssConfig cfg = new com.prilalio.doodle.utils.OssUtils.OssConfig();
        cfg.bucket = config.BUCKET_NAME;
        cfg.endpoint = config.OSS_ENDPOINT;
        cfg.accessKeyId = config.OSS_ACCESS_KEY_ID;
        cfg.accessKeySecret = config.OSS_ACCESS_KEY_SECRET;
        cfg.accessToken = config.OSS_ACCESS_KEY_TOKEN;
        cfg.accessExpiration = config.OSS_ACCESS_KEY_EXPIRATION;
        // Captured in a final local so the anonymous callback keeps the listener that was set when
        // the upload started.
        final OssUpCallback callback = mCallback;
        com.prilalio.doodle.utils.OssUtils.updateFile(cfg, new com.prilalio.doodle.utils.OssUtils.OssUpCallback() {
            @Override
            public void onSuccess(String p, String url) {
                // Reports objPath and the size from the caller, not the path the library gives
                // back.
                if (callback != null) callback.onSuccess(objPath, url, size);
            }

            @Override
            public void onProgress(long currentSize, long totalSize) {
                if (callback != null) callback.onProgress(currentSize, totalSize);
            }

            @Override
            public void onFailure(String p) {
                // The library gives no error object, so onFailure always receives null as its
                // error.
                if (callback != null) callback.onFailure(objPath, null);
            }
        }, path, fileUrl, objPath);
    }
}

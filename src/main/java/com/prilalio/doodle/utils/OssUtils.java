/*
 * Uploads one local file to object storage with a blocking HTTP PUT and reports the outcome
 * through a callback on the calling thread. The target URL is built from bucket, endpoint and
 * object path and then passed through ConfigUtils.mapUrl. The temporary credentials travel in
 * request headers.
 */
package com.prilalio.doodle.utils;

import com.prilalio.doodle.content.MimeType;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 对象存储上传: 以临时凭证把文件 PUT 到 https://{bucket}.{endpoint}/{objPath}
 */
public class OssUtils {
    private static final String TAG = "OssUtils";
    /**
     * One shared client, so all uploads reuse its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * Plain holder for the storage location and temporary credentials.
     */
    public static class OssConfig {
        public String bucket;
        public String endpoint;
        public String accessKeyId;
        public String accessKeySecret;
        public String accessToken;
        public String accessExpiration;
    }

    public interface OssUpCallback {
        void onSuccess(String path, String url);

        void onProgress(long currentSize, long totalSize);

        void onFailure(String path);
    }

    /**
     * @param path    本地文件
     * @param fileUrl 上传成功后的访问地址
     * @param objPath 存储中的对象路径
     */
    public static void updateFile(OssConfig config, OssUpCallback callback, String path, String fileUrl, String objPath) {
        // execute blocks until the response arrives, so this must not run on the main thread.
        // callback must be non-null, since every path calls it.
        File file = new File(path);
        if (config == null || !file.isFile()) {
            callback.onFailure(path);
            return;
        }
        String endpoint = config.endpoint.replaceFirst("^https?://", "");
        String url = ConfigUtils.getInstance().mapUrl("https://" + config.bucket + "." + endpoint + "/" + objPath);
        Request request = new Request.Builder().url(url)
                .header("x-oss-security-token", config.accessToken == null ? "" : config.accessToken)
                .header("x-oss-access-key-id", config.accessKeyId == null ? "" : config.accessKeyId)
                .put(RequestBody.create(MediaType.parse(MimeType.getFileType(path)), file))
                .build();
        // A 2xx response reports a single onProgress with the full file length, then onSuccess
        // with fileUrl. Any other status, or an IOException, is logged and calls onFailure with
        // the local path.
        try (Response response = CLIENT.newCall(request).execute()) {
            if (response.isSuccessful()) {
                callback.onProgress(file.length(), file.length());
                callback.onSuccess(path, fileUrl);
            } else {
                BoardLog.e(TAG, "updateFile:" + response.code());
                callback.onFailure(path);
            }
        } catch (IOException e) {
            BoardLog.e(TAG, "updateFile:", e);
            callback.onFailure(path);
        }
    }
}

package com.zalnovia.account;

/**
 * Callbacks of the account SDK. The TorvoDexAcc* wrappers hand them to native code.
 */
public class ITorvoDexAccountCallback {
    /**
     * 异步请求结果: the request id returned by the call, and the reply JSON.
     */
    public interface AccAsynResult {
        void onAsynResult(long ret, String result);
    }

    /**
     * SDK 日志输出.
     */
    public interface AccLogWriter {
        void onWrite(int level, int length, String log);
    }

    /**
     * 升级包下载: progress returns whether to go on; events report the download's state.
     */
    public interface AccUpgrade {
        boolean onDownloadProgress(int cur, int total);

        void onEvent(int type, int percent);
    }
}

/*
 * Declares native reporting calls backed by the HiLogReport library, which the static block loads
 * when the class is initialized, and hands out one shared instance through Get(). initialize and
 * createDict return long values that the other native methods accept as long arguments.
 */
package com.zalmevik.logreport;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;

public class LogReportNative {
    private  final static String TAG = "LogReportNative";

    public static LogReportNative  Get()
    {
        // The holder class is initialized only on the first Get call, and JVM class initialization
        // guarantees the instance is built once even under concurrent calls.
        return LogReportNative.SingletonLogReport.instance;
    }

    private static class SingletonLogReport {
        private static LogReportNative instance = new LogReportNative();
    }
    /**
     * Levels 2, 3 and 4 go to info, warning and error logging; any other level is dropped
     * silently.
     */
    private void OnLog(int level,String msg){
        if(level == 2){
            HiCloudLog.i(TAG,msg);
        }
        else if(level == 3){
            HiCloudLog.w(TAG,msg);
        }
        else if(level == 4){
            HiCloudLog.e(TAG,msg);
        }
    }

    public native  long initialize(String appid, String gw_svcid, String customer, String hcid, String cloudtype, String url);
    public native boolean reportJson(long long_ptr, String tag, String json);
    public native long createDict();
    public native boolean addToDict(long long_ptr,String key,String value);
    public native boolean reportDict(long long_ptr, String appid, long long_ptr2);
    public native boolean releaseDict(long long_ptr);
    public native boolean destroy(long ptr);
    static {
        // Runs once at class initialization, before any native method can be invoked; if the
        // library cannot be found, an UnsatisfiedLinkError is thrown.
        System.loadLibrary("HiLogReport");
    }

}

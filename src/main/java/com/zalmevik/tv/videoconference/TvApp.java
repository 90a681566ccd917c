/*
 * Application entry that does one-time setup only in the app's main process. It works out the
 * current process's name suffix; if there is one, it logs and returns at once. In the main process
 * it initializes the meeting API, registers two broadcast receivers, installs the crash handler
 * and, when an account mode is enabled, creates an AccountModule and starts its account info
 * setup. attachBaseContext installs MultiDex before onCreate runs.
 */
package com.zalmevik.tv.videoconference;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.util.CrashHandler;
import com.zalmevik.tv.videoconference.api.MeetFactory;
import com.zalmevik.tv.videoconference.service.StrReceiver;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;

public class TvApp extends Application {

    private static final String TAG = "TvApp";
    /**
     * Created only in the main process and only when TvUtil reports an account mode; it stays null
     * otherwise.
     */
    private AccountModule mAccountModule;

    @Override
    public void onCreate() {
        super.onCreate();
        // An empty suffix means the main process. A null result (no running process matched this
        // pid) is also empty to TextUtils.isEmpty, so setup runs in that case too.
        final String currentProcessSuffix = getCurrentProcessSuffix(this);
        LogUtil.i(TAG, "application start, process:", currentProcessSuffix);
        //子进程中不做初始化
        if(!TextUtils.isEmpty(currentProcessSuffix)){
            LogUtil.i(TAG, "do nothing in sub process");
            return;
        }
        //初始化会议
        MeetFactory.api().init(this);
        registerPrivateReceiver();
        CrashHandler.getInstance().init();
        if (TvUtil.useAccountApp() || TvUtil.useAccountAppUpdate()){
            mAccountModule = new AccountModule();
            // 初始化自动登录服务
            mAccountModule.initAccountInfo();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    /**
     * Kept in fields so the same instances can be passed to unregisterReceiver.
     */
    StrReceiver mStrReceiver;
    CheckUpdateUtil.AppUpdateReceiver mAppUpdateReceiver;
    private void registerPrivateReceiver() {

        mStrReceiver = new StrReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("android.intent.action.ACTION_PANEL_ON");
        registerReceiver(mStrReceiver, mFilter);

        mAppUpdateReceiver = new CheckUpdateUtil.AppUpdateReceiver();
        mFilter = new IntentFilter();
        // These action strings end directly with this app's package name, with no separator. An
        // app with package p listens for the upgrade-reply action followed by p.
        mFilter.addAction("com.zalmevik.hicloud.update.appUpgradeReply" + getPackageName());
        mFilter.addAction("com.zalmevik.hicloud.update.finishapp" + getPackageName());
        mFilter.addAction("videoconference.update.pending");
        registerReceiver(mAppUpdateReceiver, mFilter);
    }

    private void unRegisterPrivateReceiver() {
        try {
            unregisterReceiver(mStrReceiver);
            unregisterReceiver(mAppUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "" when the process name equals the package name or has no colon after its first
     * character. For a name like "pkg:push" it returns the part after the first colon, "push". It
     * returns null when no running process has this pid.
     */
    private String getCurrentProcessSuffix(Context context) {
        final int pid = android.os.Process.myPid();
        final ActivityManager manager = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        if(manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if(process.pid == pid){
                    final String currentProcessName =  process.processName;
                    if(this.getApplicationInfo().packageName.equals(currentProcessName)) {
                        return "";
                    }else if(currentProcessName.indexOf(':') > 0){
                        return currentProcessName.split(":")[1];
                    }
                    return "";
                }
            }
        }else{
            // With no ActivityManager or no process list, the process is treated as the main one.
            return "";
        }
        return null;
    }
}

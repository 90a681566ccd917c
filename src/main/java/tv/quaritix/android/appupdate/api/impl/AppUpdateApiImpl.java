/*
 * Stores the app's context and package name in shared Global fields, and on the first run clears
 * leftover files under the app's files directory at appupdate/. It then offers four update entry
 * points. Each one returns early if an upgrade is already flagged or the token is empty; otherwise
 * it records the token, sets the upgrading flag and starts a check task with the current DOMAIN
 * and a mode number. DOMAIN and HTTPS are static, so a setDomain or setHttps call must come before
 * an update call for that call to use the new value.
 */
package tv.quaritix.android.appupdate.api.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import tv.quaritix.android.appupdate.api.AppUpdateApi;
import tv.quaritix.android.appupdate.checkupdate.CheckAppUpdateByButton;
import tv.quaritix.android.appupdate.checkupdate.CheckAppUpdateService;
import tv.quaritix.android.appupdate.global.Global;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;
import tv.quaritix.android.appupdate.utils.SUSLog;

public class AppUpdateApiImpl implements AppUpdateApi {
    private static final String TAG = AppUpdateApiImpl.class.getSimpleName() + "Tag";

    /**
     * Being static, a domain set through any instance is shared by all instances and returned by
     * getDomain.
     */
    private static String DOMAIN = "upgrade-service.example";
    /**
     * Only stored here and exposed through isHttps; none of the update methods in this class read
     * it.
     */
    private static boolean HTTPS = true;
    private final Context mContext;

    public AppUpdateApiImpl(Context context){
        mContext = context;
        // Each construction overwrites the Global fields, so the most recently created instance
        // supplies the context.
        Global.sContext = mContext;

        Global.sPkgName = mContext.getPackageName();
        SUSLog.d(TAG, "sPkgName = " + Global.sPkgName);

        //APK内部文件夹存在残留,需要清空保持代码一致性
        SharedPreferences sp = context.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The flag is read before false is written, so only the first construction with fresh
        // preferences sees true.
        boolean isFirstRun = sp.getBoolean("IsFirstRun", true);
        /* commit 允许阻塞 */
        editor.putBoolean("IsFirstRun", false).commit();
        if(isFirstRun){
            SUSLog.d(TAG, "is first run");
            String upgradeDirPrefix = context.getFilesDir().getAbsolutePath();
            // If the path is empty, the clear is skipped, but the flag has already been set to
            // false.
            if(TextUtils.isEmpty(upgradeDirPrefix)){
                SUSLog.d(TAG,"fail to get upgradeDirPrefix");
            }else{
                AppUpdateUtil.clearDirAll(upgradeDirPrefix + "/appupdate/");
            }
        }else{
            SUSLog.d(TAG, "not the first run");
        }
    }

    public AppUpdateApiImpl setDomain(String domain){
        if(!TextUtils.isEmpty(domain)){
            DOMAIN = domain;
        }
        return this;
    }

    public AppUpdateApiImpl setHttps(boolean https){
        HTTPS = https;
        return this;
    }

    public static String getDomain(){
        return DOMAIN;
    }

    public static boolean isHttps(){
        return HTTPS;
    }

    @Override
    public void update(String token) {
        SUSLog.d(TAG, "update" + ", domain" + DOMAIN);
        // The flag is not cleared anywhere in this class, so while it stays true every entry point
        // returns without starting a task.
        if(Global.sIsUpgrading){
            SUSLog.d(TAG, "upgrade already running");
            return;
        }

        // A null or empty token returns before the flag is set, so it does not block later calls.
        if(TextUtils.isEmpty(token)){
            return;
        }

        Global.token = token;
        Global.sIsUpgrading = true;
        CheckAppUpdateService.NewCheckAppUpdateTask(mContext, token, DOMAIN, 0);
    }

    @Override
    public void updateByButton(String token) {
        SUSLog.d(TAG, "updateByButton" + ", domain" + DOMAIN);
        if(Global.sIsUpgrading){
            SUSLog.d(TAG, "upgrade already running");
            return;
        }
        if(TextUtils.isEmpty(token)){
            return;
        }
        Global.token = token;
        Global.sIsUpgrading = true;
        // This is the only entry point that uses the button task class; the other three pass modes
        // 0, 1 or 2 to the service task.
        CheckAppUpdateByButton.NewCheckAppUpdateTask(mContext, token, DOMAIN, 0);
    }

    @Override
    public void updateForService(String token) {
        SUSLog.d(TAG, "updateForService" + ", domain" + DOMAIN);
        if(Global.sIsUpgrading){
            SUSLog.d(TAG, "upgrade already running");
            return;
        }
        if(TextUtils.isEmpty(token)){
            return;
        }
        Global.token = token;
        Global.sIsUpgrading = true;
        CheckAppUpdateService.NewCheckAppUpdateTask(mContext, token, DOMAIN, 1);
    }

    @Override
    public void updateWithDownload(String token) {
        SUSLog.d(TAG, "updateWithDownload" + ", domain" + DOMAIN);
        if(Global.sIsUpgrading){
            SUSLog.d(TAG, "upgrade already running");
            return;
        }
        if(TextUtils.isEmpty(token)){
            return;
        }
        Global.token = token;
        Global.sIsUpgrading = true;
        CheckAppUpdateService.NewCheckAppUpdateTask(mContext, token, DOMAIN, 2);
    }
}

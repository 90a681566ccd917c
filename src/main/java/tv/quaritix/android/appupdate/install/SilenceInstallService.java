/*
 * Installs an APK silently on the IntentService worker thread, one queued intent at a time.
 * NewSilenceInstallTask queues the file path, and onHandleIntent reports the install start. It
 * then tries the host hook in AppUpdateUtil.mInterface, or calls silentInstallApk, which invokes
 * the hidden PackageManager.installPackage through reflection with an observer. The worker polls
 * the shared volatile installStatus every 100 ms until the observer callback or a failure path
 * replaces the unfinished value. Failures report INSTALL_FAIL and zero the stored upgrade version
 * code.
 */
package tv.quaritix.android.appupdate.install;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

import tv.quaritix.android.appupdate.global.ConstantUpg.IEventCode;
import tv.quaritix.android.appupdate.global.ConstantUpg.ISharedPrefsKey;
import tv.quaritix.android.appupdate.report.EventReporter;
import tv.quaritix.android.appupdate.utils.AppUpdateUtil;
import tv.quaritix.android.appupdate.utils.SUSLog;

/**
 * Service to silence install Apk.
 *
 */
public class SilenceInstallService extends IntentService {

    private static final String TAG = "SilenceInstallService";
    /**
     * Volatile because the observer writes it on another thread while the worker thread polls it.
     */
    private volatile int installStatus = INSTALL_UNFINISHED;// Current installation status
    private static final int INSTALL_SUCCEEDED = 1;// Install success flag
    private static final int INSTALL_REPLACE_EXISTING = 2;// Replace install flag
    private static final int INSTALL_FAILED_NO_PERMISSION = 99999;// No permission flag
    /**
     * Unfinished shares the value 2 with the replace flag. Any other value ends the wait loop: 1
     * for success, the negative system failure codes, or 99999.
     */
    private static final int INSTALL_UNFINISHED = INSTALL_REPLACE_EXISTING;// Install unfinished flag

    public SilenceInstallService() {
        super("SilenceInstallService");
    }

    /**
     * IntentService queues each started intent, so several calls install one after another on a
     * single worker thread.
     */
    public static void NewSilenceInstallTask(Context ctx, String filePath) {
        Intent it = new Intent(ctx, SilenceInstallService.class);
        it.putExtra("filePath", filePath);
        ctx.startService(it);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        String filePath = intent.getStringExtra("filePath");
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        SUSLog.d(TAG, "filePath=" + filePath);
        // Reset for each intent, because the same instance may handle several queued intents and
        // an earlier result would otherwise end the wait loop at once.
        installStatus = INSTALL_UNFINISHED;
        AppUpdateUtil.reportInstallbegin(); // once call to install, report once

        if (AppUpdateUtil.mInterface == null) {
            // Call the system API to install
            silentInstallApk(getPackageName(), filePath);
        } else {
            // Call the API provided by the customer to install
            if (!AppUpdateUtil.mInterface.silentInstallApk(getApplicationContext(), filePath)) {
                // The host hook returned false, so the system installer is tried with this app's
                // own package name.
                silentInstallApk(getPackageName(), filePath);
            } else {
                // Come to here represent install successful
                installStatus = INSTALL_SUCCEEDED;
            }
        }

        // Wait until the install observer reports a result
        while (INSTALL_UNFINISHED == installStatus) {
            // An interrupt is only printed, so the loop keeps waiting until installStatus changes.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (INSTALL_SUCCEEDED == installStatus) {
            SUSLog.d(TAG, "-----While End!!! installStatus is INSTALL_SUCCEEDED:" + installStatus);
        } else {
            SUSLog.d(TAG, "-----While End!!! installStatus is INSTALL_FAILED:" + installStatus);
        }
    }

    public void silentInstallApk(String packageName, String apkPath) {
        Uri uri = Uri.fromFile(new File(apkPath));
        int installFlags = 0;
        PackageManager pm = getPackageManager();
        try {
            // If the package is found, flag 2 is passed so the system replaces the existing
            // install; otherwise the flags stay 0.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (pi != null) {
                installFlags = INSTALL_REPLACE_EXISTING;
            }
        } catch (Throwable e) {
            // The install is still attempted after a failed lookup, and a later observer callback
            // overwrites this 99999.
            setInstallStatus(INSTALL_FAILED_NO_PERMISSION);
            e.printStackTrace();
        }
        PackageInstallObserver observer = new PackageInstallObserver();
        // Signature (Uri, IPackageInstallObserver, int, String) is built by reflection because
        // installPackage is not in the public SDK; the observer type is loaded by name.
        Class<?>[] types = new Class[4];
        try {
            types[0] = Uri.class;
            types[1] = Class.forName("android.content.pm.IPackageInstallObserver");
            types[2] = int.class;
            types[3] = String.class;
            Method method = getPackageManager().getClass().getDeclaredMethod("installPackage", types);
            SUSLog.d(TAG, "installPackage=" + method);
            method.setAccessible(true);
            // The call returns before installing finishes; the result arrives through
            // packageInstalled, which ends the wait loop.
            method.invoke(getPackageManager(), uri, observer, installFlags, packageName);
        } catch (Throwable e) {
            // Any lookup or invoke failure lands here, and setting 99999 below is what lets the
            // wait loop in onHandleIntent exit.
            EventReporter.reportError(IEventCode.INSTALL_FAIL, INSTALL_FAILED_NO_PERMISSION);
            SharedPreferences.Editor edit = getSharedPreferences("upgrade", Context.MODE_PRIVATE).edit();
            edit.putInt(ISharedPrefsKey.UPGRADE_VERSION_CODE, 0); // Set to 0 for error
            edit.commit();
            setInstallStatus(INSTALL_FAILED_NO_PERMISSION);
            e.printStackTrace();
        }
    }

    /**
     * Binder callback from the system installer, run outside the worker thread.
     */
    class PackageInstallObserver extends IPackageInstallObserver.Stub {

        @Override
        public void packageInstalled(String packageName, int returnCode) {
            SUSLog.d(TAG, "installedFlag is " + returnCode);

            synchronized (this) {
                setInstallStatus(returnCode);
                SUSLog.d(TAG, "installStatus Set to " + returnCode);
                // Any code but 1 counts as failure; for example -4 (insufficient storage) is
                // reported and the version code is cleared, while 1 leaves the preferences
                // untouched.
                if (INSTALL_SUCCEEDED != returnCode) {
                    EventReporter.reportError(IEventCode.INSTALL_FAIL, returnCode);
                    SharedPreferences.Editor edit = getSharedPreferences("upgrade", Context.MODE_PRIVATE).edit();
                    edit.putInt(ISharedPrefsKey.UPGRADE_VERSION_CODE, 0); // Set to 0 for error
                    edit.commit();
                }
            }
        }
    }

    public int getInstallStatus() {
        return installStatus;
    }

    public void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }
}

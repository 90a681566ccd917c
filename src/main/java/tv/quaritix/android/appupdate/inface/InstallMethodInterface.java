/*
 * Install hooks a host app can supply; when silentInstallApk returns false, the silent-install
 * service uses the system installer instead.
 */
package tv.quaritix.android.appupdate.inface;

import android.content.Context;

/**
 * Install methods for pass in
 *
 */
public interface InstallMethodInterface {
    public boolean installApk(Context context, String apkFilePath);

    public boolean silentInstallApk(Context context, String apkFilePath);

    public int changeUpdateMethod(int networkType);

}

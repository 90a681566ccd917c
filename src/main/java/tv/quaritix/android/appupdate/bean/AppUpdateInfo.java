/*
 * Holds one update's details as a Serializable bean, read and written only through getters and
 * setters with no checks, so unset fields stay null or zero. The fields cover four groups: the
 * installed app (package, name, icon id, local version); the offered version (code, name,
 * description, flag, install method, switches); the full and diff packages (size, URL and MD5
 * each); and local paths for the download folder, the final package and two temporary files.
 * toString gives a short summary for logs.
 */
package tv.quaritix.android.appupdate.bean;

import java.io.Serializable;

/**
 * One update as the check found it: the app here, the version offered, the full package and the
 * diff package (url, size, MD5) and where they are downloaded. Travels in intents.
 */
public class AppUpdateInfo implements Serializable {
    /**
     * A fixed version id lets objects serialized earlier still read back after compatible changes,
     * such as added fields; changing it makes them unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String packageName;
    private String appName;
    /**
     * An int id supplied by the caller; this class does not resolve it.
     */
    private int appIcon;
    /**
     * Local and target version codes are plain ints. Nothing here compares them, so callers decide
     * whether the target is newer.
     */
    private int localVersionCode;
    private String localVersionName;
    private int targetVersionCode;
    private String targetVersionName;
    private String updateDesc;
    private int updateFlag;
    private int installMethod;
    private long switches;
    /**
     * Sizes are long, so packages beyond int's range of about 2 GB still fit.
     */
    private long apkSize;
    private String apkDownloadUrl;
    private String apkMD5;
    private long diffSize;
    private String diffDownwloadUrl;
    private String diffMD5;
    /**
     * Each path is stored separately; nothing here derives the package or temp paths from the
     * folder path.
     */
    private String downloadDirPath;
    private String downloadApkPath;
    private String downloadApkTempPath;
    private String downloadDiffTempPath;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(int appIcon) {
        this.appIcon = appIcon;
    }

    public int getLocalVersionCode() {
        return localVersionCode;
    }

    public void setLocalVersionCode(int localVersionCode) {
        this.localVersionCode = localVersionCode;
    }

    public String getLocalVersionName() {
        return localVersionName;
    }

    public void setLocalVersionName(String localVersionName) {
        this.localVersionName = localVersionName;
    }

    public int getTargetVersionCode() {
        return targetVersionCode;
    }

    public void setTargetVersionCode(int targetVersionCode) {
        this.targetVersionCode = targetVersionCode;
    }

    public String getTargetVersionName() {
        return targetVersionName;
    }

    public void setTargetVersionName(String targetVersionName) {
        this.targetVersionName = targetVersionName;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public void setUpdateDesc(String updateDesc) {
        this.updateDesc = updateDesc;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getInstallMethod() {
        return installMethod;
    }

    public void setInstallMethod(int installMethod) {
        this.installMethod = installMethod;
    }

    public long getSwitches() {
        return switches;
    }

    public void setSwitches(long switches) {
        this.switches = switches;
    }

    public long getApkSize() {
        return apkSize;
    }

    public void setApkSize(long apkSize) {
        this.apkSize = apkSize;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public void setApkDownloadUrl(String apkDownloadUrl) {
        this.apkDownloadUrl = apkDownloadUrl;
    }

    public String getApkMD5() {
        return apkMD5;
    }

    public void setApkMD5(String apkMD5) {
        this.apkMD5 = apkMD5;
    }

    public long getDiffSize() {
        return diffSize;
    }

    public void setDiffSize(long diffSize) {
        this.diffSize = diffSize;
    }

    public String getDiffDownwloadUrl() {
        return diffDownwloadUrl;
    }

    public void setDiffDownwloadUrl(String diffDownwloadUrl) {
        this.diffDownwloadUrl = diffDownwloadUrl;
    }

    public String getDiffMD5() {
        return diffMD5;
    }

    public void setDiffMD5(String diffMD5) {
        this.diffMD5 = diffMD5;
    }

    public String getDownloadDirPath() {
        return downloadDirPath;
    }

    public void setDownloadDirPath(String downloadDirPath) {
        this.downloadDirPath = downloadDirPath;
    }

    public String getDownloadApkPath() {
        return downloadApkPath;
    }

    public void setDownloadApkPath(String downloadApkPath) {
        this.downloadApkPath = downloadApkPath;
    }

    public String getDownloadApkTempPath() {
        return downloadApkTempPath;
    }

    public void setDownloadApkTempPath(String downloadApkTempPath) {
        this.downloadApkTempPath = downloadApkTempPath;
    }

    public String getDownloadDiffTempPath() {
        return downloadDiffTempPath;
    }

    public void setDownloadDiffTempPath(String downloadDiffTempPath) {
        this.downloadDiffTempPath = downloadDiffTempPath;
    }

    @Override
    public String toString() {
        // Prints the package, version codes, flag, install method and both URLs, leaving out
        // names, sizes, MD5s and paths. Unset strings print as null, e.g.
        // AppUpdateInfo{com.example.app 10 -> 12, flag=1, method=0, apk=null, diff=null}.
        return "AppUpdateInfo{" + packageName + " " + localVersionCode + " -> " + targetVersionCode + ", flag=" + updateFlag
                + ", method=" + installMethod + ", apk=" + apkDownloadUrl + ", diff=" + diffDownwloadUrl + "}";
    }
}

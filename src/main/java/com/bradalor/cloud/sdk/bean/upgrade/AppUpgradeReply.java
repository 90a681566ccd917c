package com.bradalor.cloud.sdk.bean.upgrade;

import com.bradalor.cloud.sdk.bean.global.ReplyInfo;

/**
 * The upgrade service's answer for one app: updateFlag 0 none, 1 normal, 2 forced; the latest
 * version (code and name), its description, and the package to download (url, size, MD5).
 */
public class AppUpgradeReply extends ReplyInfo {
    private int updateFlag;
    private String latestVersion;
    private String latestVersionName;
    private String versionDesc;
    private long fileSize;
    private String downloadUrl;
    private String checkSum;
    private long switches;
    private int logLevel;

    public int getUpdateFlag() {
        return updateFlag;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getLatestVersionName() {
        return latestVersionName;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getCheckSum() {
        return checkSum;
    }

    /**
     * Bit 0 allows the install proxy.
     */
    public long getSwitches() {
        return switches;
    }

    public int getLogLevel() {
        return logLevel;
    }

    @Override
    public String toString() {
        return super.toString() + "{flag=" + updateFlag + ", version=" + latestVersion + ", url=" + downloadUrl + "}";
    }
}

/*
 * Describes an available update: version name and number, download URL, file size, description and
 * update flag.
 */
package com.zalmevik.tv.videoconference.entity;

public class UpdateInfo {
    // 是否为强制升级包, 2：强制升级
    public int updateFlag;
    public String latestVersionName = "";
    public long latestVersion;
    public String downloadUrl;
    public long fileSize;
    // 升级内容
    public String versionDesc;

    public UpdateInfo() {
    }

    public boolean isForce() {
        // Only flag value 2 counts as a forced update.
        return updateFlag == 2;
    }

    @Override
    public String toString() {
        // Builds a JSON-like log string; versionDesc is not included.
        return "{" +
                "\"updateFlag\":" + updateFlag +
                ",\"latestVersionName\":\"" + latestVersionName +
                "\",\"latestVersion\":" + latestVersion +
                ",\"downloadUrl\":\"" + downloadUrl +
                "\",\"fileSize\":" + fileSize +
                '}';
    }
}

/*
 * Parses a JSON array into AutoLogReport entries and reports whether any entry matches a given
 * type and version string. The accessors only hold the parsed values.
 */
package com.zalmevik.conference.engine.model;

import android.text.TextUtils;

import com.zalmevik.conference.util.JsonUtil;

import java.util.List;

public class AutoLogReport {
    private int type;
    private List<String> versioncode;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getVersionList() {
        return versioncode;
    }

    public void setVersionList(List<String> versionCodes) {
        this.versioncode = versionCodes;
    }

    public static boolean parseAndCheckAutoLogReport(String data, int type, String rtcVer) {
        List<AutoLogReport> values = JsonUtil.fromJsonArray(data, AutoLogReport[].class);
        for (AutoLogReport report : values) {
            List<String> versions = report.getVersionList();
            if (type == report.getType()) {
                // An entry of the matching type with a null or empty version list matches any
                // rtcVer. Otherwise rtcVer must be non-empty and listed. Example: type 2 with
                // ["a"] matches "a" but not "b".
                if (versions == null || versions.size() == 0) {
                    return true;
                }

                if (!TextUtils.isEmpty(rtcVer) && versions.contains(rtcVer)) {
                    return true;
                }
            }
        }
        return false;
    }
}

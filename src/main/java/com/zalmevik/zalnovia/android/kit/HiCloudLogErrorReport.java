/*
 * Holds the one error picked for reporting, keeping the code with the lowest ordinal seen so far
 * together with its description. It counts as valid only once checked is set and both a code and
 * non-empty text are present.
 */
package com.zalmevik.zalnovia.android.kit;

import android.text.TextUtils;

import com.zalmevik.logreport.LogReport;

public class HiCloudLogErrorReport {
    boolean checked;
    LogReport.ErrorCode errCode;
    String errDesc;

    public void update(LogReport.ErrorCode errCode, String errDesc) {
        if (this.errCode != null) {
            // An equal code still replaces the stored one, so the latest description wins on ties.
            if (this.errCode.ordinal() < errCode.ordinal()) {
                return;
            }
        }
        this.errCode = errCode;
        this.errDesc = errDesc;
    }

    public boolean same(HiCloudLogErrorReport report) {
        if (report == null)
            return false;
        return errCode == report.errCode;
    }

    public boolean valid() {
        return checked && errCode != null && !TextUtils.isEmpty(errDesc);
    }
}

/*
 * Value object pairing an event code with a hint text and a cloud-record tip. It has no setters,
 * and only code in this package can construct it because the constructor is package-private.
 */
package com.zalmevik.conference.engine.model;

import android.text.TextUtils;

public class EventWithHint {
    private int event;
    private String hint;
    private String cloudRecordTip;

    EventWithHint(int event, String hint, String cloudRecordTip) {
        this.event = event;
        this.hint = hint;
        this.cloudRecordTip = cloudRecordTip;
    }

    public int getEvent() {
        return event;
    }

    public String getHint() {
        return hint;
    }

    public String getCloudRecordTip() {
        return cloudRecordTip;
    }

    public boolean equals(Object obj) {
        // Compares all three fields, with null-safe string checks, so (3, null, "x") equals
        // another (3, null, "x").
        return obj != null && obj instanceof EventWithHint
                && event == ((EventWithHint)obj).event
                && TextUtils.equals(((EventWithHint)obj).hint, hint)
                && TextUtils.equals((((EventWithHint)obj).cloudRecordTip), cloudRecordTip);
    }

    public String toString() {
        return "{ event=" + event +
                ", hint='" + hint + '\'' +
                ", cloudRecordTip='" + cloudRecordTip + '\'' +
                '}';
    }
}

/*
 * Event that carries a reminder for a common dialog: its dialog type, its text and an optional
 * title. showFeebBack defaults to true. The text-only constructor leaves type at 0.
 */
package com.zalmevik.tv.videoconference.entity;

import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;

public class RemindEvent {
    @BaseTvActivity.CommonDialogType
    public int type;
    public String remind;
    public String title;
    public boolean showFeebBack = true;

    public RemindEvent() {
    }
    public RemindEvent(@BaseTvActivity.CommonDialogType int dialogType, String remind) {
        this.type = dialogType;
        this.remind = remind;
    }
    public RemindEvent(int dialogType, String remind, String title) {
        this.type = dialogType;
        this.remind = remind;
        this.title = title;
    }

    public RemindEvent(String remind) {
        this.remind = remind;
    }
}

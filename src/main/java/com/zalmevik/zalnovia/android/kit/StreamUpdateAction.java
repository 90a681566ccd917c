package com.zalmevik.zalnovia.android.kit;

/**
 * Which owner's part of a stream's info an update carries. The ids are bits of the "act" mask.
 */
public enum StreamUpdateAction {
    APP(1),
    RTC(2);

    private final int id;

    StreamUpdateAction(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

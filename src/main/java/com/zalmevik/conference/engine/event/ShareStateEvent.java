/*
 * Carries a mutable share state from StateCode: 0 means resumed, 1 means paused.
 */
package com.zalmevik.conference.engine.event;

public class ShareStateEvent {
    public @StateCode
    int state;

    public ShareStateEvent(@StateCode int state) {
        this.state = state;
    }

    public @interface StateCode {
        int SHARE_RESUME = 0;
        int SHARE_PAUSED = 1;
    }
}

/*
 * Reports an RTC room change: join is true when entering and false when leaving.
 */
package com.zalmevik.conference.engine.event;

public class RtcRoomEvent {
    public final boolean join;

    public RtcRoomEvent(boolean join) {
        this.join = join;
    }
}

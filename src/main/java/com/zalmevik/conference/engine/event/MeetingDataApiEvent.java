/*
 * Pairs an event id with an untyped parameter; receivers must cast param according to the id.
 */
package com.zalmevik.conference.engine.event;

public class MeetingDataApiEvent {
    public final int event;
    public final Object param;

    public MeetingDataApiEvent(int eventId, Object eventParam) {
        this.event = eventId;
        this.param = eventParam;
    }

}

/*
 * Result of a signaling room join or leave: join tells which one, result tells whether it
 * succeeded, and detail holds the message. toString renders these as a JSON-style string with
 * detail quoted as-is.
 */
package com.zalmevik.conference.engine.event;

public class SignalingRoomEvent {
    public final boolean join;
    public final boolean result;
    public final String detail;

    public SignalingRoomEvent(boolean join, boolean result, String message) {
        this.join = join;
        this.result = result;
        this.detail = message;
    }

    @Override
    public String toString() {
        return "{\"join\":" + join + ",\"result\":" + result + ",\"detail\":\"" + detail + "\"}";
    }
}

package com.zalmevik.conference.engine.model;

/**
 * Holder of one integer meeting scope, printed by toString as a JSON-style object.
 */
public class MInfoReqParamsEx {
    private int setMeetingScope;

    public int getSetMeetingScope() {
        return setMeetingScope;
    }

    public void setSetMeetingScope(int setMeetingScope) {
        this.setMeetingScope = setMeetingScope;
    }

    @Override
    public String toString() {
        // A scope of 2 prints as {"setMeetingScope":2}.
        return "{" +
                "\"setMeetingScope\":" + setMeetingScope +
                '}';
    }
}

package com.zalmevik.conference.engine.model;

/**
 * 私有云会议号段, from the sysconfig value privateRoomRange, e.g. [{"f":100000,"t":199999}].
 * Both bounds are inclusive.
 */
public class PrivateRoomRange {
    private int f;
    private int t;

    public int getF() {
        return f;
    }

    public int getT() {
        return t;
    }

    @Override
    public String toString() {
        return "[" + f + "," + t + "]";
    }
}

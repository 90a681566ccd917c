/*
 * Holds one public int field, right, assigned by the constructor.
 */
package com.zalmevik.conference.engine.model;

public class CloudRemindEvent {

    public int right;

    public CloudRemindEvent(int right) {
        this.right = right;
    }
}

/*
 * Carries one flag telling receivers whether opening the microphone is allowed.
 */
package com.zalmevik.conference.entity;

public class AllowOpenMicEvent {

    public boolean allow;

    public AllowOpenMicEvent(boolean allow) {
        this.allow = allow;
    }
}

/*
 * Event object that carries a single code string.
 */
package com.zalmevik.tv.videoconference.entity;

public class ApplyShareCodeEvent {
    public String code;

    public ApplyShareCodeEvent(String code) {
        this.code = code;
    }
}

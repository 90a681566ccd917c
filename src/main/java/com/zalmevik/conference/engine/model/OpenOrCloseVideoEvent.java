/*
 * Mutable event holding a single open flag, which is false by default.
 */
package com.zalmevik.conference.engine.model;

public class OpenOrCloseVideoEvent {
    public boolean open;

    public OpenOrCloseVideoEvent() {
    }
}

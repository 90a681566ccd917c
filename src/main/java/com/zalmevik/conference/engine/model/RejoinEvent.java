/*
 * Event type with no fields, so only its type carries meaning.
 */
package com.zalmevik.conference.engine.model;

public class RejoinEvent {
    public RejoinEvent(){
    }
}

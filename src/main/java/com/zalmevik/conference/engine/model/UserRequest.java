/*
 * Pairs a conference user with hint, event and id strings, all fixed once in the constructor.
 */
package com.zalmevik.conference.engine.model;

public class UserRequest {
    public final ConferenceUser user;
    public final String event;
    public final String hint;
    public final String id;

    /**
     * The argument order puts hint second, before event and id.
     */
    public UserRequest(ConferenceUser user, String hint, String event ,String id) {
        this.user = user;
        this.event = event;
        this.hint = hint;
        this.id = id;
    }
}

package com.zalmevik.conference.engine.model;

/**
 * List-entry contract of name, content, numeric id and keyword matching, as ControlApply
 * implements it.
 */
public interface IParticipant {
    String getName();
    String getContent();
    int getId();
    boolean searchHit(String keyword);
}

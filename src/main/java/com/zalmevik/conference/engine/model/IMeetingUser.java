package com.zalmevik.conference.engine.model;

/**
 * Participant contract that ControlApply reads for nickname, RTC id and keyword search.
 */
public interface IMeetingUser {
    String getRtcUserId();
    boolean isAuthorized();
    String getMeetingNickName();
    boolean searchHit(String keyword);
}

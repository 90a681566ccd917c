package com.zalmevik.conference.engine.model;

/**
 * 自动入会信息: the meeting the app is about to enter by itself. The engine only keeps and logs
 * it, and clears it when a non-meeting request fails.
 */
public class AutoToMeetingInfo {
}

/*
 * Holds the app, room, user, token and role for one meeting request; only this package can
 * construct it.
 */
package com.zalmevik.zalnovia.android.kit;

public class MeetingRequestInfo {
    public String roomId;
    public String userId;
    public String appId;
    public String userToken;
    public int role;

    MeetingRequestInfo(String appId, String roomId, String userId, String token, int role) {
        this.appId = appId;
        this.roomId = roomId;
        this.userId = userId;
        this.userToken = token;
        this.role = role;
    }
}

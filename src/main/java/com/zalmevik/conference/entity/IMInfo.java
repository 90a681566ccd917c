/*
 * Plain holder for instant-messaging session data: group ids, a token with its creation and expiry
 * timestamps, a business tag, a uuid, an app id and URL, and a heartbeat interval.
 */
package com.zalmevik.conference.entity;

public class IMInfo {

    public String groupId;
    public String token;
    public long tokenCreateTs;
    public long tokenExpiredTs;
    public String businessTag;
    public String uuid;
    public String groupUid;
    public String hichatAppId;
    public String hichatAppUrl;

    public int IMHeartbeatInterval;

    @Override
    public String toString() {
        // Log form with im2-prefixed keys; string fields are wrapped in quotes, so a null field
        // prints as "null" in quotes.
        return "{\"im2GroupId\":\"" + groupId + "\""
                + ",\"im2Token\":\"" + token + "\""
                + ",\"im2TokenCreateTs\":" + tokenCreateTs
                + ",\"im2TokenExpired\":" + tokenExpiredTs
                + ",\"im2businessTag\":\"" + businessTag + "\""
                + ",\"im2Uuid\":\"" + uuid + "\""
                + ",\"im2GroupUid\":\"" + groupUid + "\""
                + ",\"hichatAppId\":\"" + hichatAppId + "\""
                + ",\"hichatAppUrl\":\"" + hichatAppUrl + "\""
                + ",\"IMHeartbeatInterval\":" + IMHeartbeatInterval
                + "}";
    }
}

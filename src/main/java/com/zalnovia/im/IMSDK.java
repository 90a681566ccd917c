/*
 * Plain data holders passed between the app, IMManage and IMJni: connect settings, join requests,
 * messages and group entries. All fields are public; ConnectParam, JoinParam and GroupInfo have an
 * invalid() check that is true when a required string is null or empty. Each class overrides
 * toString with JSON-like text that IMManage writes into its logs.
 */
package com.zalnovia.im;

import android.text.TextUtils;

import java.util.Arrays;

public class IMSDK {
    public static class ConnectParam {
        public int privatization;
        public int env;
        public String url;
        public String host;
        public int ping;

        /**
         * Both url and host must be non-empty; privatization, env and ping are not checked.
         */
        public boolean invalid() {
            return TextUtils.isEmpty(url) || TextUtils.isEmpty(host);
        }

        @Override
        public String toString() {
            // Fields are concatenated as they are, so a null string prints as "null" inside
            // quotes.
            return "{" +
                    "\"priv\":" + privatization +
                    ",\"env\":" + env +
                    ",\"url\":\"" + url + '\"' +
                    ",\"host\":\"" + host + '\"' +
                    ",\"ping\":" + ping +
                    '}';
        }
    }

    public static class JoinParam {
        public String message;
        public String tag;
        public String role;
        public String guid;
        public String versionCode;
        public String versionName;
        public String deviceId;
        public String deviceExt;
        public String token;
        public GroupInfo[] groupInfo;

        /**
         * IMManage.join checks this first: guid, deviceId, token and tag must be non-empty and at
         * least one group given. role, the version fields, deviceExt and each group's own fields
         * are not checked.
         */
        public boolean invalid() {
            return TextUtils.isEmpty(guid) || TextUtils.isEmpty(deviceId)
                    || TextUtils.isEmpty(token) || TextUtils.isEmpty(tag)
                    || groupInfo == null || groupInfo.length == 0;
        }

        /**
         * Shallow copy: groupInfo is the same array, so reconnect assigns a new array instead of
         * editing this one.
         */
        public JoinParam copy() {
            JoinParam pa = new JoinParam();
            pa.tag = tag;
            pa.role = role;
            pa.guid = guid;
            pa.message = message;
            pa.versionCode = versionCode;
            pa.versionName = versionName;
            pa.deviceId = deviceId;
            pa.deviceExt = deviceExt;
            pa.token = token;
            pa.groupInfo = groupInfo;
            return pa;
        }

        @Override
        public String toString() {
            return "{" +
                    "" +
                    ",\"tag\":\"" + tag + '\"' +
                    ",\"role\":\"" + role + '\"' +
                    ",\"guid\":\"" + guid + '\"' +
                    ",\"message\":\"" + message + '\"' +
                    ",\"versionCode\":\"" + versionCode + '\"' +
                    ",\"versionName\":\"" + versionName + '\"' +
                    ",\"deviceId\":\"" + deviceId + '\"' +
                    ",\"deviceExt\":\"" + deviceExt + '\"' +
                    ",\"token\":\"" + token + '\"' +
                    ",\"groupInfo\":" + Arrays.toString(groupInfo) +
                    '}';
        }
    }

    public static class Msg {
        public String api;
        public String type;
        public String guid;
        public String message;
        public long ts;
        public String groupId;
        public String groupUserId;
        public String id;

        @Override
        public String toString() {
            // The id field is left out of this text.
            return "{" +
                    "\"api\":\"" + api + '\"' +
                    ",\"type\":\"" + type + '\"' +
                    ",\"guid\":\"" + guid + '\"' +
                    ",\"message\":\"" + message + '\"' +
                    ",\"ts\":" + ts +
                    ",\"groupId\":\"" + groupId + '\"' +
                    ",\"groupUserId\":\"" + groupUserId + '\"' +
                    '}';
        }
    }

    public static class GroupInfo {
        public String groupId;
        public String groupUserId;
        public IMCallback callback;

        public boolean invalid() {
            // Both groupId and groupUserId must be non-empty.
            return TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupUserId);
        }

        @Override
        public String toString() {
            // The callback is left out.
            return "{" +
                    "\"groupId\":\"" + groupId + '\"' +
                    ",\"groupUserId\":\"" + groupUserId + '\"' +
                    '}';
        }
    }
}

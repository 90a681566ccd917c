/*
 * Pairs a user id with a main or sub flag as a value key. Two keys are equal when both parts
 * match, with the id compared null-safely, and the hash uses the same two parts, so equal keys
 * find the same map entry.
 */
package com.zalmevik.zalnovia.android.kit;

import android.text.TextUtils;

import java.util.Objects;

/**
 * Identifies a user's main or sub stream for the statistics maps.
 */
public class StreamJointKey {
    public final String userId;
    private final boolean main;

    public StreamJointKey(String userId, boolean main) {
        this.userId = userId;
        this.main = main;
    }

    public boolean isMain() {
        return main;
    }

    public boolean isSameStream(String uid, boolean isMain) {
        return TextUtils.equals(userId, uid) && main == isMain;
    }

    public boolean isSameStream(StreamJointKey key) {
        return key != null && isSameStream(key.userId, key.main);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StreamJointKey && isSameStream((StreamJointKey) o);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, main);
    }

    @Override
    public String toString() {
        // For example, user u1's sub stream prints as "u1:sub".
        return userId + (main ? ":main" : ":sub");
    }
}

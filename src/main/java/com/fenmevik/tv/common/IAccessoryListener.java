package com.fenmevik.tv.common;

/**
 * Told of the voice box's notifications.
 */
public interface IAccessoryListener {
    void voiceBoxNotification(int what);
}

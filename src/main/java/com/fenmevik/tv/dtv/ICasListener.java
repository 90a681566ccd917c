package com.fenmevik.tv.dtv;

/**
 * Told of a conditional-access notice.
 */
public interface ICasListener {
    void casNotification(String suffix);
}

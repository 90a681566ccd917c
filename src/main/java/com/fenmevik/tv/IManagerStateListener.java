package com.fenmevik.tv;

/**
 * Told when all the TV services a manager needs are bound, and when one of them goes away.
 */
public interface IManagerStateListener {
    void onServiceAvailable();

    void onServiceUnavailable();
}

package com.fenmevik.tv.internal;

/**
 * Told how the factory reset's clean-up of the applications goes.
 */
public interface IFactoryCleanAppsListener {
    void notifyProgress(int percent);

    void notifyError(String packageName, int error);

    void notifyCompleted();
}

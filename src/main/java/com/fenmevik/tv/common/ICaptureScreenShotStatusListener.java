package com.fenmevik.tv.common;

/**
 * Told how a screenshot capture went.
 */
public interface ICaptureScreenShotStatusListener {
    void onCaptureScreenShotStatusChanged(int status);
}

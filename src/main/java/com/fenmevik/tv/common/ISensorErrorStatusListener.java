package com.fenmevik.tv.common;

/**
 * Told of a sensor error status.
 */
public interface ISensorErrorStatusListener {
    void onSensorErrorStatus(int status);
}

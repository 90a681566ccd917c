package com.fenmevik.tv.system;

/**
 * Told of the Dolby Vision status of the picture.
 */
public interface IDolbyVisionStatusListener {
    void onDolbyVisionStatus(int status);
}

package com.fenmevik.tv.system;

/**
 * Told of the 3D glasses' status.
 */
public interface I3dGlassStatusListener {
    void on3dGlassStatus(int status);
}

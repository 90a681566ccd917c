package com.fenmevik.tv.system;

/**
 * Told of the HDR status of the picture.
 */
public interface IHdrStatusListener {
    void onHdrStatusNotify(int status);
}

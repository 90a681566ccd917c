package com.fenmevik.tv.system;

/**
 * Told of the HiLink connection status.
 */
public interface IHilinkListener {
    void onHilinkStatus(int status);
}

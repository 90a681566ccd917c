/*
 * Callbacks for connectivity changes and web socket errors or disconnects.
 */
package com.prilalio.doodle;

public interface NetStateChangeObserver {
    void onNetConnected();
    void onNetDisconnected();
    void onWebSocketError(boolean reconnected, String err);
    void onWebDisconnected(String err);
}

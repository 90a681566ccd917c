/*
 * Callbacks for network loss and recovery and for web connect or disconnect events.
 */
package com.solnevia.doodleview;

/**
 * 网络变化观察者
 *
 */

public interface NetStateChangeObserver {

    void onNetDisconnected();
    void onWebDisconnected(String ip);
    void onNetConnected();
    void onWebConnected(boolean isWifi, String ip);
}

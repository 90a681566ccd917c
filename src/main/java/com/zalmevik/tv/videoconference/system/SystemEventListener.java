/*
 * Callback that receives one of the SystemEvent codes from SystemEventMonitor.
 */
package com.zalmevik.tv.videoconference.system;

public interface SystemEventListener {
    void onSystemEvent(int event_id);
}

// Stand-in for WebRTC's Java API (org.webrtc): a logger the app injects into the engine.
package org.webrtc;

public interface Loggable {
    void onLogMessage(String message, Logging.Severity severity, String tag);
}

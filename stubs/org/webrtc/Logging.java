// Stand-in for WebRTC's Java API (org.webrtc): engine logging, routed to the injected Loggable
// (set by PeerConnectionFactory.initialize) or else to android.util.Log.
package org.webrtc;

import android.util.Log;

public class Logging {
    public enum Severity { LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE }

    private static volatile Loggable loggable;
    private static volatile Severity minSeverity = Severity.LS_INFO;

    static void injectLoggable(Loggable injected, Severity severity) {
        loggable = injected;
        minSeverity = severity;
    }

    static void deleteInjectedLoggable() {
        loggable = null;
    }

    static void log(Severity severity, String tag, String message) {
        Loggable target = loggable;
        if (target != null) {
            if (severity.ordinal() >= minSeverity.ordinal()) {
                target.onLogMessage(message, severity, tag);
            }
        } else if (severity.ordinal() >= Severity.LS_INFO.ordinal()) {
            // With no injected Loggable, this stub writes every message of info level or higher to
            // android.util.Log at info level, whatever its severity; WebRTC sends it to native
            // logging or java.util.logging instead.
            Log.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        log(Severity.LS_INFO, tag, message);
    }

    public static void w(String tag, String message) {
        log(Severity.LS_WARNING, tag, message);
    }

    public static void e(String tag, String message) {
        log(Severity.LS_ERROR, tag, message);
    }
}

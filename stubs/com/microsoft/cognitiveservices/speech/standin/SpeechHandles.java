// Stand-in for the speech service client's native library (libMicrosoft.CognitiveServices.Speech):
// the SDK's natives are skipped on this host (robolectric.properties instrumentedPackages), so its
// factories hand back no handle and its constructors refuse. These shadows give each created
// object a handle of its own; with no speech service behind them, a recognizer starts and stops
// and never recognizes anything. Subtitles still come from the meeting's customer messages.
package com.microsoft.cognitiveservices.speech.standin;

import com.microsoft.cognitiveservices.speech.util.IntRef;
import com.microsoft.cognitiveservices.speech.util.SafeHandle;

import java.util.concurrent.atomic.AtomicLong;

final class SpeechHandles {
    private static final AtomicLong NEXT = new AtomicLong(1);

    static long give(IntRef handle) {
        handle.setValue(NEXT.getAndIncrement());
        return 0;
    }

    static long give(SafeHandle handle) {
        handle.setValue(NEXT.getAndIncrement());
        return 0;
    }

    private SpeechHandles() {
    }
}

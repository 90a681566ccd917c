// Stand-in for the speech client's native config objects (see SpeechHandles).
package com.microsoft.cognitiveservices.speech.standin;

import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.util.IntRef;
import com.microsoft.cognitiveservices.speech.util.SafeHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SpeechConfig.class)
public class ShadowSpeechConfig {
    @Implementation
    protected static long fromSubscription(IntRef handle, String key, String region) {
        // Key and region are ignored; no native config is built.
        return SpeechHandles.give(handle);
    }

    @Implementation
    protected long getPropertyBag(SafeHandle config, IntRef bag) {
        return SpeechHandles.give(bag);
    }
}

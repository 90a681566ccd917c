// Stand-in for the speech client's native audio input (see SpeechHandles).
package com.microsoft.cognitiveservices.speech.standin;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.IntRef;
import com.microsoft.cognitiveservices.speech.util.SafeHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioConfig.class)
public class ShadowAudioConfig {
    @Implementation
    protected static long createAudioInputFromStream(IntRef handle, SafeHandle stream, SafeHandle options) {
        // Ignores stream and options; the 0 returned is the SDK's success code.
        return SpeechHandles.give(handle);
    }

    @Implementation
    protected long getPropertyBag(SafeHandle config, IntRef bag) {
        return SpeechHandles.give(bag);
    }
}

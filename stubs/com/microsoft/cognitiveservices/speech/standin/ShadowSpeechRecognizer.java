// Stand-in for the speech client's native recognizer (see SpeechHandles).
package com.microsoft.cognitiveservices.speech.standin;

import com.microsoft.cognitiveservices.speech.Recognizer;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.util.IntRef;
import com.microsoft.cognitiveservices.speech.util.SafeHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public class ShadowSpeechRecognizer {
    @Implements(SpeechRecognizer.class)
    public static class Speech extends Base {
        @Implementation
        protected long createSpeechRecognizerFromConfig(SafeHandle recognizer, SafeHandle config, SafeHandle audio) {
            // Config and audio are ignored, so no native recognizer is built from them.
            return SpeechHandles.give(recognizer);
        }
    }

    @Implements(Recognizer.class)
    public static class Base {
        @Implementation
        protected long getPropertyBagFromRecognizerHandle(SafeHandle recognizer, IntRef bag) {
            return SpeechHandles.give(bag);
        }
    }
}

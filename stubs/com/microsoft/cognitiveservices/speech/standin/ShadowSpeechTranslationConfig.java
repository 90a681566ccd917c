// Stand-in for the speech client's native translation config (see SpeechHandles).
package com.microsoft.cognitiveservices.speech.standin;

import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.util.IntRef;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SpeechTranslationConfig.class)
public class ShadowSpeechTranslationConfig extends ShadowSpeechConfig {
    @Implementation
    protected static long fromSubscription(IntRef handle, String key, String region) {
        // Ignores key and region; builds no native config.
        return SpeechHandles.give(handle);
    }
}

// Stand-in for the speech client's native pull stream (see SpeechHandles).
package com.microsoft.cognitiveservices.speech.standin;

import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStream;
import com.microsoft.cognitiveservices.speech.util.SafeHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PullAudioInputStream.class)
public class ShadowPullAudioInputStream {
    @Implementation
    protected static long createPullAudioInputStream(SafeHandle stream, SafeHandle format) {
        // Ignores the format and builds no native stream.
        return SpeechHandles.give(stream);
    }
}

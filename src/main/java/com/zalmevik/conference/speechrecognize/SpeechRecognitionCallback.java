/*
 * Receives recognition events: partial and final text with a language-to-text map, and
 * cancellations with a reason code and details.
 */
package com.zalmevik.conference.speechrecognize;

import com.microsoft.cognitiveservices.speech.CancellationErrorCode;

import java.util.Map;

public interface SpeechRecognitionCallback {

    void recognizing(String speech, Map<String,String> translations);

    void recognized( String speech, Map<String,String> translations);

    void canceled(int reason, CancellationErrorCode code, String errorText);

}

/*
 * Recognizer in which the speech service translates directly. A TranslationRecognizer reads audio
 * from the pull callback and reports recognized text together with translations into Chinese and
 * English. setParameters must run first and may run again, because it closes the previous
 * recognizer and configs before building new ones. start and stop then block the caller until the
 * SDK future completes.
 */
package com.zalmevik.conference.speechrecognize;

import android.annotation.TargetApi;
import android.os.Build;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.microsoft.cognitiveservices.speech.CancellationErrorCode;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;
import com.microsoft.cognitiveservices.speech.translation.TranslationRecognizer;

import java.util.Map;

public class TranslRecognition {

    private final String TAG = "TranslRecognition";

    /**
     * These three SDK objects are owned here and closed together by releaseRecognizer.
     */
    private TranslationRecognizer recognizer;
    private SpeechTranslationConfig translationConfig;
    private AudioConfig audioConfig;
    private PullAudioInputStreamCallback pullAudioInputStreamCallback;
    private SpeechRecognitionCallback translRecoCallBack;

    public TranslRecognition(PullAudioInputStreamCallback pullCallback, SpeechRecognitionCallback recoCallBack) {
        pullAudioInputStreamCallback = pullCallback;
        translRecoCallBack = recoCallBack;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setParameters(String key, String serviceRegion, String fromLanguage, String toLanguage) {

        releaseRecognizer();
        SpeechTranslationConfig config = SpeechTranslationConfig.fromSubscription(key, serviceRegion);
        translationConfig = config;
        config.setSpeechRecognitionLanguage(fromLanguage);
        // The targets are fixed, so the maps from the service can hold both zh-Hans and en
        // entries.
        config.addTargetLanguage("zh-Hans");
        config.addTargetLanguage("en");

        AudioConfig audioInput = AudioConfig.fromStreamInput(pullAudioInputStreamCallback);
        audioConfig = audioInput;
        recognizer = new TranslationRecognizer(config, audioInput);
        // Partial results pass the SDK's translation map through unchanged.
        recognizer.recognizing.addEventListener((s, e) -> {
            String message = e.getResult().getText();
            translRecoCallBack.recognizing(message,e.getResult().getTranslations());
        });
        recognizer.recognized.addEventListener((s, e) -> {

            // Each final event of these three kinds produces one callback: TranslatedSpeech
            // carries translations, RecognizedSpeech passes null translations, and NoMatch passes
            // null for both. Events with other reasons produce none.
            if (e.getResult().getReason() == ResultReason.TranslatedSpeech) {
                String message = e.getResult().getText();
                translRecoCallBack.recognized(message,e.getResult().getTranslations());
            }
            if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                String message = e.getResult().getText();
                translRecoCallBack.recognized(message,null);
            }
            else if (e.getResult().getReason() == ResultReason.NoMatch) {
                translRecoCallBack.recognized(null, null);
            }
        });
        recognizer.canceled.addEventListener((s, e) -> {
            LogUtil.d(TAG, "CANCELED: Reason=" + e.getReason());
            if (e.getReason() == CancellationReason.Error) {            // 异常断开
                translRecoCallBack.canceled(CancelReason.Error, e.getErrorCode(), e.getErrorDetails());
            } else if (e.getReason() == CancellationReason.EndOfStream) {
                translRecoCallBack.canceled(CancelReason.EndOfStream, e.getErrorCode(), e.getErrorDetails());
            }
        });

    }

    /**
     * Waits with no timeout. Calling it before setParameters throws NullPointerException inside
     * the try, which is only logged.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void start() {
        try {
            recognizer.startContinuousRecognitionAsync().get();
        } catch (Exception e) {
            LogUtil.d(TAG, "startContinuousRecognition exception happened");
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void stop() {
        // Closing the pull callback first lets a read that is sleeping on an empty queue exit
        // before the stop is awaited.
        pullAudioInputStreamCallback.close();

        try {
            recognizer.stopContinuousRecognitionAsync().get();
        } catch (Exception e) {
            LogUtil.d(TAG, "stopContinuousRecognition exception happened");
        }
    }

    /**
     * Closes the objects in reverse order of creation and clears each field, so calling this again
     * does nothing.
     */
    private void releaseRecognizer() {
        if (recognizer != null) {
            recognizer.close();
            recognizer = null;
        }
        if (audioConfig != null) {
            audioConfig.close();
            audioConfig = null;
        }
        if (translationConfig != null) {
            translationConfig.close();
            translationConfig = null;
        }
    }

    /**
     * Same values as SpeechRecognition.CancelReason, so one SpeechRecognitionCallback can read
     * both the same way.
     */
    public @interface CancelReason {
        int Error = 0;
        int EndOfStream = 1;
    }

    /**
     * Same three methods as SpeechRecognitionCallback; the constructor takes that interface, not
     * this one.
     */
    public interface TranslRecoCallBack {

        void recognizing(String speech, Map<String,String> translations);

        void recognized( String speech, Map<String,String> translations);

        void canceled(int reason, CancellationErrorCode code, String errorText);

    }

}

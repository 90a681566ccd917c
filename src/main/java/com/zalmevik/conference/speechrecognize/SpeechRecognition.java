/*
 * Runs continuous speech recognition on audio pulled through a PullAudioInputStreamCallback. Each
 * partial and final text goes to Translator over HTTP, and the text and its translations are then
 * reported to a SpeechRecognitionCallback. setParameters builds the recognizer and wires its
 * events. setTransLateTo must set a translation target, or every map holds only the original text.
 * start and stop drive recognition and wait on the SDK futures in a background task. Translations
 * return on the HTTP client's threads, so the callbacks for one partial result may arrive after
 * those of a later one.
 */
package com.zalmevik.conference.speechrecognize;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.entity.TransBean;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.microsoft.cognitiveservices.speech.CancellationReason;
import com.microsoft.cognitiveservices.speech.PropertyId;
import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.audio.PullAudioInputStreamCallback;
import com.microsoft.cognitiveservices.speech.translation.SpeechTranslationConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SpeechRecognition {

    private final static String TAG = "SpeechRecognition";

    /**
     * Recognition codes and translation codes sit at matching indices; setParameters reads
     * TRANLANGUAGE by index.
     */
    public final static String[] LANGUAGE = {"zh-CN", "en-US"};
    public final static String[] TRANLANGUAGE = {"zh-Hans", "en"};

    private SpeechRecognizer mRecognizer;
    private PullAudioInputStreamCallback pullAudioInputStreamCallback;
    private SpeechRecognitionCallback speechRecoCallBack;
    private String mLanguage;
    private Translator mTranslator;

    public SpeechRecognition(PullAudioInputStreamCallback pullCallback, SpeechRecognitionCallback recoCallBack) {
        mTranslator = new Translator();
        pullAudioInputStreamCallback = pullCallback;
        speechRecoCallBack = recoCallBack;
    }

    /**
     * Must run before start. transIdx must be 0 or 1, because any other value throws
     * ArrayIndexOutOfBoundsException before the try. A failure while building the recognizer is
     * only logged and leaves mRecognizer as it was, so start and stop do nothing if it was never
     * built.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setParameters(String key, String serviceRegion, final String oriLanguage, final int transIdx) {

        // Every translation map stores the original text under this key; for example, transIdx 1
        // gives "en".
        mLanguage = TRANLANGUAGE[transIdx];

        LogUtil.i(TAG, "setParameters, from:", oriLanguage, " to:", mLanguage);

        SpeechTranslationConfig config = SpeechTranslationConfig.fromSubscription(key, serviceRegion);
        // The SDK writes its own log to the app's speech log path.
        config.setProperty(PropertyId.Speech_LogFilename, FileUtil.getSpeechPath());
        config.setSpeechRecognitionLanguage(oriLanguage);

        AudioConfig audioInput = AudioConfig.fromStreamInput(pullAudioInputStreamCallback);

        try {
            mRecognizer = new SpeechRecognizer(config, audioInput);
            // Every partial hypothesis is translated as well, so each one triggers its own HTTP
            // request.
            mRecognizer.recognizing.addEventListener((s, e) -> {
                String message = e.getResult().getText();
                LogUtil.i(TAG, "recognizing -> ", (message == null ? -1 : message.length()));
                transSpeech(message, false);
            });
            mRecognizer.recognized.addEventListener((s, e) -> {

                // Only final speech is translated. NoMatch is reported as recognized(null, null),
                // and any other reason is ignored.
                if (e.getResult().getReason() == ResultReason.RecognizedSpeech) {
                    String message = e.getResult().getText();
                    LogUtil.i(TAG, "recognized -> ", (message == null ? -1 : message.length()));
                    transSpeech(message, true);
                } else if (e.getResult().getReason() == ResultReason.NoMatch) {
                    speechRecoCallBack.recognized(null, null);
                }
            });
            mRecognizer.canceled.addEventListener((s, e) -> {
                // Only Error and EndOfStream cancellations are forwarded, mapped to this class's
                // CancelReason values.
                if (e.getReason() == CancellationReason.Error) { // 异常断开
                    speechRecoCallBack.canceled(CancelReason.Error, e.getErrorCode(), e.getErrorDetails());
                } else if (e.getReason() == CancellationReason.EndOfStream) {
                    speechRecoCallBack.canceled(CancelReason.EndOfStream, e.getErrorCode(), e.getErrorDetails());
                }
            });
        } catch (Throwable e) {
            LogUtil.e(TAG, "setParameters, err:", e);
        }
    }

    //解析翻译结果
    private Map<String,String> getTransMap(String json) {
        Map<String,String> dataMap = new HashMap<String,String>();
        if (TextUtils.isEmpty(json)) {
            return dataMap;
        }
        List<TransBean> jTs =  JsonUtil.fromJsonArray(json, TransBean[].class);
        if(jTs.size()>0) {
            TransBean jt = jTs.get(0);
            List<TransBean.TranslationsBean> translationsBeanList = jt.getTranslations();
            for(TransBean.TranslationsBean transtranslation:translationsBeanList) {
                dataMap.put(transtranslation.getTo(),transtranslation.getText());
            }
        }
        return dataMap;
    }

    public void setTransLateTo(String language) {
        mTranslator.changeUrl(language);
    }

    /**
     * The try covers only building and enqueueing the request; the lambda runs later on an HTTP
     * callback thread. The original text is then put under mLanguage and replaces any translation
     * returned for that code, giving for example {"en": original, "zh-Hans": translated}.
     */
    private void transSpeech(String text, boolean isFinal) {

        try {
            mTranslator.translate(text, data -> {
                Map<String,String> transTextMap = getTransMap(data);
                transTextMap.put(mLanguage, text);
                if (isFinal) {
                    speechRecoCallBack.recognized(text, transTextMap);
                } else {
                    speechRecoCallBack.recognizing(text, transTextMap);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "transSpeech, e:", e.getCause(), e.getMessage());
        }
    }

    public @interface SpeechLang {
        String ZH_CN = "zh-CN";
        String En_US = "en-US";
    }

    public @interface TransLang {
        String Zh_Hans = "zh-Hans";
        String English = "en";
    }

    /**
     * mRecognizer is read once, so the log and the background wait refer to the same instance. The
     * wait of up to 5 s runs off the caller's thread, and locking on the recognizer keeps a start
     * wait and a stop wait on it from overlapping.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void start() {
        SpeechRecognizer recognizer = mRecognizer;
        LogUtil.i(TAG, "start:", recognizer, ", from ", BaseUtil.getCallStack());
        if (recognizer == null) {
            return;
        }
        Future task = recognizer.startContinuousRecognitionAsync();
        TaskService.getInstance().doBackTask(() -> {
            synchronized (recognizer) {
                try {
                    task.get(5, TimeUnit.SECONDS);
                    LogUtil.i(TAG, "started:", recognizer);
                } catch (Exception e) {
                    LogUtil.e(TAG, "startContinuousRecognition exception:", e);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void stop() {
        SpeechRecognizer recognizer = mRecognizer;
        LogUtil.i(TAG, "stop:", recognizer, ", from ", BaseUtil.getCallStack());
        if (recognizer == null) {
            return;
        }
        // Closing the pull callback first lets a read that is sleeping on an empty queue exit
        // before stopping begins.
        pullAudioInputStreamCallback.close();
        Future task = recognizer.stopContinuousRecognitionAsync();
        TaskService.getInstance().doBackTask(() -> {
            synchronized (recognizer) {
                try {
                    task.get(5, TimeUnit.SECONDS);
                    LogUtil.i(TAG, "stopped:", recognizer);
                } catch (Exception e) {
                    LogUtil.e(TAG, "stopContinuousRecognition exception:", e);
                }
            }
        });
    }

    /**
     * Reason codes passed to SpeechRecognitionCallback.canceled.
     */
    public @interface CancelReason {
        int Error = 0;
        int EndOfStream = 1;
    }

}

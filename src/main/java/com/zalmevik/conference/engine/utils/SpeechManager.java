/*
 * Singleton that turns speech-recognition results into meeting subtitles. Recognition callbacks
 * feed addSubtitleList, which sends the text and its translations to other participants through
 * ConferenceManager and records them locally. onCustomerMessageBroadcast records the subtitles
 * that arrive from others. Both paths share one bounded subtitle list keyed by message id, so
 * repeated results for the same id update one entry instead of adding new ones. mMessageId holds
 * the id of the utterance in progress: partial results reuse it and a final result clears it. UI
 * updates are posted to the main thread and delivered through the single registered subtitle
 * callback.
 */
package com.zalmevik.conference.engine.utils;

import android.os.Handler;
import android.text.TextUtils;

import androidx.collection.ArraySet;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.RtcManager;
import com.zalmevik.conference.engine.model.ConferenceUser;
import com.zalmevik.conference.engine.model.MeetingInformation;
import com.zalmevik.conference.entity.SubtitleModel;
import com.zalmevik.conference.speechrecognize.SpeechRecognition;
import com.zalmevik.conference.speechrecognize.SpeechRecognitionCallback;
import com.zalmevik.conference.speechrecognize.TranslRecognition;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.task.TwoParametersCallback;
import com.zalmevik.conference.util.BaseConst;
import com.zalmevik.conference.util.BaseUtil;
import com.microsoft.cognitiveservices.speech.CancellationErrorCode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the recognizing, recognized and canceled events because the constructor passes this
 * object as the callback when it builds the SpeechRecognition instance.
 */
public class SpeechManager implements SpeechRecognitionCallback {
    private static final String TAG = SpeechManager.class.getSimpleName();
    private static SpeechManager sSpeechManager;
    /**
     * Copy-on-write list, so the main-thread callback can iterate it while other threads add to
     * it; compound steps such as add-then-trim still lock on it.
     */
    private final List<SubtitleModel> mSubtitleList;
    /**
     * Languages in which subtitles are wanted; each one that differs from the spoken language is
     * handed to the recognizer as a translation target.
     */
    private final ArraySet<Integer> mShowLangSet;
    private TwoParametersCallback<List<SubtitleModel>, SubtitleModel> mSubtitleCallback;
    private final Handler mHandler;
    private SpeechRecognition mSpeechRecognition;
    private TranslRecognition mTranslRecognition;
    private boolean mSpeechStarted;
    private final boolean mUseTranslationInSDK = false;
    /**
     * Raw selection, reset to 2 by release; getLanguageSpeaking resolves it, while
     * getSelectedLanguageSpeaking returns it unresolved.
     */
    @BaseConst.Language
    private int mLanguageSpeaking = 2;
    @BaseConst.Language
    private int mLanguageShowing = 2;
    /**
     * Id shared by all partial results of one utterance; it is set on the first result and cleared
     * when a final result arrives, so the next utterance gets a fresh id.
     */
    private String mMessageId;

    /**
     * Needs ConferenceManager and RtcManager to be usable on first access, since construction
     * takes the handler and the captured audio frame from them.
     */
    private SpeechManager() {
        mSubtitleList = new CopyOnWriteArrayList<>();
        mShowLangSet = new ArraySet<>();
        mHandler = ConferenceManager.get().getHandler();
        LogUtil.i(TAG, "SpeechRecognition");
        mSpeechRecognition = new SpeechRecognition(RtcManager.get().getCapturedAudioFrame(), this);
    }

    public static SpeechManager get() {
        // Creation is locked on the class, so concurrent first calls still build a single
        // instance.
        synchronized (SpeechManager.class) {
            if (sSpeechManager == null) {
                sSpeechManager = new SpeechManager();
            }
        }

        return sSpeechManager;
    }

    public boolean isSubtitleShow() {
        MeetingInformation meetingInfo = ConferenceManager.get().getConferenceInfo();
        return meetingInfo != null && meetingInfo.isShowSubtitle();
    }

    /**
     * Runs on the conference handler; posting a null subtitle afterwards hands the registered
     * callback the whole list without a single changed entry.
     */
    public void setSubtitleShow(boolean show) {
        mHandler.post(() -> {
            LogUtil.d(TAG, "setSubtitleShow show:", show);
            MeetingInformation meetingInfo = ConferenceManager.get().getConferenceInfo();
            if (meetingInfo != null) {
                meetingInfo.setShowSubtitle(show);
            }
            if (mSubtitleCallback != null) {
                postSubtitleCallback(null);
            }

        });
    }

    public void setLanguageSpeaking(@BaseConst.Language int languageSpeaking) {
        mLanguageSpeaking = languageSpeaking;
    }

    public int getLanguageSpeaking() {
        // 2 and -1 mean no explicit choice: fall back to the system language (0 Chinese, 1 English)
        if (mLanguageSpeaking != 2 && mLanguageSpeaking != -1) {
            return mLanguageSpeaking;
        }

        return BaseUtil.isChinese() ? 0 : 1;
    }

    /**
     * Unlike getLanguageSpeaking, this returns the stored value as is, including 2 or -1.
     */
    public int getSelectedLanguageSpeaking() {
        return mLanguageSpeaking;
    }

    public void setLanguageShowing(int languageShowing) {
        mLanguageShowing = languageShowing;
    }

    public int getLanguageShowing() {
        // 2 and -1 mean no explicit choice: fall back to the system language (0 Chinese, 1 English)
        if (mLanguageShowing != 2 && mLanguageShowing != -1) {
            return mLanguageShowing;
        }

        return BaseUtil.isChinese() ? 0 : 1;
    }

    public int getSelectedLanguageShowing() {
        return mLanguageShowing;
    }

    /**
     * Called for every partial result (last false) and final result (last true). It does nothing
     * when the local user is missing or muted. Otherwise it builds one MessageInfo per
     * translation, or one for the raw text when there are none, and sends them as a customer
     * message. It then stores or updates the local subtitle before notifying the UI.
     */
    public void addSubtitleList(String text, Map<String, String> translations, boolean last) {
        final ConferenceManager conferenceManager = ConferenceManager.get();
        if (conferenceManager.getLocalUser() == null || conferenceManager.getLocalUser().isAudioMute()) {
            LogUtil.d(TAG, "addSubtitleList in mute status");
            return;
        }
        SubtitleModel subtitleModel;
        long currentTime = System.currentTimeMillis();
        LogUtil.i(TAG, "addSubtitleList:", currentTime);
        // The id is the local rtc id followed by the millisecond time, so it is new for each
        // utterance and kept for all of its partial results.
        if (TextUtils.isEmpty(mMessageId)) {
            synchronized (mSubtitleList) {
                mMessageId = conferenceManager.getLocalRtcId() + currentTime;
            }
        }

        List<Parameter.MessageInfo> messageList = new ArrayList<>();
        int languageSpeaking = getLanguageSpeaking();
        if (translations != null) {
            // With spoken language 0, a map with the key "en" and one other key gives MessageInfo
            // pairs (0, 1) and (0, 0).
            for (String language : translations.keySet()) {
                // message language: 1 for English, 0 otherwise
                int transLang = language.equals("en") ? 1 : 0;
                Parameter.MessageInfo messageInfo = new Parameter.MessageInfo(languageSpeaking, transLang, translations.get(language));
                messageList.add(messageInfo);
            }
        } else {
            // Without translations, the text is marked as being in the spoken language in both
            // fields.
            Parameter.MessageInfo messageInfo = new Parameter.MessageInfo(languageSpeaking, languageSpeaking, text);
            messageList.add(messageInfo);
        }

        Parameter.CustomerMessage customerMessage = new
                Parameter.CustomerMessage(mMessageId, currentTime, messageList.size(), messageList.toArray(new Parameter.MessageInfo[messageList.size()]));

        conferenceManager.sendCustomerMessage(customerMessage);

        ConferenceUser user = conferenceManager.getUser(conferenceManager.getLocalRtcId());
        // A later partial result of the same utterance finds the earlier subtitle and replaces its
        // message, so the subtitle grows in place.
        SubtitleModel existingSubtitle = findSubtitle(customerMessage.messageId);
        if (existingSubtitle != null) {
            existingSubtitle.customerMessage = toCustomerMessageBroadcast(customerMessage);
            subtitleModel = existingSubtitle;
        } else {
            // Relies on the local user being found by its own rtc id.
            subtitleModel = new SubtitleModel(user.getMeetingNickName(), customerMessage.messageId,
                    toCustomerMessageBroadcast(customerMessage), user.color, user.getRtcUserId());
            addSubtitle(subtitleModel);
        }

        // Clearing the id after the final result makes the next call start a new id and so a new
        // subtitle.
        if (last) {
            synchronized (mSubtitleList) {
                mMessageId = null;
            }
        }

        final SubtitleModel subtitleModel2 = subtitleModel;
        TaskService.getInstance().postTaskInMain(() -> {
            // The field is read when the task runs on the main thread, so a callback cleared in
            // the meantime is not invoked.
            TwoParametersCallback<List<SubtitleModel>, SubtitleModel> subtitleCallback = mSubtitleCallback;
            if (subtitleCallback != null) {
                subtitleCallback.callback(mSubtitleList, subtitleModel2);
            }
        });
    }

    /**
     * Linear scan by message id; returns null when no subtitle has that id.
     */
    private SubtitleModel findSubtitle(String messageId) {
        synchronized (mSubtitleList) {
            for (SubtitleModel subtitleModel : mSubtitleList) {
                if (subtitleModel.messageId.equals(messageId)) {
                    return subtitleModel;
                }
            }
        }

        return null;
    }

    /**
     * When the list passes 20 entries, the 10 oldest are dropped, so adding the 21st leaves 11.
     */
    private void addSubtitle(SubtitleModel subtitleModel) {
        synchronized (mSubtitleList) {
            mSubtitleList.add(subtitleModel);
            if (mSubtitleList.size() > 20) {
                for (int i = 0; i < 10; i++) {
                    mSubtitleList.remove(0);
                }
            }
        }
    }

    /**
     * Converts an outgoing message into the received form so that local and remote subtitles use
     * the same model; the MessageInfo array reference is shared, not copied.
     */
    private Parameter.CustomerMessageBroadcast toCustomerMessageBroadcast(Parameter.CustomerMessage customerMessage) {
        Parameter.CustomerMessageBroadcast customerMessageReceived = new Parameter.CustomerMessageBroadcast();
        customerMessageReceived.messageId = customerMessage.messageId;
        customerMessageReceived.messageInfoArray = customerMessage.messageInfoArray;
        customerMessageReceived.messageTimestamp = customerMessage.messageTimestamp;
        return customerMessageReceived;
    }

    /**
     * Handles subtitles sent by other participants. An existing id has its message replaced.
     * Otherwise the sender's rtc id is rebuilt from device id, device type and customer id to look
     * up the nickname and color.
     */
    public void onCustomerMessageBroadcast(Parameter.CustomerMessageBroadcast customerMessage) {
        if (customerMessage == null) {
            return;
        }
        SubtitleModel subtitleModel;
        SubtitleModel existingSubtitle = findSubtitle(customerMessage.messageId);
        if (existingSubtitle != null) {
            existingSubtitle.customerMessage = customerMessage;
            subtitleModel = existingSubtitle;
            if (mSubtitleCallback != null) {
                postSubtitleCallback(subtitleModel);
            }
        } else {
            Parameter.ComCustomerInfo sendCustomer = customerMessage.sendCustomer;
            String rtcUserId = com.zalmevik.conference.rtc.RtcUserUtil.getRtcUserId(sendCustomer.deviceId, sendCustomer.deviceType, sendCustomer.customerId);
            ConferenceUser user = ConferenceManager.get().getUser(rtcUserId);
            String meetingNickName = user.getMeetingNickName();
            LogUtil.i(TAG, "onCustomerMessageBroadcast rtcUserId:", rtcUserId,
                    ", deviceId:", sendCustomer.deviceId
                    , ", deviceType:", sendCustomer.deviceType, ", customerId:", sendCustomer.customerId,
                    ", meetingNickName:", meetingNickName,
                    ", length:", customerMessage.messageInfoArray.length);
            for (int i = 0; i < customerMessage.messageInfoArray.length; i++) {
                Parameter.MessageInfo messageInfo = customerMessage.messageInfoArray[i];
                // Message bodies go through hideImportantText, so the log keeps only their ends
                // and length.
                LogUtil.i(TAG, " messageInfo, messageBody:", StringUtils.hideImportantText(messageInfo.messageBody),
                        ", speechLanguage:", messageInfo.speechLanguage, ", messageLanguage :", messageInfo.messageLanguage);
            }
            subtitleModel = new SubtitleModel(meetingNickName, customerMessage.messageId, customerMessage, user.color, user.getRtcUserId());
            addSubtitle(subtitleModel);
            if (mSubtitleCallback != null) {
                postSubtitleCallback(subtitleModel);
            }
        }
    }

    /**
     * Removes the subtitle of the utterance still in progress, if there is one. It then notifies
     * the UI with the removed entry, or with null when nothing matched.
     */
    public void removeASubtitle() {
        SubtitleModel subtitleModel = null;
        synchronized (mSubtitleList) {
            if (!TextUtils.isEmpty(mMessageId)) {
                for (int i = 0; i < mSubtitleList.size(); i++) {
                    if (mMessageId.equals(mSubtitleList.get(i).customerMessage.messageId)) {
                        subtitleModel = mSubtitleList.remove(i);
                        break;
                    }
                }
            }
        }

        if (mSubtitleCallback != null) {
            postSubtitleCallback(subtitleModel);
        }
    }

    /**
     * Delivers the current list together with the changed subtitle, which may be null, on the main
     * thread.
     */
    private void postSubtitleCallback(SubtitleModel subtitleModel) {
        TaskService.getInstance().postTaskInMain(() -> {
            TwoParametersCallback<List<SubtitleModel>, SubtitleModel> subtitleCallback = mSubtitleCallback;
            if (subtitleCallback != null) {
                subtitleCallback.callback(mSubtitleList, subtitleModel);
            }
        });
    }

    /**
     * Reads the speech service key and region from storage and stops early if either is empty.
     * Otherwise it sets the recognition language and registers the showing language as a
     * translation target.
     */
    public void setSpeechRecognitionParam() {
        String speechKey = StoreUtil.getInstance().getMicroSoftSpeechKey();
        String speechRegion = StoreUtil.getInstance().getMicroSoftSpeechRegion(ConferenceManager.get().getCloudType());
        if (TextUtils.isEmpty(speechKey) || TextUtils.isEmpty(speechRegion)) {
            LogUtil.e(TAG, "setSpeechRecognitionParam, invalid param");
            return;
        }

        int speechLang = getLanguageSpeaking();
        int showLang = getLanguageShowing();

        LogUtil.i(TAG, "setSpeechRecognitionParam, region:", speechRegion, ", speechLang:", speechLang, ", showLang:", showLang);

        // An out-of-range language index falls back to entry 0 of LANGUAGE instead of throwing.
        if (speechLang >= SpeechRecognition.LANGUAGE.length) {
            speechLang = 0;
        }
        String language = SpeechRecognition.LANGUAGE[speechLang];
        mSpeechRecognition.setParameters(speechKey, speechRegion, language, speechLang);
        addTranslateLang(showLang);
    }

    /**
     * Adds the new language to the set, then passes each set member that differs from the spoken
     * language to setTransLateTo in turn. The comparison unboxes the Integer, so the values
     * compare numerically.
     */
    public void addTranslateLang(int translateLang) {
        LogUtil.i(TAG, "addTranslateLang:", translateLang, ", set:", mShowLangSet);
        mShowLangSet.add(translateLang);

        int speechLang = getLanguageSpeaking();
        for (Integer showLang : mShowLangSet) {
            if (showLang != speechLang) {
                mSpeechRecognition.setTransLateTo(SpeechRecognition.TRANLANGUAGE[showLang]);
            }
        }
    }

    /**
     * A negative value skips removal. Otherwise the first remaining language that differs from the
     * spoken one becomes the target and the method returns; if none remains, an empty target is
     * set.
     */
    public void removeTranslateLang(int translateLang) {
        LogUtil.i(TAG, "removeTranslateLang:", translateLang, ", set:", mShowLangSet);

        if (translateLang >= 0) {
            mShowLangSet.remove(translateLang);
            int speechLang = getLanguageSpeaking();
            for (Integer showLang : mShowLangSet) {
                if (showLang != speechLang) {
                    mSpeechRecognition.setTransLateTo(SpeechRecognition.TRANLANGUAGE[showLang]);
                    return;
                }
            }
        }

        mSpeechRecognition.setTransLateTo("");
    }

    /**
     * Starts recognition only when all of these hold: meeting info exists with recognition
     * enabled, all audio is not closed, the local user exists and is unmuted, and recognition is
     * not already running. mSpeechStarted keeps repeated calls from starting it twice.
     */
    public void startSpeechRecognize() {
        boolean closeAllAduio = RtcManager.get().getCloseAllAudio();

        MeetingInformation meetingStatusInfo = ConferenceManager.get().getConferenceInfo();
        LogUtil.i(TAG, "startSpeechRecognize mSpeechStarted:", mSpeechStarted, ",mSpeechRecognition", mSpeechRecognition,
                ",mTranslRecognition:", mTranslRecognition, ",meetingStatusInfo:", meetingStatusInfo, ",mCloseAllAduio:", closeAllAduio);
        if (meetingStatusInfo == null || !meetingStatusInfo.isSpeechRecognitionEnable() || closeAllAduio) {
            LogUtil.i(TAG, "startSpeechRecognize enableSpeechRecognition false");
            return;
        }

        final ConferenceUser localUser = ConferenceManager.get().getLocalUser();
        LogUtil.i(TAG, "startSpeechRecognize localUser:", localUser, ",mSpeechStarted:", mSpeechStarted);
        if (localUser == null || localUser.isAudioMute()) {
            LogUtil.i(TAG, "startSpeechRecognize localUser in mute status");
            return;
        }

        if (mSpeechStarted) {
            return;
        }

        mSpeechRecognition.start();

        mSpeechStarted = true;
    }

    /**
     * Stops only a running recognizer, so it can be called repeatedly.
     */
    public void stopSpeechRecognize() {
        LogUtil.i(TAG, "stopSpeechRecognize mSpeechStarted:", mSpeechStarted, ",mSpeechRecognition", mSpeechRecognition, ",mTranslRecognition:", mTranslRecognition);

        if (!mSpeechStarted) {
            return;
        }

        mSpeechRecognition.stop();

        mSpeechStarted = false;
    }

    /**
     * Does not notify the callback; the UI sees the empty list on its next update.
     */
    public void clearSubTitle() {
        mSubtitleList.clear();
    }

    /**
     * Drops the callback and resets both languages to the no-choice value and clears the
     * translation set; recognition state and stored subtitles are left as they are.
     */
    public void release() {
        mSubtitleCallback = null;
        mLanguageSpeaking = 2;
        mLanguageShowing = 2;
        mShowLangSet.clear();
    }

    public void setSubtitleCallback(TwoParametersCallback<List<SubtitleModel>, SubtitleModel> subtitleCallback) {
        // The field is assigned on the main thread, the same thread that reads it in the posted
        // notifications.
        TaskService.getInstance().postTaskInMain(() -> mSubtitleCallback = subtitleCallback);
    }

    /**
     * Partial result, passed with last false, so it updates the current utterance's subtitle.
     */
    @Override
    public void recognizing(String text, Map<String, String> translations) {
        if (!TextUtils.isEmpty(text)) {
            LogUtil.d(TAG, "recognizing text:", StringUtils.hideImportantText(text));
            addSubtitleList(text, translations, false);
        } else {
            LogUtil.d(TAG, "recognizing NOMATCH: Speech could not be recognized.");
        }
    }

    /**
     * Final result, passed with last true, which closes the current message id.
     */
    @Override
    public void recognized(String text, Map<String, String> translations) {
        if (!TextUtils.isEmpty(text)) {
            LogUtil.d(TAG, "recognized text:", StringUtils.hideImportantText(text));
            addSubtitleList(text, translations, true);
        } else {
            LogUtil.d(TAG, "recognized NOMATCH: Speech could not be recognized.");
        }
    }

    @Override
    public void canceled(int reason, CancellationErrorCode errorCode, String errorDetails) {
        LogUtil.d(TAG, "canceled: reason:", reason, ",errorCode:", errorCode, ",errorDetails:", errorDetails);
        SpeechManager.get().removeASubtitle();
        stopSpeechRecognize();
        ConferenceManager.get().sendBroadCast("cancelRecognition");
    }
}

/*
 * Android TV panel that shows the audio input and output devices, runs mic and speaker detection,
 * and lets the user switch either device. On construction it inflates the layout and uses
 * device-model checks plus the hosting context to set margins and which switch buttons are
 * visible. It then takes an AudioSettingController, a new one in a meeting or a shared one from
 * PadController otherwise, and wires that controller's callbacks to the volume stars and button
 * labels. Mic detection waits for a permission check and then a delayed start that can retry. The
 * host must forward onHiddenChanged, onPause, onStop and onDestroy; after onDestroy the controller
 * is null and clicks do nothing.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.SettingTvActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.dialog.MicTypeSelectDialog;
import com.zalmevik.tv.videoconference.dialog.SpeakerSelectDialog;
import com.zalmevik.tv.videoconference.util.AudioSettingController;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.AndRatingBar;

/**
 * Gets mic permission results through PermissionListener and button clicks through
 * OnClickListener, both implemented here.
 */
public class AudioSettingPanel extends RelativeLayout implements BaseTvActivity.PermissionListener, View.OnClickListener {
    public static final String TAG = AudioSettingPanel.class.getSimpleName();
    private AudioSettingController mController;
    private AndRatingBar mVoiceArb;
    private AndRatingBar mMicrophoneArb;
    private ConferenceManager mConferenceManager;
    private FocusButton mDetectionMicFb;
    private FocusButton mDetectionSpeakerFb;
    private FocusButton mSwitchMicFb;
    private FocusButton mSwitchSpeakerFb;
    private TextView mMicTypeTv;
    private TextView mSpeakerTv;
    /**
     * True in a meeting on non-VHD devices; the mic switch button then shows a toast instead of
     * opening the dialog.
     */
    private boolean mNoSwitchMicInMeeting;
    /**
     * True unless the context is a SettingTvActivity. It picks the margins, where the controller
     * comes from, and the "meeting.av" or "setting.av" key sent to PairManager.
     */
    private boolean mInMeeting;
    private MicTypeSelectDialog mSelectDialog;
    private SpeakerSelectDialog mSelectSpeakerDialog;
    /**
     * Set only by listenCheckMic and cleared in onStop, so at most one listener is registered with
     * DeviceStatusManager at a time.
     */
    private DeviceStatusManager.MicListener mMicListener;
    private RecyclerView mAudioRv;
    private ActionListener mListener;

    public AudioSettingPanel(Context context) {
        this(context, null);
    }

    public AudioSettingPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioSettingPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        // Any context that is not a SettingTvActivity counts as being in a meeting.
        mInMeeting = !(getContext() instanceof SettingTvActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_audio_panel, this, true);
        mVoiceArb = findViewById(R.id.arb_voice);
        mMicrophoneArb = findViewById(R.id.arb_microphone);
        mDetectionMicFb = findViewById(R.id.fb_detection_microphone);
        mSwitchMicFb = findViewById(R.id.fb_switch_microphone);
        mSwitchSpeakerFb = findViewById(R.id.fb_switch_speaker);
        mDetectionSpeakerFb = findViewById(R.id.fb_detection_speaker);
        mMicTypeTv = findViewById(R.id.tv_audio_built);
        mSpeakerTv = findViewById(R.id.tv_speaker);
        mAudioRv = findViewById(R.id.rv_audio);

        mDetectionMicFb.setOnClickListener(this);
        mDetectionSpeakerFb.setOnClickListener(this);
        mSwitchMicFb.setOnClickListener(this);
        mSwitchSpeakerFb.setOnClickListener(this);
        TextView speakerTv = findViewById(R.id.tv_audio_output);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) speakerTv.getLayoutParams();
        // The meeting layout gets larger top margins (px_263 and px_140) than the settings layout
        // (px_130 and px_80).
        params.topMargin = getResources().getDimensionPixelOffset(mInMeeting ? R.dimen.px_263 : R.dimen.px_130);
        speakerTv.setLayoutParams(params);
        TextView micTv = findViewById(R.id.tv_audio_input);
        params = (ConstraintLayout.LayoutParams) micTv.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelOffset(mInMeeting ? R.dimen.px_140 : R.dimen.px_80);
        micTv.setLayoutParams(params);
        mNoSwitchMicInMeeting = !TvUtil.isVhd() && mInMeeting;
        boolean needHideMicSwitch = mNoSwitchMicInMeeting || BaseUtil.isRk3588();
        // When true, the mic switch button is shown (see the visibility call below). On an L9F
        // device, or a device without external mic support, it is false and the button stays
        // invisible.
        boolean needHideExtMic = !TvUtil.isL9F() && TvUtil.supportExtMic() && !needHideMicSwitch;
        // When true, the speaker switch is hidden. Example: in a meeting on a device that is not
        // VhdT, Dahua or UT, the value is true and the button is hidden.
        boolean needHideSpeakerSwitch = !BaseUtil.isVhdT() && (mInMeeting || !BaseUtil.isVhd()) && !BaseUtil.isDahua() && !BaseUtil.isUT();
        mConferenceManager = RtcWrapper.rtcEngine();
        mVoiceArb.setInteger(true);
        mMicrophoneArb.setInteger(true);
        mSwitchMicFb.setVisibility(needHideExtMic ? VISIBLE : INVISIBLE);
        mSwitchSpeakerFb.setVisibility(needHideSpeakerSwitch ? INVISIBLE : VISIBLE);
        mMicTypeTv.setText(AudioSettingController.getMicText(SPUtil.getInstance().getMicType()));
        // refreshSpeakerTv also passes the type to TvUtil, so the stored speaker type is applied
        // again each time a panel is built.
        refreshSpeakerTv(SPUtil.getInstance().getSpeakerType());
        // Outside a meeting, the controller kept in PadController is reused, so every settings
        // panel shares one controller. In a meeting, each panel makes its own.
        if (mInMeeting) {
            mController = new AudioSettingController();
            if (TvUtil.isXZTW()) {
                mSwitchMicFb.setTextColor(getResources().getColorStateList(R.color.btn_text));
                mSwitchSpeakerFb.setTextColor(getResources().getColorStateList(R.color.btn_text));
                mDetectionMicFb.setTextColor(getResources().getColorStateList(R.color.btn_text));
                mDetectionSpeakerFb.setTextColor(getResources().getColorStateList(R.color.btn_text));
            }
        } else {
            mController = PadController.get().getOutAudioSettingController();
            if (mController == null) {
                mController = new AudioSettingController();
                PadController.get().setOutAudioSettingController(mController);
            }
        }
        mController.setVolumeCallback(new AudioSettingController.VolumeCallback() {
            @Override
            public void onSpeakerVolume(float volume) {
                // The update is posted to the view's queue so setStarMark runs on the UI thread,
                // whatever thread the controller calls from.
                mVoiceArb.post(() -> mVoiceArb.setStarMark(volume));
            }

            @Override
            public void onMicVolume(float volume) {
                mMicrophoneArb.post(() -> mMicrophoneArb.setStarMark(volume));
            }

            @Override
            public void onStopDetectMic() {
                if (mListener != null) {
                    mListener.afterDetectMic();
                }
            }

            @Override
            public void onSpeakerStatus(boolean status) {
                // refreshBtn posts its own work, so the status callbacks can come from any thread.
                refreshBtn();
            }

            @Override
            public void onMicStatus(boolean status) {
                refreshBtn();
            }
        });
        refreshBtn();
    }

    public RecyclerView getAudioRv() {
        return mAudioRv;
    }

    public AudioSettingController getController() {
        return mController;
    }

    public void setActionListener(ActionListener listener) {
        mListener = listener;
    }

    /**
     * On hide, the mic stop is posted to the UI queue while the speaker stop runs at once. On
     * show, the mic stars reset to 0 and both labels are read again from SPUtil.
     */
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            mMicrophoneArb.post(mController::stopMicDetect);
            mController.stopSpeakerDetect();
        } else {
            mMicrophoneArb.setStarMark(0f);
            refreshSelectOption();
        }
        refreshBtn();
    }

    public void refreshSpeakerTv(int type) {
        mSpeakerTv.setText(AudioSettingController.getSpeakerText(type));
        TvUtil.setSpeakerType(type);
    }

    /**
     * Returns false once onDestroy has cleared the controller.
     */
    public boolean isRecording() {
        return mController != null && mController.recording();
    }

    /**
     * Stops both detections and frees the controller's thread and the mic listener, but keeps the
     * controller, unlike onDestroy.
     */
    public void reset() {
        LogUtil.i(TAG, "reset");
        onPause();
        onStop();
    }

    public void onPause() {
        if (mController != null) {
            mController.stopMicDetect();
            mController.stopSpeakerDetect();
        }
        refreshBtn();
    }

    public void onStop() {
        if (mController != null) {
            mController.releaseThread();
        }
        if (mMicListener != null) {
            DeviceStatusManager.get().stopListen(mMicListener);
            mMicListener = null;
        }
    }

    /**
     * After this, onClick returns at once and refreshBtn shows the idle labels, because the
     * controller is null.
     */
    public void onDestroy() {
        if (mController != null) {
            mController.release();
        }
        mController = null;
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "onClick:", v);
        // Ignores clicks after onDestroy.
        if (mController == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.fb_detection_microphone) {
            // In a meeting, the permission check runs on the MeetingActivity that AppExitManager
            // finds; otherwise the context itself is cast to BaseTvActivity. The result comes back
            // in onCheckedPermission.
            if (mInMeeting) {
                ((BaseTvActivity) AppExitManager.getInstance().findActivity(MeetingActivity.class)).checkPermissionRemind(this, BaseTvActivity.RequestPermissionType.Audio);
            } else {
                ((BaseTvActivity) getContext()).checkPermissionRemind(this, BaseTvActivity.RequestPermissionType.Audio);
            }
        } else if (id == R.id.fb_detection_speaker) {
            // Stops mic detection first so the two detections never run together.
            mController.stopMicDetect();
            mController.detectSpeaker();
        } else if (id == R.id.fb_switch_microphone) {
            if (mNoSwitchMicInMeeting) {
                ToastUtil.showTV(R.string.cannot_change_in_meeting_mic);
                return;
            }
            mController.stopMicDetect();
            // The selection dialog opens only if the callback gets true, either straight away or
            // from the echo warning dialog.
            checkUsbMicSpeaker(true, b -> {
                if (b) {
                    showSelectMicLayout();
                }
            });
        } else if (id == R.id.fb_switch_speaker) {
            mController.stopSpeakerDetect();
            checkUsbMicSpeaker(false, b -> {
                if (b) {
                    showSelectSpeakerLayout();
                }
            });
        }
        // Updates the button labels for any detection the branches above stopped or started.
        refreshBtn();
    }

    /**
     * The echo warning appears only when a USB integrated audio device is connected, both stored
     * types are USB, and a MeetingActivity exists; the dialog then receives the callback. In every
     * other case the callback gets true at once.
     */
    private void checkUsbMicSpeaker(boolean mic, Callback<Boolean> callback) {
        boolean isConnectUsbAudio = DeviceStatusManager.checkConnectingUsbIntegratedAudio();
        MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
        // A stored USB speaker type together with a USB mic type is the pairing treated as
        // echo-prone.
        boolean isEchoCause = SPUtil.getInstance().getSpeakerType() == ConferenceManager.SpeakerType.USB && SPUtil.getInstance().getMicType() == ConferenceManager.MicType.USB;
        if (isConnectUsbAudio && isEchoCause && meetingActivity != null) {
            meetingActivity.showRemindDialog(getResources().getString(R.string.change_device_cause_echo), true, callback);
        } else {
            callback.callback(true);
        }
    }

    /**
     * Works like a click on the mic detection button, including the permission check.
     */
    public void testMic() {
        onClick(mDetectionMicFb);
    }

    /**
     * Works like a click on the speaker detection button, which stops mic detection first.
     */
    public void testSpeaker() {
        onClick(mDetectionSpeakerFb);
    }

    @Override
    public void onCheckedPermission(boolean granted) {
        if (granted) {// 拥有录音权限
            if (mListener != null) {
                mListener.beforeRecord();
            }
            delayDetectMic(0);
        }
    }

    /**
     * i counts retries. The delay is 300 ms if the engine stopped audio less than 200 ms ago,
     * otherwise 100 ms. Example: audio stopped 150 ms ago, so the delay is 300 ms. If a recording
     * conflict persists and nothing is recording, runs with i = 0, 1 and 2 reschedule, and the run
     * with i = 3 starts detection anyway.
     */
    private void delayDetectMic(int i) {
        long time = TimeUtil.getTimeStamp();
        boolean justClosed = mConferenceManager != null && time - mConferenceManager.mStopAudioTime < 200;
        LogUtil.i(TAG, "delayDetectMic justClosed:", justClosed);
        TaskService.getInstance().postTaskInMain(() -> {
            boolean recordingConflict = DeviceStatusManager.checkRecordingConflict();
            LogUtil.i(TAG, "delayDetectMic:", i, ", recording:", isRecording(), " ,RecordingConflict:", recordingConflict);
            if (!isRecording() && recordingConflict && i < 3) {
                delayDetectMic(i + 1);
                return;
            }
            // The panel may have been destroyed during the delay.
            if (mController == null) {
                return;
            }
            DeviceStatusManager.get().refreshMicPermission();
            mController.stopSpeakerDetect();
            mController.detectMic(true);
            refreshBtn();
        }, justClosed ? 300L : 100L);
    }

    /**
     * The dialog is created once and reused. Picking a speaker applies it and gives focus back to
     * the switch button.
     */
    private void showSelectSpeakerLayout() {
        if (mSelectSpeakerDialog == null) {
            mSelectSpeakerDialog = new SpeakerSelectDialog(getContext());
            mSelectSpeakerDialog.setLinListener(type -> {
                onSelectSpeaker(type);
                mSwitchSpeakerFb.requestFocus();
            });
        }
        mSelectSpeakerDialog.show();
    }

    public void onSelectSpeaker(int type) {
        onSelectSpeaker(type, true);
    }

    /**
     * Stores and shows the type every time; needSend false skips the PairManager message.
     */
    public void onSelectSpeaker(int type, boolean needSend) {
        SPUtil.getInstance().setSpeakerType(type);
        refreshSpeakerTv(type);
        if (needSend) {
            PairManager.get().sendSet(mInMeeting ? "meeting.av" : "setting.av", "audioOut", type);
        }
    }

    public void showSelectMicLayout() {
        if (mSelectDialog == null) {
            mSelectDialog = new MicTypeSelectDialog(getContext());
            mSelectDialog.setLinListener(type -> {
                onSelectMic(type, true);
                mSwitchMicFb.requestFocus();
            });
        }
        mSelectDialog.show();
    }

    /**
     * Detection is stopped and beforeChangeMic is called before the new type is stored, pushed to
     * TvUtil and sent. needRecord example: on a LinkTv with a built-in mic that is not a
     * commercial built-in mic, it is false, so afterDetectMic fires right after checkMic instead
     * of waiting for the listener.
     */
    public void onSelectMic(int type, boolean checkMic) {
        boolean needRecord = ((!TvUtil.isLinkTv() || TvUtil.noBuiltInMic()) && !TvUtil.isCommercialBuiltInMic());
        LogUtil.i(TAG, "onSelectMic:", type, ", checkMic:", checkMic, ", recordCheckMic:", needRecord);
        mController.stopMicDetect();
        refreshBtn();
        if (mListener != null) {
            mListener.beforeChangeMic();
        }
        mMicTypeTv.setText(AudioSettingController.getMicText(type));
        SPUtil.getInstance().setMicType(type);
        TvUtil.setMicType(type);
        PairManager.get().sendSet(mInMeeting ? "meeting.av" : "setting.av", "audioIn", type);
        if (checkMic) {
            if (needRecord) {
                listenCheckMic();
            }
            DeviceStatusManager.get().checkMic();
            if (!needRecord && mListener != null) {
                mListener.afterDetectMic();
            }
        }
    }

    /**
     * Reads only SPUtil; unlike refreshSpeakerTv, it does not push the type to TvUtil.
     */
    public void refreshSelectOption() {
        mMicTypeTv.setText(AudioSettingController.getMicText(SPUtil.getInstance().getMicType()));
        mSpeakerTv.setText(AudioSettingController.getSpeakerText(SPUtil.getInstance().getSpeakerType()));
    }

    private void listenCheckMic() {
        // The listener is not registered again while the field is set. It is only filled here.
        if (mMicListener == null) {
            mMicListener = new DeviceStatusManager.MicListener() {
                @Override
                protected void onStatus(boolean micOn) {
                    // Only a report that the mic is on reaches the action listener. The listener
                    // stays registered until onStop.
                    if (micOn && mListener != null) {
                        mListener.afterDetectMic();
                    }
                }
            };
            DeviceStatusManager.get().listen(mMicListener, false);
        }
    }

    /**
     * Labels show "stop detection" while the controller is playing or recording, and the detect
     * text otherwise, including when the controller is null.
     */
    public void refreshBtn() {
        mDetectionSpeakerFb.post(() -> {
            boolean valid = mController != null;
            mDetectionSpeakerFb.setText(valid && mController.playing() ? R.string.stop_detection : R.string.detection_speaker);
            mDetectionMicFb.setText(valid && mController.recording() ? R.string.stop_detection : R.string.detection_microphone);
        });
    }

    /**
     * All methods have empty default bodies, so a host overrides only the events it needs.
     */
    public interface ActionListener {
        default void afterDetectMic() {
        }

        default void beforeRecord() {
        }

        default void beforeChangeMic() {
        }
    }
}

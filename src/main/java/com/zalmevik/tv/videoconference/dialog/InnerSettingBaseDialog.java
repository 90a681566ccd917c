/*
 * Shows a full-screen meeting-settings dialog as a RecyclerView of rows built from static
 * SettingModel lists, where each row's type selects a switch, flipper or password-entry holder.
 * Rows read their state through getInnerSwitch and getInnerFlip, and write changes through
 * setInnerSwitch. setInnerSwitch updates local flags, the ConferenceModel or SPUtil, issues
 * manageMeetingRight or applyChangeUserInfo requests, or defers to SetOptionCallBack. It returns
 * false to veto the change. When a change is accepted, the holders mirror it to the paired pad
 * through PairManager, and packSendMeetingSetting sends a whole snapshot. initView must run before
 * refreshData, refreshItem or the adapter are used, because they dereference mOptionRv.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.content.Context;
import android.graphics.Point;
import android.media.AudioManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.setting.AbsSettingFlipperHolder;
import com.zalmevik.tv.videoconference.setting.AbsSettingHolder;
import com.zalmevik.tv.videoconference.setting.AbsSettingSwitchHolder;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置展示用的dialog
 */
public class InnerSettingBaseDialog extends BaseMeetingDialog {
    private static final String TAG = "InnerSettingDialogBase";

    /**
     * Static lists, so every dialog instance shares them, and they are filled once when the class
     * loads; getSettingModels returns either the advance or the basic list as the adapter's data.
     */
    protected static final List<SettingModel> sAdvanceModelList = new ArrayList<>();
    protected static final List<SettingModel> sBasicModelList = new ArrayList<>();
    protected static final List<SettingModel> sAudioModelList = new ArrayList<>();

    static {
        // Arguments are title string, a flag, the row type (4 is the password row, 3 a flipper,
        // anything else a switch, per onCreateViewHolder), the key understood by
        // getInnerSwitch/setInnerSwitch, and an optional description string.
        sBasicModelList.add(new SettingModel(
                R.string.open_voice_incentive,
                false, 0,
                "voice_activate",
                R.string.voice_incentive_describe));
        sBasicModelList.add(new SettingModel(
                R.string.share_allow_comment,
                false,
                0,
                "allowComment"));
        sBasicModelList.add(new SettingModel(
                R.string.comment_show_edit_name,
                false,
                0,
                "editName"));
        sBasicModelList.add(new SettingModel(
                R.string.hide_the_window,
                false,
                0,
                "hideWindow",
                R.string.hide_the_window_decribe));
        // These rows exist only when BaseUtil.isXZTW() is false, so row positions differ between
        // the two cases; refreshItem therefore matches rows by type, not by index.
        if (!BaseUtil.isXZTW()) {
            sBasicModelList.add(new SettingModel(R.string.save_chat_meeting_record,
                    false, 0, "saveChatMeetingRecord"));
            sBasicModelList.add(new SettingModel(
                    R.string.meeting_subtitle,
                    false,
                    0,
                    "opensubtitle"));
            // Type 3 makes this a flipper whose position is one more than the model's language
            // index (see getInnerFlip and the languageWhenYouSpeak case of setInnerSwitch).
            sBasicModelList.add(new SettingModel(
                    R.string.language_when_you_speak,
                    false,
                    3,
                    "languageWhenYouSpeak",
                    R.string.language_when_you_speak_decribe));
            sBasicModelList.add(new SettingModel(
                    R.string.subtitle_show_language,
                    false,
                    3,
                    "subtitleShowLanguage",
                    R.string.subtitle_show_language_decribe));
        }

        sAdvanceModelList.add(new SettingModel(
                R.string.participant_auto_mute,
                true, 3,
                "muteEnteringMeeting"));
        if (!BaseUtil.isXZTW()) {
            sAdvanceModelList.add(new SettingModel(
                    R.string.share_permission,
                    true,
                    3,
                    "allShareDeskTop",
                    R.string.share_permission_decribe));
        }
        sAdvanceModelList.add(new SettingModel(
                R.string.reminder_in_out_metting,
                true,
                3,
                "hintEnterExitMeeting"));
        sAdvanceModelList.add(new SettingModel(
                R.string.participant_can_relieve_mute,
                true, 0,
                "allowMuteForJoiner"));
        sAdvanceModelList.add(new SettingModel(
                R.string.participant_can_relieve_mute_video,
                true, 0,
                "allowOpenCamera"));
        if (!BaseUtil.isXZTW()) {
            sAdvanceModelList.add(new SettingModel(R.string.watermark_on_in_share,
                    false, 0, "openWaterMark"));
        }
        sAdvanceModelList.add(new SettingModel(
                R.string.join_conference_password,
                false,
                0,
                "passwordEnter"));
        // Type-4 row with no title or key: it becomes the SettingPwdHolder, whose visibility
        // follows showPwdLayout and which is rebound by refreshItem(4).
        sAdvanceModelList.add(new SettingModel(0, false,
                4, ""));

        // sAudioModelList holds only the music_mode switch; its value falls back to SPUtil when
        // the model has none.
        sAudioModelList.add(new SettingModel(R.string.music_mode,
                false, 0,
                "music_mode",
                R.string.music_mode_desc));
    }

    protected boolean mDualModeActivate;
    /**
     * Read from SPUtil at construction; later changed only by setActivateEnabled or an accepted
     * voice_activate toggle.
     */
    protected boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    /**
     * Controls whether the password row is visible; set from whether the meeting already has a
     * password, and by the passwordEnter switch.
     */
    protected boolean showPwdLayout = false;
    /**
     * When false, the two language flippers are hidden and getSubtitlePadVal sends an empty
     * string.
     */
    protected boolean showSettingSubtitle = false;
    /**
     * Password length limit: 4 in four-digit mode, otherwise 6, decided in initView.
     */
    private int mMaxLength = 4;
    private boolean mIsFour;
    /**
     * Selects sAdvanceModelList over sBasicModelList; the adapter must be notified after changing
     * it.
     */
    protected boolean mShowAdvance;
    protected boolean mShowPipSmall;

    protected boolean mMicChanged = false;

    protected ViewGroup mRootView;
    protected RecyclerView mOptionRv;

    /**
     * Points at the EditText of the most recently bound password row.
     */
    private WeakReference<EditText> mPwdRef;
    /**
     * Dereferenced without a null check by several setInnerSwitch cases and by language flipper
     * binding, so it must be set before those run.
     */
    private SetOptionCallBack mSetOptionCallBack;

    protected boolean mOpenPantilt;

    protected MeetingActivity mMeetAct;

    public InnerSettingBaseDialog(@NonNull Context context) {
        super(context, R.style.moreDialog);
        // The cast throws ClassCastException unless the dialog is created from a MeetingActivity.
        mMeetAct = (MeetingActivity) context;
    }

    public InnerSettingBaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mMeetAct = (MeetingActivity) context;
    }

    @Override
    protected boolean showBack() {
        return true;
    }

    /**
     * Returned by the first switch row's key listener on DPAD_UP; false leaves focus handling to
     * the system, and subclasses can return true to consume the key.
     */
    protected boolean focusUp() {
        return false;
    }

    /**
     * Sizes the root to the full screen, installs the adapter and fixes the password length mode;
     * must be called after the content view is set so findViewById succeeds.
     */
    protected void initView() {
        mRootView = findViewById(R.id.rl_rootview);
        mOptionRv = findViewById(R.id.rv_option);
        int passwordType = SPUtil.getInstance().getPasswordType(RtcWrapper.rtcEngine().getCloudType());
        // Example: password type 1 gives mIsFour true and a limit of 4; any other type gives a
        // limit of 6, with a minimum of 4 checked in SettingPwdHolder.
        mIsFour = (passwordType == 1);
        mMaxLength = mIsFour ? 4 : 6;//通过变量控制密码框输入的最大长度
        //设置宽高
        Point screenSize = CommonUtils.getScreenSize();
        ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
        layoutParams.width = screenSize.x;
        layoutParams.height = screenSize.y;
        mRootView.setLayoutParams(layoutParams);

        mOptionRv.setLayoutManager(new FocusLinearLayoutManager(getContext(),
                RecyclerView.VERTICAL, false));
        mOptionRv.setAdapter(new SettingAdapter());
        // Keeps D-pad focus on the row views rather than the list container.
        mOptionRv.setFocusable(false);
        // With no item animator, notifyItemChanged redraws a row immediately instead of
        // cross-fading it.
        mOptionRv.setItemAnimator(null);

        ConferenceModel conferenceModel = getConferenceModel();
        showPwdLayout = !TextUtils.isEmpty(conferenceModel.getConferencePassword());
    }

    /**
     * Recomputes password-row visibility from the model, then posts a full rebind to run later on
     * the UI thread rather than inside the caller.
     */
    public void refreshData() {
        ConferenceModel conferenceModel = getConferenceModel();
        showPwdLayout = !TextUtils.isEmpty(conferenceModel.getConferencePassword());
        if (mOptionRv.getAdapter() != null) {
            mOptionRv.post(() -> mOptionRv.getAdapter().notifyDataSetChanged());
        }
    }

    public boolean onActivityStart() {
        return false;
    }

    public void release() {

    }

    /**
     * Single source for item count, view type, stable ID and holder binding, so all of them always
     * see the same list.
     */
    protected List<SettingModel> getSettingModels() {
        return mShowAdvance ? sAdvanceModelList : sBasicModelList;
    }

    public void setOpenOptionCallBack(SetOptionCallBack callBack) {
        this.mSetOptionCallBack = callBack;
    }

    public void setDualModeActivate(boolean dualModeActivate) {
        mDualModeActivate = dualModeActivate;
    }

    public void setActivateEnabled(boolean activateEnabled) {
        this.mActivateEnabled = activateEnabled;
    }


    public boolean micChanged() {
        return mMicChanged;
    }

    /**
     * Maps each pad key to its stored key with PadController.padKey2Sp and reads switches as 1/0
     * and flippers as their position. The map is then sent to the pad as one "set" on
     * meeting.setting.
     */
    public void packSendMeetingSetting() {
        Map<String, Object> map = new ArrayMap<>();
        addPadSettingSwitch(map, "inspire");
        addPadSettingSwitch(map, "hidePip");
        addPadSettingSwitch(map, "saveMinutes");
        addPadSettingSwitch(map, "subtitle");
        addPadSettingSwitch(map, "audioMute");
        addPadSettingSwitch(map, "videoMute");
        addPadSettingSwitch(map, "watermark");
        addPadSettingFlip(map, "muteMode");
        addPadSettingFlip(map, "shareRight");
        addPadSettingFlip(map, "noticeInOut");
        // Replaces the 1/0 value that addPadSettingSwitch stored under "subtitle" with the
        // language pair string, because ArrayMap.put overwrites the earlier entry.
        map.put("subtitle", getSubtitlePadVal());
        map.put("password", getConferenceModel().getConferencePassword());
        map.put("hdmiShare", mMeetAct.isHdmiSharing() ? 1 : 0);
        // Reads the current voice-call stream volume and converts it with TvUtil before sending.
        map.put("systemVolume", TvUtil.transSystemVolume(AudioManager.STREAM_VOICE_CALL,
                DeviceStatusManager.getAudioManager().getStreamVolume(AudioManager.STREAM_VOICE_CALL)));
        PairManager.get().send("set", "meeting.setting", map);
    }

    /**
     * Builds speak>show from the 1-based flipper positions, e.g. mSpeakLanguage 0 and
     * mShowLanguage 1 give "1>2"; empty when subtitles are off.
     */
    private String getSubtitlePadVal() {
        return showSettingSubtitle ?
                getInnerFlip("languageWhenYouSpeak") + ">"
                        + getInnerFlip("subtitleShowLanguage") : "";
    }

    private void addPadSettingSwitch(Map<String, Object> map, @PairManager.Key String keyName) {
        map.put(keyName, getInnerSwitch(PadController.padKey2Sp(keyName)) ? 1 : 0);
    }

    private void addPadSettingFlip(Map<String, Object> map, @PairManager.Key String keyName) {
        map.put(keyName, getInnerFlip(PadController.padKey2Sp(keyName)));
    }

    /**
     * Any key not listed, including flipper keys, yields false. saveChatMeetingRecord is true only
     * when mUseMeetingMinutes equals 1.
     */
    public boolean getInnerSwitch(String keyName) {
        ConferenceModel conferenceModel = getConferenceModel();
        boolean val = false;
        switch (keyName) {
            case "passwordEnter":
                val = !TextUtils.isEmpty(conferenceModel.getConferencePassword());
                break;
            case "opensubtitle":
                val = showSettingSubtitle;
                break;
            case "hideWindow":
                val = mShowPipSmall;
                break;
            case "voice_activate":
                val = mActivateEnabled;
                break;
            case "dual_screen":
                val = mDualModeActivate;
                break;
            case "allShareDeskTop":
                val = conferenceModel.isAllCanShare();
                break;
            case "saveChatMeetingRecord":
                if (getConferenceManager().mUseMeetingMinutes == 1) {
                    val = true;
                }
                break;
            case "open_pan_tile":
                val = mOpenPantilt;
                break;
            case "openWaterMark":
                val = getConferenceModel().openWaterMark;
                break;
            case "music_mode":
                val = conferenceModel.musicMode == null ? (boolean) SPUtil.getInstance().get("music_mode", false) : conferenceModel.musicMode;
                break;
            case "allowComment":
                val = SPUtil.getInstance().allowComment();
                break;
            case "editName":
                val = SPUtil.getInstance().canEditName();
                break;
            case "allowMuteForJoiner":
                val = conferenceModel.allowOpenMic();
                break;
            case "allowOpenCamera":
                val = conferenceModel.isAllowOpenCamera();
                break;
            default:
                break;
        }
        return val;
    }

    /**
     * Returning false means the change was refused, and callers then leave the UI and the pad
     * untouched. Flippers pass their position as val, so val may be above 1.
     */
    public boolean setInnerSwitch(String keyName, int val, boolean isInnerClick) {
        LogUtil.i(TAG, "setInnerSwitch:", keyName, " -> ", val);
        // A value of 0 means off. Most branches store !isOff as the new on state, so switches pass
        // 1/0 and flippers pass their position.
        boolean isOff = val == 0;
        ConferenceManager conferenceManager = getConferenceManager();
        switch (keyName) {
            case "passwordEnter":
                showPwdLayout = !isOff;
                // Turning the switch on only reveals the row; the password is set later by its
                // Save button. Turning it off with a password present clears it on the server, in
                // the model and on the pad.
                if (isOff && !TextUtils.isEmpty(getConferenceModel().getConferencePassword())) {
                    getConferenceManager().manageMeetingRight("010101", "");
                    getConferenceModel().setConferencePassword("");
                    PairManager.get().sendSet("meeting.setting", "password", "");
                }
                if (isInnerClick) {
                    SettingAdapter adapter = (SettingAdapter) mOptionRv.getAdapter();
                    // Rebinds the type-4 row so it appears or collapses.
                    adapter.refreshItem(4);
                }
                break;
            case "opensubtitle":
                // Login is checked before the subtitle right, and either failure shows a toast and
                // leaves showSettingSubtitle unchanged.
                if (!LoginModule.getInstance().getInfo().isLogin()) {
                    ToastUtil.showTV(R.string.open_subtitle_need_login);
                    return false;
                }
                if (!SPUtil.getInstance().getSubtitleRight()) {
                    ToastUtil.showTV(R.string.open_subtitle_need_right);
                    return false;
                }
                showSettingSubtitle = !isOff;
                if (isInnerClick) {
                    SettingAdapter adapter = (SettingAdapter) mOptionRv.getAdapter();
                    // Rebinds every flipper, since their show() depends on showSettingSubtitle.
                    adapter.refreshItem(3);
                }
                mSetOptionCallBack.openOption("opensubtitle", showSettingSubtitle);
                PairManager.get().sendSet("meeting.setting", "subtitle", getSubtitlePadVal());
                break;
            case "hideWindow":
                mShowPipSmall = !isOff;
                mSetOptionCallBack.openOption("hideWindow", mShowPipSmall);
                break;
            case "voice_activate":
                // The callback can veto the change; mActivateEnabled is updated only after it
                // returns true.
                boolean ret = mSetOptionCallBack.openOption("voice_activate", !isOff);
                if (!ret) {
                    return false;
                }
                mActivateEnabled = !isOff;
                break;
            case "dual_screen":
                if (!HdmiUtil.hasMultiDisplay()) {
                    ToastUtil.showTV(R.string.dual_screen_detection_error);
                    return false;
                }
                // Persisted only after a second display is confirmed.
                SPUtil.getInstance().put(keyName, !isOff);
                mSetOptionCallBack.openOption("dual_screen", !isOff);
                break;
            case "allShareDeskTop":
                // Any nonzero flipper position selects the second right code.
                String rightCode = isOff ? "010600" : "010601";
                conferenceManager.manageMeetingRight(rightCode, "");
                break;
            case "saveChatMeetingRecord":
                if (!SPUtil.getInstance().getSubtitleRight()) {
                    ToastUtil.showTV(R.string.open_subtitle_need_right);
                    return false;
                }
                String code = isOff ? "011300" : "011301";
                getConferenceManager().manageMeetingRight(code, null);
                break;
            case "open_pan_tile":
                mOpenPantilt = !isOff;
                SPUtil.getInstance().put("open_pan_tile", mOpenPantilt);
                break;
            case "openWaterMark":
                getConferenceManager().manageMeetingRight(isOff ? "011800" : "011801", null);
                break;
            case "languageWhenYouSpeak":
                // Flipper positions are 1-based against the model's index, e.g. position 2 stores
                // 1, and getInnerFlip adds the 1 back; reStartSubtitle then applies the new
                // language.
                getConferenceModel().mSpeakLanguage = val - 1;
                reStartSubtitle();

                if (isInnerClick) {
                    mOptionRv.getAdapter().notifyDataSetChanged();
                }
                break;
            case "subtitleShowLanguage":
                getConferenceModel().mShowLanguage = val - 1;
                reStartSubtitle();

                if (isInnerClick) {
                    mOptionRv.getAdapter().notifyDataSetChanged();
                }
                break;
            case "muteEnteringMeeting":
                // Position 0 and position 2 each get their own code, and every other value uses
                // the default code. This case returns false even after the request, so
                // SettingFlipperHolder.selectOption neither moves its position nor sends to the
                // pad.
                rightCode = "010401";
                if (val == 0) {
                    rightCode = "010400";
                } else if (val == 2) {
                    rightCode = "010402";
                }
                getConferenceManager().manageMeetingRight(rightCode, "");
                return false;
            case "hintEnterExitMeeting":
                try {
                    JSONObject json = new JSONObject();
                    // Position 3, or -1 (no setting), sends receiver 2 with not_meeting_remind 1.
                    // Any other position is sent as the receiver with 0, e.g. val 1 gives
                    // {"set_remind_receiver":1,"not_meeting_remind":0}.
                    boolean isAll = val == -1 || val == 3;
                    json.put("set_remind_receiver", isAll ? 2 : val);//2：所有人
                    json.put("not_meeting_remind", isAll ? 1 : 0);
                    getConferenceManager().manageMeetingRight("010500", json.toString());
                } catch (JSONException e) {
                    LogUtil.e(TAG, "CloseTips error:", e);
                }
                break;
            case "music_mode":
                // Stored on the model first, because setRtcParameters applies the model's settings
                // to the engine.
                getConferenceModel().musicMode = !isOff;
                getConferenceManager().setRtcParameters();
                break;
            case "videoHighResFirst":
                // Persisted first so setVideoHighRes reads the new preference.
                SPUtil.getInstance().put(keyName, !isOff);
                getConferenceManager().setVideoHighRes();
                break;
            case "allowComment":
            case "editName":
                // Persisted to SPUtil first. If the local user owns the share window, the changed
                // comment parameters are then sent to others.
                SPUtil.getInstance().put(keyName, !isOff);

                ChatWindowLayout shareWindow = mMeetAct.getShareWindow();
                if (shareWindow != null && shareWindow.mCustomer.isLocalUser()) {
                    conferenceManager.applyChangeUserInfo("030730", JsonUtil.getModifyCommentParam());
                }
                if (TextUtils.equals(keyName, "allowComment")) {
                    // A full refresh is needed because the editName row's show() depends on
                    // allowComment.
                    refreshData();
                }
                break;
            case "allowMuteForJoiner":
                // 0 selects the off code and any other value the on code; the next case works the
                // same way.
                rightCode = "010701";
                if (val == 0) {
                    rightCode = "010700";
                }
                conferenceManager.manageMeetingRight(rightCode, "");
                break;
            case "allowOpenCamera":
                rightCode = "010711";
                if (val == 0) {
                    rightCode = "010710";
                }
                conferenceManager.manageMeetingRight(rightCode, "");
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Language keys return the model index plus one, so index 0 shows as position 1.
     * hintEnterExitMeeting can return -1, which SettingFlipperHolder maps to 3. Unknown keys
     * return 0.
     */
    public int getInnerFlip(String keyName) {
        if ("subtitleShowLanguage".equals(keyName)) {
            return getConferenceModel().mShowLanguage + 1;
        } else if ("languageWhenYouSpeak".equals(keyName)) {
            return getConferenceModel().mSpeakLanguage + 1;
        } else if ("muteEnteringMeeting".equals(keyName)) {
            return getConferenceModel().getMuteEnterMode();
        } else if ("allShareDeskTop".equals(keyName)) {
            return getConferenceModel().isAllCanShare() ? 1 : 0;
        } else if ("hintEnterExitMeeting".equals(keyName)) {
            return getConferenceModel().getPairHintEnterExit();
        }
        return 0;
    }

    /**
     * openOption's return value is used only to veto voice_activate; setSubtitle is called
     * whenever a language flipper binds.
     */
    public interface SetOptionCallBack {
        boolean openOption(String name, boolean enable);

        void setSubtitle();
    }

    /**
     * Takes 1-based positions like the flippers, e.g. (1, 1) stores index 0 for both, then
     * restarts recognition.
     */
    public void setSubtitle(int speakLanguage, int showLanguage) {
        getConferenceModel().mSpeakLanguage = speakLanguage - 1;
        getConferenceModel().mShowLanguage = showLanguage - 1;
        reStartSubtitle();
    }

    /**
     * Stable IDs come from each SettingModel's hashCode, letting RecyclerView match rows across
     * notifyDataSetChanged.
     */
    class SettingAdapter extends RecyclerView.Adapter<AbsSettingHolder> {

        public SettingAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public AbsSettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 4) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_pwd, parent, false);
                return new SettingPwdHolder(view);
            }
            if (viewType == 3) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_flipper, parent, false);
                return new SettingFlipperHolder(view);
            }
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_switch, parent, false);
            return new SettingSwitchHolder(view);
        }

        /**
         * Notifies every position whose model has this type, so refreshItem(3) updates all
         * flippers at once.
         */
        public void refreshItem(int type) {
            List<SettingModel> settingModels = getSettingModels();
            for (int i = 0; i < settingModels.size(); i++) {
                if (type == settingModels.get(i).type) {
                    notifyItemChanged(i);
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull AbsSettingHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemViewType(int position) {
            return getSettingModels().get(position).type;
        }

        @Override
        public int getItemCount() {
            return getSettingModels().size();
        }

        @Override
        public long getItemId(int position) {
            return getSettingModels().get(position).hashCode();
        }
    }

    class SettingSwitchHolder extends AbsSettingSwitchHolder {

        public SettingSwitchHolder(@NonNull View itemView) {
            super(itemView);
        }

        void setSwitch(SettingModel model) {
            mSwitchSv.select(getInnerSwitch(model.key));
        }

        @Override
        protected SettingModel getSettingModel(int position) {
            return getSettingModels().get(position);
        }

        @Override
        public void onBind(SettingModel model) {
            setSwitch(model);
            mParentCl.setOnClickListener(v -> {
                onClick(model);
            });
            // Only the first row on a DPAD_UP key-down asks focusUp; every other key returns false
            // for default handling.
            mParentCl.setOnKeyListener((v, keyCode, event) -> {
                if (getAdapterPosition() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP && event.getAction() == KeyEvent.ACTION_DOWN) {
                    return focusUp();
                }
                return false;
            });
        }


        private void onClick(SettingModel model) {
            // 如果被选中了就代表我要关闭 否则开启
            boolean open = !mSwitchSv.ismSelected();
            // Currently unselected means the click turns it on, so val 1; selected gives val 0.
            int val = open ? 1 : 0;
            String key = model.key;
            boolean ok = setInnerSwitch(key, val, true);
            // A refused change leaves the switch showing its old state and sends nothing to the
            // pad.
            if (!ok) {
                return;
            }
            //先预判开关的状态 在显示，而不是根据onlick的done结果显示 主要防止点击过快
            mSwitchSv.select(null);
            // subtitle、password 有pad端业务状态影响开关状态，暂时不发送数据到pad端。
            if (!"opensubtitle".equals(key) && !"passwordEnter".equals(key)) {
                // Keys that PadController.isAVSwitch accepts go to meeting.av; others go to
                // meeting.setting, renamed with sp2PadKey.
                String path = PadController.isAVSwitch(model.key) ? "meeting.av" : "meeting.setting";
                PairManager.get().sendSet(path, PadController.sp2PadKey(key), val);
            }
        }

        /**
         * saveChatMeetingRecord shows only for the meeting creator who has the subtitle right, in
         * a meeting that is not private. opensubtitle also needs login and both private checks
         * false. editName shows only while comments are allowed.
         */
        @Override
        protected boolean show(SettingModel model) {
            ConferenceManager conferenceManager = RtcWrapper.rtcEngine();
            boolean isSubtitleRight = SPUtil.getInstance().getSubtitleRight();

            if (TextUtils.equals("saveChatMeetingRecord", model.key)) {
                boolean isCreator = mMeetAct.mLocal.mCustomer.customerId == getConferenceModel().mCreateCustomerId;
                return isSubtitleRight && isCreator && !conferenceManager.isPrivate();
            } else if (TextUtils.equals("opensubtitle", model.key)) {
                return isSubtitleRight && LoginModule.getInstance().getInfo().isLogin() && !conferenceManager.isPrivate() && !conferenceManager.isPrivate(conferenceManager.getModel().getConferenceId());
            } else if (TextUtils.equals("editName", model.key)) {
                return SPUtil.getInstance().allowComment();
            }
            return true;
        }
    }

    class SettingPwdHolder extends AbsSettingHolder {
        RelativeLayout mRootView;
        EditText mPwEt;
        TextView mSaveTv;

        boolean savable;
        TextWatcher mPwdWatcher;

        public SettingPwdHolder(@NonNull View itemView) {
            super(itemView);
            mPwEt = itemView.findViewById(R.id.ed_pw);
            mSaveTv = itemView.findViewById(R.id.tv_save);
            mRootView = itemView.findViewById(R.id.pwd_rootview);
        }

        @Override
        public void onBind(int position) {
            // Re-pointed on every bind so mPwdRef follows the holder currently showing the row.
            mPwdRef = new WeakReference<>(mPwEt);
            ConferenceModel conferenceModel = getConferenceModel();
            String password = conferenceModel.getConferencePassword();
            ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
            if (showPwdLayout) {
                mRootView.setVisibility(View.VISIBLE);
                layoutParams.height = getContext().getResources().getDimensionPixelOffset(R.dimen.px_104);

                if (TextUtils.isEmpty(password)) {
                    // With no saved password, a random number string is only placed in the field;
                    // nothing is sent until Save.
                    password = NumberUtil.getRandomNumberStr(mIsFour ? 1 : 2);
                    mPwdRef.get().setText(password);
                } else {
                    mPwdRef.get().setText(password);
                }
                // Four-digit mode needs exactly 4 characters, the other mode 4 to 6, e.g. "12345"
                // is savable there but not in four-digit mode.
                if (mIsFour) {
                    savable = password.length() == mMaxLength;
                } else {
                    savable = (password.length() >= 4 && password.length() <= mMaxLength);
                }
            } else {
                // Collapses the row to zero height as well as GONE so it takes no space in the
                // list.
                mPwdRef.get().setText("");
                mPwEt.setText("");
                mRootView.setVisibility(View.GONE);
                layoutParams.height = 0;
            }
            mRootView.setLayoutParams(layoutParams);

            mPwEt.setHint(mIsFour ? R.string.input_password_tip_4 : R.string.input_password_tip_4_6);
            // Removes the previous watcher so rebinding the recycled holder does not stack
            // listeners.
            if (mPwdWatcher != null) {
                mPwEt.removeTextChangedListener(mPwdWatcher);
            }
            mPwdWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty text returns early and leaves savable unchanged; the Save click checks
                    // for empty text separately.
                    if (TextUtils.isEmpty(s)) {
                        return;
                    }
                    LogUtil.d(TAG, "afterTextChanged:", s);
                    int textLength = s.toString().length();
                    // setText here fires the watcher again, but the truncated text is within the
                    // limit, so it stops. Example: typing a seventh digit in six-digit mode leaves
                    // "123456" with the cursor at 6.
                    if (textLength > mMaxLength) {
                        String sub = s.toString().substring(0, mMaxLength);
                        mPwEt.setText(sub);
                        mPwEt.setSelection(mMaxLength);
                        textLength = mMaxLength;
                    }
                    if (mIsFour) {
                        savable = textLength == mMaxLength;
                    } else {
                        savable = (textLength >= 4 && textLength <= mMaxLength);
                    }
                }
            };
            mPwEt.addTextChangedListener(mPwdWatcher);

            mSaveTv.setOnClickListener((v) -> {
                String pwd = mPwEt.getText().toString();
                // Both invalid cases show the same length hint; only a non-empty savable value is
                // sent to the server and the pad.
                if ((!savable) && !TextUtils.isEmpty(pwd)) {
                    ToastUtil.showTV(mIsFour ? R.string.input_password_tip_4 : R.string.input_password_tip_4_6);
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showTV(mIsFour ? R.string.input_password_tip_4 : R.string.input_password_tip_4_6);
                } else {
                    getConferenceManager().manageMeetingRight("010100", pwd);
                    PairManager.get().sendSet("meeting.setting", "password", pwd);
                }
            });
        }
    }

    class SettingFlipperHolder extends AbsSettingFlipperHolder {

        public SettingFlipperHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected SettingModel getSettingModel(int position) {
            return getSettingModels().get(position);
        }


        @Override
        protected boolean show(SettingModel model) {
            // The two language rows show only while subtitles are on; every other flipper always
            // shows.
            if (showSettingSubtitle || !("subtitleShowLanguage".equals(model.key) || "languageWhenYouSpeak".equals(model.key))) {
                return true;
            }
            return false;
        }

        @Override
        public void onBind(SettingModel model) {
            // mNowPos indexes showItem, so the stored value must lie inside the chosen option
            // array.
            this.mNowPos = getInnerFlip(model.key);
            if ("subtitleShowLanguage".equals(model.key)) {
                showItem = OPTION_LANG;
                Context context = getContext();
                // The description embeds the name of the currently selected display language.
                mDescribeTv.setText(context.getString(R.string.subtitle_show_language_decribe, context.getString(OPTION_LANG[mNowPos])));
                mSetOptionCallBack.setSubtitle();
            } else if ("languageWhenYouSpeak".equals(model.key)) {
                showItem = OPTION_LANG;
                mSetOptionCallBack.setSubtitle();
            } else if ("muteEnteringMeeting".equals(model.key)) {
                showItem = OPTION_MUTE_MODE;
            } else if ("allShareDeskTop".equals(model.key)) {
                showItem = OPTION_SHARE;
            } else if ("hintEnterExitMeeting".equals(model.key)) {
                showItem = OPTION_HINT_IO;
                mNowPos = getConferenceModel().getPairHintEnterExit();
                if (mNowPos == -1) mNowPos = 3;//无设置时初始化为所有人
            } else showItem = new int[0];
            mContentTv.setText(showItem[mNowPos]);
        }

        @Override
        protected void selectOption(int newPos, SettingModel model) {
            // setInnerSwitch runs first; only when it accepts does the base class take the new
            // position and the resulting mNowPos go to the pad.
            boolean ok = setInnerSwitch(model.key, newPos, true);
            if (ok) {
                super.selectOption(newPos, model);
                PairManager.get().sendSet("meeting.setting", PadController.sp2PadKey(model.key), mNowPos);
            }
        }

        /**
         * Sets the position without updating the shown text.
         */
        void setPos(int pos) {
            mNowPos = pos;
        }
    }

    /**
     * Skips the refresh while the dialog is hidden.
     */
    public void notifyRefresh() {
        if (isShowing()) {
            refreshData();
        }
    }

    /**
     * Stops recognition, reapplies its parameters, and restarts only if the activity says
     * recognition should run. It then sends the language pair to others, e.g. speak language 0 and
     * show language 1 give content "0to1".
     */
    private void reStartSubtitle() {
        ConferenceManager meeting = getConferenceManager();
        meeting.stopSpeechRecognize();
        meeting.setSpeechRecognitionParam();

        if (mMeetAct.shouldStartSpeechRecog()) {
            meeting.startSpeechRecognize();
        }

        //同步字幕设置到其他人端
        int showLanguage = getConferenceModel().getShowLanguage();
        int speakLanguage = getConferenceModel().getSpeakLanguage();
        String content = speakLanguage + "to" + showLanguage;
        meeting.applyChangeUserInfo("030401", content);
    }
}

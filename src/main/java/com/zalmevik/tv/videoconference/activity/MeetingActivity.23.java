package com.zalmevik.tv.videoconference.activity;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.ConferenceChatMessage;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.dialog.BaseDialog;
import com.zalmevik.tv.videoconference.dialog.ChatDialog;
import com.zalmevik.tv.videoconference.dialog.DualScreenModeDialog;
import com.zalmevik.tv.videoconference.dialog.ImproveCapacityDialog;
import com.zalmevik.tv.videoconference.dialog.InnerSettingBaseDialog;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.MeetingFinishDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingInviteDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingInviteDialog2;
import com.zalmevik.tv.videoconference.dialog.ModeSelectionDialog;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.dialog.PermitsDialog;
import com.zalmevik.tv.videoconference.dialog.RecordModeSelectionDialog;
import com.zalmevik.tv.videoconference.dialog.SaveImageDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.dialog.ServiceMenuDialog;
import com.zalmevik.tv.videoconference.dialog.VirtualGroupSelectDialog;
import com.zalmevik.tv.videoconference.dialog.VrSceneDialog;
import com.zalmevik.tv.videoconference.dialog.VrTipDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.RemindEvent;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MeetingActivity extends RtcBaseActivity implements View.OnClickListener,
        ChatButtonLayout.ClickListener, ConferenceManager.ConferenceCallback, IMeetView,
        ScreenShareDialog.OnButtonClickListener, ConferenceManager.DeviceChangeCallback,
        ConferenceManager.UserChangeEvent, ConferenceManager.ConferenceChatCallback, DialogInterface.OnDismissListener {

    private ChatButtonLayout mChatButtonRl;
    private FocusKeepRecyclerView mSubtitleGrilRv;
    private ParticipantDialog mParticipantDialog;
    private BaseDialog mInviteDialog;
    private ChatDialog mChatDialog;
    private MeetingFinishDialog mFinishDialog;
    private ModeSelectionDialog mModeSelectionDialog;
    private VirtualGroupSelectDialog mVrGroupSelectDialog;
    private VrSceneDialog mVrSceneDialog;
    private VrTipDialog mVrTipDialog;
    private PermitsDialog mPermitsDialog;
    private SaveImageDialog mSaveBoardDialog;
    private DualScreenModeDialog mDualScreenModeDialog;
    private RecordModeSelectionDialog mReccordSelectDialog;
    private ScreenShareDialog mScreenShareDialog;
    private ServiceMenuDialog mMenuDialog;
    private boolean mIsVr = false;
    private boolean mIsCustomerService;
    private RelativeLayout mMoreDialogBgRl;
    private InnerSettingDialog2 mSettingDialog;
    public ChatWindowLayout mLocal;
    private ChatWindowLayout mEnlarge;
    private ChatWindowLayout mShareWindow;
    private DragRelativeLayout mPipSmallRl;
    private int mEnlargePos;
    private int mEnlarge2Pos;
    private boolean mCustomPos;
    private boolean mIsPolling;
    /**
     * Starts from the stored preference.
     */
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    /**
     * Empty string means no speaker. This one holds the speaker skipped while voice activation was
     * off.
     */
    private String mIngoreActivated = "";
    private String mCurActivated = "";
    private String mShowingActivated = "";
    private String mLastActivated = "";
    public ConferenceConfig mConfig;
    private boolean mDualExtend = true;
    boolean mDualModeActivate = true;
    private RelativeLayout mSubtitleSpeakerRl;
    private FocusKeepRecyclerView mSubtitleSpeakerRv;
    private RelativeLayout mSubtitleRl;
    private ImproveCapacityDialog mCapacityDialog;
    private boolean mFullScreen = false;
    private MiniMenuLayout mMiniMenuML;
    private boolean mOpenSubtitle = false;
    private boolean mSpeechRecognize = false;
    public boolean mHaveSendCloudRecordingApply = false;
    public boolean mRecordingCloud = false;

    private boolean checkNoMic() {
        // When the permission check reports missing items, no device check is done and false is
        // returned.
        if (checkLackPermission(5).size() > 0) {
            return false;
        }
        boolean noMic = DeviceStatusManager.checkNoMic();
        // The UI changes are posted to run later, so the result is returned before they are
        // applied.
        mChatButtonRl.post(() -> {
            if (noMic) {
                mChatButtonRl.setButtonSwitch("mic", false, false);
                String tip = getString(R.string.audio_undetected);
                mChatButtonRl.showTip("mic", tip);
                mMiniMenuML.showMicTip(tip);
                refreshMenuMic(false);
                mMiniMenuML.refreshMicStatus(false, false);
                notifyPadMic(2);
            }
        });
        return noMic;
    }

    private void refreshSpeechRecognize() {
        // Mic on re-applies the stored subtitle preference. Mic off always stops recognition.
        if (mConfig.openMic) {
            openSubtitleRecognize(null);
        } else {
            getConferenceManager().stopSpeechRecognize();
        }
    }

    private void openSubtitleRecognize(Boolean open) {
        // null keeps the stored preference and only re-evaluates it against the mic state.
        if (open != null) {
            mSpeechRecognize = open;
        }
        LogUtil.i("MeetingActivity", "openSubtitleRecognize:", mSpeechRecognize, ", micOn:", mConfig.openMic);
        if (shouldStartSpeechRecog()) {
            getConferenceManager().startSpeechRecognize();
        } else {
            getConferenceManager().stopSpeechRecognize();
        }
    }

    public boolean shouldStartSpeechRecog() {
        // Recognition needs both the subtitle preference and an open mic.
        return mSpeechRecognize && mConfig.openMic;
    }

    private void notifyLanguageChange(boolean need) {
        final int showLanguage = getConferenceModel().getShowLanguage();
        final int speakLanguage = getConferenceModel().getSpeakLanguage();
        // With subtitles on, the value is speak language then show language joined by "to". For
        // example, speak 1 and show 2 give "1to2". With subtitles off, the value is empty.
        String type = need ? "030401" : "030400";
        getConferenceManager().applyChangeUserInfo(type, need ?
                speakLanguage + "to" + showLanguage : "");
    }

    private void showOptionDialog(boolean need) {
        // Built once and reused. With need false, this only prepares the dialog and its callbacks
        // without showing it.
        if (mSettingDialog == null) {
            mSettingDialog = new InnerSettingDialog2(this);
            // The background shown at the end of this method is hidden again on dismiss.
            mSettingDialog.setOnDismissListener(dialog -> mMoreDialogBgRl.setVisibility(View.GONE));
            mSettingDialog.setOpenOptionCallBack(new InnerSettingBaseDialog.SetOptionCallBack() {
                @Override
                public boolean openOption(String key, boolean open) {
                    LogUtil.i("MeetingActivity", "optionDialog openOption key:", key, ", open:", open);
                    switch (key) {
                        case "opensubtitle":
                            // The subtitle list is cleared on every toggle, so the old lines never
                            // reappear.
                            runOnUiThread(() -> {
                                mOpenSubtitle = open;
                                getConferenceManager().getSubtitleList().clear();
                                // Grid mode outside full screen shows the grid subtitle panel and
                                // needs a relayout. Every other layout uses the speaker panel.
                                if (isGridMode() && !mFullScreen) {
                                    mSubtitleRl.setVisibility(open ? View.VISIBLE : View.GONE);
                                    refreshLayout();
                                } else {
                                    mSubtitleSpeakerRl.setVisibility(open ? View.VISIBLE : View.GONE);
                                }
                                setFlipImageLocation();
                                notifyLanguageChange(open);
                            });

                            break;
                        case "voice_activate":
                            // A custom picture-in-picture position cannot be combined with turning
                            // voice activation on. The toggle is refused with false before any
                            // state changes.
                            if (!mActivateEnabled && mCustomPos && isPipMode()) {
                                ToastUtil.showTV(R.string.activate_disable_custom_pip);
                                return false;
                            }
                            if (open) {
                                // Enabling only replays a speaker when one was held back while
                                // activation was off. The flag is set first so that the replay
                                // runs as enabled.
                                if (!TextUtils.isEmpty(mIngoreActivated)) {
                                    mActivateEnabled = true;
                                    handleVoiceActivate(mIngoreActivated, true);
                                }
                            } else {
                                // Disabling drops every tracked speaker, so a later enable starts
                                // from nothing except the held-back one.
                                handleVoiceActivate(null, false);
                                mCurActivated = "";
                                mShowingActivated = "";
                                mLastActivated = "";
                            }
                            // Set for both directions, even when no held-back speaker existed.
                            mActivateEnabled = open;
                            getConferenceManager().reportInspire(open);
                            break;
                        case "dual_screen":
                            mDualModeActivate = open;
                            mChatButtonRl.showSingleButton("dual_screen_mode", showDualScreen());
                            mMiniMenuML.refreshMenu();
                            // The extend choice follows the switch, and an open mode dialog is
                            // told about the new value. That dialog only gets the value at
                            // construction otherwise.
                            mDualExtend = open;
                            switchDualScreenMode(open);
                            if (mDualScreenModeDialog != null) {
                                mDualScreenModeDialog.showExtendOption(mDualExtend, true);
                            }
                            break;
                        case "hideWindow":
                            // true hides the small picture-in-picture window.
                            mPipSmallRl.setVisibility(open ? View.GONE : View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    return true;
                }

                @Override
                public void setSubtitle() {
                    LogUtil.i("MeetingActivity", "optionDialog setSubtitle");
                    MeetingActivity.this.runOnUiThread(() -> {
                        if (isGridMode()) {
                            if (mSubtitleGrilRv.getAdapter() != null) {
                                mSubtitleGrilRv.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            if (mSubtitleSpeakerRv.getAdapter() != null) {
                                mSubtitleSpeakerRv.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        if (!need) {
            return;
        }
        // The dialog is shown first and its data set afterwards.
        mSettingDialog.show();
        mSettingDialog.hasAuthorized(mLocal.mCustomer.isAuthorized());
        mSettingDialog.setDualModeActivate(mDualModeActivate);
        mSettingDialog.setActivateEnabled(mActivateEnabled);
        mSettingDialog.refreshData();
        mMoreDialogBgRl.setVisibility(View.VISIBLE);
    }

    private void refreshOptionDialog() {
        if (mSettingDialog != null && mSettingDialog.isShowing()) {
            runOnUiThread(() -> mSettingDialog.refreshData());
        }
        refreshMeetingManageDialog();
    }

    public void showMeetingFinishDialog() {
        // Showing a dialog on a finishing or destroyed activity fails, so the request is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mFinishDialog == null) {
            mFinishDialog = new MeetingFinishDialog(this);
            mFinishDialog.setButtonClickListener(new MeetingFinishDialog.OnButtonClickListener() {
                @Override
                public void meetingFinish() {
                    exit(true);
                }

                @Override
                public void meetingLeave() {
                    exit(false);
                }
            });
        }
        // Type, role and labels are re-applied on every show because the dialog instance is
        // reused.
        mFinishDialog.setWindowType(showingFloatMenu());
        mFinishDialog.show();
        mFinishDialog.setRole(mLocal.mCustomer.getRole());
        if (mIsCustomerService) {
            // Dialog views exist only once the dialog has been shown, so the labels are changed
            // after show().
            TextView title = mFinishDialog.getWindow().findViewById(R.id.tv_title);
            title.setText(R.string.meeting_leave_cservice);
            TextView leave = mFinishDialog.getWindow().findViewById(R.id.fb_leave);
            leave.setText(R.string.confirm);
        }
    }

    private boolean mExit;

    public void exit(boolean finishMeeting) {
        // Records whether the meeting was ended for everyone or only left.
        mExit = finishMeeting;
        if (finishMeeting) {
            // The end-meeting request is sent only when finishing, before the activity closes.
            getConferenceManager().manageMeetingRight("010300", "");
        }
        sendFinishRemindEvent(true);
        finish();
    }

    public void sendFinishRemindEvent(boolean showFeeBack) {
        RemindEvent event = new RemindEvent();
        event.showFeebBack = showFeeBack;
        // A recording reminder is filled in only while cloud recording is on. The creator gets the
        // file notice, and other users get it only if they applied for the recording.
        if (mRecordingCloud) {
            boolean owner = mLocal.mCustomer.getCustomerId() == getConferenceModel().mCreateCustomerId;
            if (owner) {
                event.title = getString(R.string.have_a_recording_file);
                event.remind = getString(R.string.check_recording_file_remind);
                event.type = 6;
            } else if (mHaveSendCloudRecordingApply) {
                event.title = getString(R.string.finish_meeting);
                event.remind = getString(R.string.get_record_video_remind);
                event.type = 6;
            }
        }
        // Customer-service sessions never post the event.
        if (!isCustomerService()) {
            EventBus.getDefault().post(event);
        }
    }

    private void showScreenShareDialog() {
        if (mIsCustomerService) {
            // Customer service skips the share dialog. The permission result comes back through
            // onRequestPermissionsResult with request code 32.
            if (checkSelfPermission(Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.SYSTEM_ALERT_WINDOW}, 32);
            } else {
                onScreenShareClick();
            }
            return;
        }

        if (mScreenShareDialog == null) {
            mScreenShareDialog = new ScreenShareDialog(this, this, false);
            mScreenShareDialog.setOnDismissListener(this);
        }
        mScreenShareDialog.show();
    }

    private void showChatDialog() {
        if (mChatDialog == null) {
            mChatDialog = new ChatDialog(this);
            mChatDialog.setOnDismissListener(this);
        }
        mChatDialog.show();
        mChatDialog.updateMessage();
        // Opening the chat counts as reading it, so the unread dot is cleared.
        mChatButtonRl.setRedDotShowOrHide(false);
        ToastUtil.showTV(R.string.chat_not_support_input);
    }

    private void showParticipantDialog(boolean showFirst) {
        if (mParticipantDialog == null) {
            mParticipantDialog = new ParticipantDialog(this);
            mParticipantDialog.setOnDismissListener(this);
        }
        mParticipantDialog.show();
        refreshCustomerList(false);
        mParticipantDialog.refreshLocalRole(mLocal.mCustomer);
        mParticipantDialog.showFirstPager(showFirst);
        // A raised-hand marker on the button is moved into the dialog as unread applications.
        if (mChatButtonRl.showingHand()) {
            mParticipantDialog.showApplyUnread(true);
            mChatButtonRl.showHand(false);
        }
    }

    private void showInviteDialog() {
        if (mInviteDialog == null) {
            // The dialog variant is chosen only at first creation.
            mInviteDialog = TvUtil.isZigongPolice() ? new MeetingInviteDialog2(this) : new MeetingInviteDialog(this);
            mInviteDialog.setOnDismissListener(this);
        }
        mInviteDialog.show();
    }

    private void showDualScreenModeDialog() {
        if (mDualScreenModeDialog == null) {
            // The extend flag is captured at construction.
            mDualScreenModeDialog = new DualScreenModeDialog(this, mDualExtend);
        }
        mDualScreenModeDialog.show();
    }


    private void dismissAllDialog() {
        if (mChatDialog != null && mChatDialog.isShowing()) {
            mChatDialog.dismiss();
        }
        if (mParticipantDialog != null && mParticipantDialog.isShowing()) {
            mParticipantDialog.dismiss();
        }
        if (mInviteDialog != null && mInviteDialog.isShowing()) {
            mInviteDialog.dismiss();
        }
        if (mFinishDialog != null && mFinishDialog.isShowing()) {
            mFinishDialog.dismiss();
        }
        // The settings dialog is released even when hidden. All other dialogs are only dismissed.
        if (mSettingDialog != null) {
            if (mSettingDialog.isShowing()) {
                mSettingDialog.dismiss();
            }
            mSettingDialog.release();
        }
        if (mModeSelectionDialog != null && mModeSelectionDialog.isShowing()) {
            mModeSelectionDialog.dismiss();
        }
        if (mDualScreenModeDialog != null && mDualScreenModeDialog.isShowing()) {
            mDualScreenModeDialog.dismiss();
        }
        if (mPermitsDialog != null && mPermitsDialog.isShowing()) {
            mPermitsDialog.dismiss();
        }
        if (mSaveBoardDialog != null && mSaveBoardDialog.isShowing()) {
            mSaveBoardDialog.dismiss();
        }
        if (mVrTipDialog != null && mVrTipDialog.isShowing()) {
            mVrTipDialog.dismiss();
        }
        if (mVrGroupSelectDialog != null && mVrGroupSelectDialog.isShowing()) {
            mVrGroupSelectDialog.dismiss();
        }
        if (mVrSceneDialog != null && mVrSceneDialog.isShowing()) {
            mVrSceneDialog.dismiss();
        }
        if (mReccordSelectDialog != null && mReccordSelectDialog.isShowing()) {
            mReccordSelectDialog.dismiss();
        }
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        }
        if (mCapacityDialog != null && mCapacityDialog.isShowing()) {
            mCapacityDialog.dismiss();
        }
    }

    @Override
    public void onUserMessage(String clientId, ConferenceChatMessage content, boolean isPrivate) {
        LogUtil.i("MeetingActivity", "ChatMessage onUserMessage, from:", clientId, ", private:", isPrivate, ", msg:", content);
        runOnUiThread(() -> {
            // The chat dialog is refreshed even while hidden, so it is current when next opened.
            if (mChatDialog != null) {
                mChatDialog.updateMessage();
            }
        });
    }


    private void showRedDot() {
        // The dot is shown only while the chat is not visible.
        if (mChatDialog == null || !mChatDialog.isShowing()) {
            mChatButtonRl.setRedDotShowOrHide(true);
        }
    }

    // Maps a recycler position to an index in the customer list, skipping the enlarged windows.
    private Customer getCustomerFromRv(int position) {
        int customerPos = position;
        if (!isShareMode()) {
            // Both enlarged slots are skipped, lower index first, so the second test sees the
            // already shifted index. With enlarged customers at 0 and 2, recycler item 0 maps to
            // customer 1 and item 1 maps to customer 3 (1 becomes 2, then 2 becomes 3).
            if (customerPos >= Math.min(mEnlargePos, mEnlarge2Pos)) {
                customerPos += 1;
            }
            if (customerPos >= Math.max(mEnlargePos, mEnlarge2Pos)) {
                customerPos += 1;
            }
        } else {
            // In share mode only the second enlarged slot is skipped, and the test uses the raw
            // position rather than the shifted one.
            if (isDualMode() && position >= mEnlarge2Pos) {
                customerPos += 1;
            }
            // When the share window sits in the recycler, it takes the first enlarged slot instead
            // of a list entry.
            if (isShareInRecycler() && customerPos == mEnlargePos) {
                return mShareWindow.mCustomer;
            }
        }
        LogUtil.lv("MeetingActivity", "getCustomerFromRv, rvPos:", position, ", cPos:", customerPos);
        // The mapped index must be inside the customer list, or List.get throws
        // IndexOutOfBoundsException.
        return getCustomerList().get(customerPos);
    }

    public boolean isShareInRecycler() {
        // A share window that is not the enlarged one takes a slot in the recycler.
        return mShareWindow != null && mEnlarge != mShareWindow;
    }

    public boolean isFocusMode() {
        return !TextUtils.isEmpty(getFocusRtcId());
    }

    public String getFocusRtcId() {
        List<Customer> adderList = getAdderList();
        // The list is locked while scanning, so code that changes it must lock the same list. The
        // first match wins, and null means none.
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.isFocus()) {
                    return customer.getRtcUserId();
                }
            }
        }
        return null;
    }

    public boolean isLookHimMode() {
        return !TextUtils.isEmpty(getLookHimRtcId());
    }

    public String getLookHimRtcId() {
        List<Customer> adderList = getAdderList();
        // Same locking and first-match rule as getFocusRtcId.
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.isLookHim()) {
                    return customer.getRtcUserId();
                }
            }
        }
        return null;
    }

    private RelativeLayout.LayoutParams getMatchParentLp() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public boolean isVr() {
        return mIsVr;
    }

    public boolean isPolling() {
        return mIsPolling;
    }

    public boolean isMax(String rtcUserId) {
        if (mEnlarge == null) {
            return false;
        }
        // false when nothing is enlarged or the enlarged window has no customer.
        if (mEnlarge.mCustomer == null) {
            return false;
        }
        return TextUtils.equals(rtcUserId, mEnlarge.mCustomer.getRtcUserId());
    }

    public int getLayers(String rtcUserId, boolean remote) {
        return getConferenceManager().getVideoLayers(isGridMode(), rtcUserId, remote);
    }

}

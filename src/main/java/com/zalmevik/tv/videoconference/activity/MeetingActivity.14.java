package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.model.ControlApply;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.capture.AudioCapture;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ModeSelectionDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.VhdCameraUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import java.util.List;
import java.util.TreeMap;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ChatButtonLayout.ClickListener, ScreenShareDialog.OnButtonClickListener,
        ConferenceManager.DeviceChangeCallback,
        IMeetView, ConferenceManager.ConferenceChatCallback,
        DialogInterface.OnDismissListener, ConferenceManager.UserChangeEvent, View.OnClickListener {

    public static boolean SHOW_ACTIVATE = false;

    // 共享用户的子流预览窗
    public final TreeMap<String, ChatWindowLayout> mSubStreamWindows = new TreeMap<>();

    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();
    private RelativeLayout mPresenterLargeRl;
    public ConferenceConfig mConfig;

    private ChatButtonLayout mChatButtonRl;
    private ModeSelectionDialog mModeSelectionDialog;
    private ScreenShareDialog mScreenShareDialog;

    private MeetingSecondDisplay mMeetingSecondDisplay;

    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate(); // 是否开启语音激励
    private String mShareUser = "";
    private String mIngoreActivated = "";
    private String mCurActivated = ""; // 当前激励的用户ID
    private String mLastActivated = ""; // 上一次激励的用户ID
    private String mLastInspire;
    private boolean mReportingInspire;

    private String mLastJoinId = "";

    private ConstraintLayout mRootCl;

    private ControlMeetingWc mControlMeetingWc;
    private MiniMenuLayout mMiniMenuML;

    private boolean mIsVr = false;
    private TextView tvToast;
    private TextView mShowActivateTv;
    private HiCloudRTCBase.NetworkQuality mNetStatus = HiCloudRTCBase.NetworkQuality.Excellent;

    private boolean mIsSharing;
    private String mRtcUserId;
    private String mMasterShareRtcId;
    private Customer mMasterShareCustomer;
    @Capture
    private int mCapType = -1;

    // ================================ 多个窗口之间交叉引用

    public ChatWindowLayout mLocal;
    private ChatWindowLayout mPip, mShareWindow;

    private boolean mFlipPip = false;

    private void openShareScreen(String rtcId, boolean available, boolean notice, boolean switchFm, boolean hasNext) {
        LogUtil.i("MeetingActivity", "openShareScreen:", rtcId, ", ava:", available, ", screen:", mIsSharing, ", master:", mMasterShareCustomer);

        // In video-wall mode nothing is done, not even the timer refresh or the pairing message.
        if (isVideoWall()) return; // 视频墙模式，不处理共享屏幕

        boolean local = mRtcUserId.equals(rtcId);
        Customer customer = findCustomer(rtcId);
        PollCtrlHelper pollCtrl = getPollCtrl();
        if (available) {
            // The master share customer comes from mMasterShareRtcId. It falls back to the sharing
            // user when there is no master id or the match has no rtc id.
            mMasterShareCustomer = findCustomer(mMasterShareRtcId);
            if (TextUtils.isEmpty(mMasterShareRtcId) || TextUtils.isEmpty(mMasterShareCustomer.getRtcUserId())) {
                mMasterShareCustomer = customer;
            }
            if (local) getConferenceManager().setLocalSubStreamViewFillMode(false);
            else getConferenceManager().setRemoteSubStreamViewFillMode(rtcId, false);
        }
        runOnUiThread(() -> {
            // The UI task runs later, so it drops out if the activity is already finishing.
            if (isFinishing() || isDestroyed()) return;

            if (local && !available && mCapType >= 0)
                openLocalShare(mCapType, false);
            if (mIsVr && available && isDualScreenExtending()) {
                // VR端共享时，自动开启扩展屏。
                _showSecondDisplay();
            }
            if (available) {
                // 开启共享后，若此用户处于看他状态，则重新设置看他状态
                Customer look = findCustomer(getLookHimRtcId());
                if (null != look && look.isLookHim()) showLookHim(look);
            }

            if (notice && !local) {
                ToastUtil.showTV(getString(available
                                ? R.string.open_share
                                : R.string.close_share,
                        RtcUserUtil.getRoleOrNick(mMasterShareCustomer))
                );
            }
            // While the second display shows, only layout and buttons change here and the method
            // returns early. The sub-stream window, customer list and comment button are not
            // touched.
            if (secondDisplayShowing()) {
                mMeetingSecondDisplay.changeShareLayout(rtcId, available);
                if (available) {
                    if (null != mScreenShareDialog) mScreenShareDialog.closeWindows();
                    if (mLocal.mCustomer.isAuthorized() || local)
                        refreshShareBtnStatus(true);
                    // The layout is remembered and changed only when no layout flag is saved, so
                    // recoverLayoutMode later restores the same one.
                    if (!hasSavedLayoutFlag()) {
                        rememberLayoutMode();
                        setLayoutMode(1);
                        setLayoutFlag(16);

                        refreshNoFullLayout();
                    }
                    replaceSecondDisplay(true, true);
                } else {
                    refreshShareBtnStatus(false);
                    setEnlarge(null);
                    if (!hasSavedLayoutFlag()) {
                        recoverLayoutMode();
                        refreshNoFullLayout();
                    }
                    if (mIsSharing) mIsSharing = false;
                    replaceSecondDisplay(false, true);
                }
                if (mIsVr && !available) {
                    dismissSecondDisplay();
                }
                // pollCtrl was captured before this task was posted. If getPollCtrl now returns
                // another instance, polling is started again.
                if (pollCtrl != null && pollCtrl != getPollCtrl()) {
                    runOnUiThread(() -> startPollCtrl());
                }
                return;
            }

            if (available) {
                if (null != mScreenShareDialog) mScreenShareDialog.closeWindows();
                if (null != mModeSelectionDialog && mModeSelectionDialog.isShowing())
                    mModeSelectionDialog.dismiss();

                // There is one sub-stream window per rtc id, shared with onUserSubStream. It is
                // created once and then reused.
                ChatWindowLayout sub = mSubStreamWindows.get(rtcId);
                if (null == sub) {
                    sub = createChatWindow(true);
                    mSubStreamWindows.put(rtcId, sub);
                }
                // The share window gets its own Customer with id "sub_" plus the rtc id (for "u1"
                // it is "sub_u1"), so it is kept apart from the user's camera window. The nickname
                // comes from the master share customer and the device fields from the sharing
                // user.
                Customer suc = new Customer();
                suc.setMeetingNickName(mMasterShareCustomer.getMeetingNickName());
                suc.setRtcUserId("sub_" + rtcId);
                suc.setCustomerId(customer.customerId);
                suc.setDeviceId(customer.deviceId);
                suc.setDeviceType(customer.deviceType);
                suc.setLocalUser(TextUtils.equals(rtcId, mRtcUserId));
                sub.mCustomer = suc;
                sub.mIsShare = true;
                sub.refreshUser();
                sub.setLoading(true);

                setEnlarge(sub);
                // Fit mode shows the whole shared screen without cropping.
                getConferenceManager().setRemoteSubStreamViewFillMode(rtcId, false); // 不裁剪显示
                getConferenceManager().getSubProxy(rtcId).setScalingMode(HiCloudRTCBase.VideoFillMode.Fit);

                // The layout is remembered only when entering share from a plain layout, not from
                // focus, look-him, share or polling, and not on a focus-mode switch unless in VR.
                // That way the layout that comes back later is the pre-share one.
                if (!isFocusMode() && !isLookHimMode() && !isShareMode() && !isPolling() && (!switchFm || mIsVr)) {
                    rememberLayoutMode();
                }
                mShareUser = rtcId;
                // While sharing, mShareWindow is also one of the values in mSubStreamWindows.
                mShareWindow = sub;
                mShareWindow.setWaterMarkText(getWaterMarkText());
                mShareWindow.showWaterMark(getConferenceModel().openWaterMark);
                mFlipPip = false;

                if (mIsVr) {
                    setLayoutMode(2);
                    mLayoutFlag = 512;
                } else if (!switchFm) {
                    if (local) {
                        setLayoutMode(1);
                        setLayoutFlag(48);
                    } else {
                        setLayoutMode(2);
                        if (mActivateEnabled && !secondDisplayShowing() && mPip == mLocal) {
                            LogUtil.i("MeetingActivity", "openShareScreen, ss share, change local pip");
                            mPip = null;
                        }
                    }
                }
                if (mLocal.mCustomer.isAuthorized() || local)
                    refreshShareBtnStatus(true);
                refreshNoFullLayout();

                // The stream starts only after the layout has placed the window.
                sub.showSurfaceOnly();
                controlSubScream(rtcId, sub, true);
            } else {
                refreshShareBtnStatus(false);
                if (mIsSharing) mIsSharing = false;
                if (showingFloatMenu()) ControlMeetingWc.back2Meeting();
                // If share mode was never entered there is nothing to tear down. This also skips
                // the poll restart, customer list refresh and comment button.
                if (!isShareMode()) {
                    return;
                }
                dismissShareDialog(mRtcUserId);
                mMasterShareRtcId = null;
                // A local share with no share following has its render removed. In every other
                // case the stream is stopped through controlSubScream.
                if (local && !hasNext) {
                    getConferenceManager().removeLocalSubStreamRender(mShareWindow.mRender);
                } else {
                    controlSubScream(rtcId, mShareWindow, false);
                }
                // Share state is cleared only after mShareWindow was used to stop its stream.
                mShareUser = "";
                mShareWindow = null;
                mPip = null;
                // Polling forces mode 0 with flag 3. Focus and look-him modes enlarge that user's
                // window and force mode 1 after recovering.
                if (isPolling()) {
                    setLayoutMode(0);
                    setLayoutFlag(3);
                } else if (!isFocusMode() && !isLookHimMode()) {
                    setEnlarge(null);
                    recoverLayoutMode();
                } else {
                    setEnlarge(getWindow(isFocusMode() ? getFocusRtcId() : getLookHimRtcId()));
                    recoverLayoutMode();
                    setLayoutMode(1);
                }
                mPresenterLargeRl.removeAllViews();
                refreshNoFullLayout();
            }
            if (pollCtrl != null && pollCtrl != getPollCtrl()) {
                runOnUiThread(() -> startPollCtrl());
            }
            refreshCustomerList(false);
            showCommentBtn(available);
        });
        // These run at once on the calling thread, before the UI task. The sent value is 0 when
        // sharing stops, 1 for a remote share and 2 for a local share.
        refreshFinishTimer();
        PairManager.get().sendMeetingControl("shareVideo", available ? local ? 2 : 1 : 0);
    }

    private void refreshShareBtnStatus(boolean shareOpen) {
        refreshShareBtnStatus(shareOpen, null);
    }

    private void refreshShareBtnStatus(boolean shareOpen, String text) {
        // A non-empty text replaces the default label. The button switch is always the opposite of
        // shareOpen.
        String btnText = TextUtils.isEmpty(text) ? getString(shareOpen ? R.string.finish_share_screen : R.string.btn_share_screen) : text;
        mChatButtonRl.setButtonText("shareScreen", btnText);
        mChatButtonRl.setButtonSwitch("shareScreen", !shareOpen);

        mMiniMenuML.refreshPopList();
    }

    public String getContact() {
        SPUtil sp = SPUtil.getInstance();
        return getConferenceManager().isPrivate() ? sp.getEmail() : sp.getPhone();
    }

    public String getWaterMarkText() {
        // The watermark is the local name plus "-" and the contact, or just the name when there is
        // no contact. The phone number goes through hideMiddleFour, while getContact returns it as
        // stored.
        String contact = getConferenceManager().isPrivate() ? SPUtil.getInstance().getEmail() : StringUtils.hideMiddleFour(SPUtil.getInstance().getPhone());
        return mLocal.getName().concat(TextUtils.isEmpty(contact) ? "" : "-".concat(contact));
    }

    @Override
    public void onUserSubStream(String rtcId, boolean available) {
        LogUtil.i("MeetingActivity", "****** onUserSubStream Param_Print" + "————>", rtcId, available);
        runOnUiThread(() -> {
            if (secondDisplayShowing()) mMeetingSecondDisplay.onUserSubStream(rtcId, available);
            ChatWindowLayout sub = mSubStreamWindows.get(rtcId);
            LogUtil.i("MeetingActivity", "onUserSubStream find subWindow:", sub);
            if (null == sub) {
                sub = createChatWindow(true);
                mSubStreamWindows.put(rtcId, sub);
                // A newly created window shows loading until onFirstSubVideoFrameAvailable clears
                // it.
                sub.setLoading(true);
            }
            controlSubScream(rtcId, sub, available);
        });
    }

    public void controlSubScream(String rtcId, ChatWindowLayout sub, boolean available) {
        boolean local = mRtcUserId.equals(rtcId);
        LogUtil.i("MeetingActivity", "controlSubScream:", rtcId, ", start:", available, ", local:", local);

        ConferenceManager cm = getConferenceManager();
        if (available) {
            // A local sub stream carries audio unless the capture type has none.
            if (local) cm.startLocalSubStream(rtcId, sub.mRender, !AudioCapture.noAudio(mCapType));
            else cm.startRemoteSubStream(rtcId, sub.mRender);
        } else {
            if (local) cm.stopLocalSubStream(sub.mRender);
            else cm.stopRemoteSubStream(sub.mRender, rtcId);
        }
    }

    @Override
    public void onUserNetworkQuality(String rtcId, HiCloudRTCBase.NetworkQuality quality) {
        LogUtil.d("MeetingActivity", "onUserNetworkQuality:", rtcId, " - ", quality);
        // Reports for any user overwrite mNetStatus. The posted task reads the field when it runs,
        // so it shows the latest value.
        mNetStatus = quality;
        runOnUiThread(() -> refreshLocalNetStatus(mNetStatus));
    }

    @Override
    public void onPrivilegeApply(Parameter.CustPrivilegeApply applyInfo) {
        Customer customer = findCustomer(applyInfo.applyCustomerInfo);
        int type;
        // Unknown event codes get type 3, the same as "040200".
        switch (applyInfo.applyEvent) {
            case "040200":
                type = 3;
                break;
            case "040300":
                type = 2;
                break;
            case "040400":
                type = 1;
                break;
            case "040500":
                type = 4;
                break;
            case "040600":
                type = 5;
                break;
            default:
                type = 3;
                break;
        }
        // Applications from already authorized users are dropped.
        if (customer.isAuthorized()) return;// 已经授权的人不再接收申请

        ControlApply apply = new ControlApply(type, customer);
        apply.requestId = applyInfo.requestId;
        getConferenceModel().addApply(apply);
    }

    @Override
    public void onFirstFrameAvailable(String rtcId, boolean cameraOn) {
        runOnUiThread(() -> {
            if (secondDisplayShowing()) mMeetingSecondDisplay.onFirstFrameAvailable(rtcId, cameraOn);
            if (null != mControlMeetingWc) mControlMeetingWc.onFirstFrameAvailable(rtcId, cameraOn);
            ChatWindowLayout user = getWindow(rtcId);
            LogUtil.i("MeetingActivity", "onFirstFrameAvailable:", user, ", local:", cameraOn);
            user.onFirstFrame(false);
            ChatWindowLayout crossWindow = findReplicaWindow(rtcId);
            if (null != crossWindow) crossWindow.onFirstFrame(false);

            // The camera is marked on when the callback says so. It is also marked on when the
            // window shows it off, is not forbidden as non-VR, and the customer record says it is
            // on.
            if ((!user.mCameraOn && !user.mForbidNonVr && findCustomer(rtcId).cameraOn()) || cameraOn) {
                user.setCameraStatus(true);
                findCustomer(rtcId).setCameraStatus(true);
                delayRefresh();

                // This fires once for the last joined user's first frame, when activation is on,
                // nobody is sharing and no one has been activated yet. Clearing mLastJoinId stops
                // it from repeating.
                if (rtcId.equals(mLastJoinId) && mActivateEnabled && !isSharing() && TextUtils.isEmpty(mCurActivated) && TextUtils.isEmpty(mLastActivated)) {
                    if (rtcId.equals(findDefaultExtendActId(null)) && secondDisplayShowing())
                        mMeetingSecondDisplay.changeSingleLayout();
                    mLastJoinId = "";
                }
            }
            if (cameraOn) refreshCameraBtn();

            if (mIsVr) {
                VirtualSceneManager.get().onVideoStatus(rtcId, true);
            }
        });
    }

    @Override
    public void onFirstSubVideoFrameAvailable(String rtcId) {
        ChatWindowLayout sub = mSubStreamWindows.get(rtcId);
        if (null != sub) sub.setLoading(false);
    }

    @Override
    public void onRemoteUsersFinish() {
        LogUtil.i("MeetingActivity", "onRemoteUsersFinish");
        runOnUiThread(this::refreshLayout);
    }

    // [start] ======================================= 麦克风音量+语音激励

    private boolean checkMicOn(String userId) {
        // The local mic state comes from the config and a remote user's from their customer
        // record.
        return TextUtils.equals(userId, getRtcUserId()) ? mConfig.openMic : findCustomer(userId).micOn();
    }

    @Override
    public void onUserAudioVolume(List<HiCloudRTCBase.AudioVolumeInfo> infos, int totalVolume, String activeUserId) {
        // In VR, a muted user's volume is set to -1 in the list itself before it goes to the
        // scene. Nothing below runs, so windows and voice activation are untouched.
        if (mIsVr) {
            if (null != infos && !infos.isEmpty()) {
                for (HiCloudRTCBase.AudioVolumeInfo info : infos) {
                    if (null != info && !checkMicOn(info.userId)) info.volume = -1;
                }
            }
            VirtualSceneManager.get().onUserAudioVolume(infos);
            return;
        }

        String second = secondDisplayShowing() ? mMeetingSecondDisplay.getUser() : null;
        boolean showSecond = secondDisplayShowing() && null != mMeetingSecondDisplay.getUserWindow();
        boolean showWc = showingFloatMenu();
        if (null != infos && !infos.isEmpty()) {
            for (HiCloudRTCBase.AudioVolumeInfo info : infos) {
                if (null == info) continue;
                if (!checkMicOn(info.userId)) continue;
                ChatWindowLayout user = getWindow(info.userId);
                if (user.isAttachedToWindow()) {
                    user.setVoiceVolume(info.volume);
                }
                if (showSecond && TextUtils.equals(info.userId, second)) {
                    mMeetingSecondDisplay.getUserWindow().setVoiceVolume(info.volume);
                }
                if (showWc && TextUtils.equals(info.userId, mControlMeetingWc.mCameraUserId)) {
                    mControlMeetingWc.getChatWindow().setVoiceVolume(info.volume);
                }
            }
        }
        // With voice activation off, the volume bars above still update, but the speaker is only
        // recorded and no window is activated.
        if (!mActivateEnabled) {
            mIngoreActivated = activeUserId;
            return;
        }

        // A repeated active speaker skips the UI update below. The report check still runs first,
        // so periodic reporting can start while the local user keeps speaking.
        boolean ignore = mLastInspire != null && mLastInspire.equals(activeUserId);
        if (!ignore) {
            LogUtil.i("MeetingActivity", "onUserAudioVolume:", activeUserId);
            mLastInspire = activeUserId;
        }

        if (!mReportingInspire && TextUtils.equals(mLastInspire, mRtcUserId)) reportInspirePeriodic();

        if (ignore) return;

        runOnUiThread(() -> {
            if (SHOW_ACTIVATE) {

                // The debug speaker label is created once, 300x50, at 0.2 horizontal bias.
                if (null == mShowActivateTv) {
                    mShowActivateTv = getHintTextView();
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(300, 50);

                    params.leftToLeft = mRootCl.getId();
                    params.rightToRight = mRootCl.getId();
                    params.topToTop = mRootCl.getId();
                    params.horizontalBias = 0.2f;

                    mRootCl.addView(mShowActivateTv, params);
                }
                mShowActivateTv.setText(TextUtils.isEmpty(activeUserId) ? "NULL" : findCustomer(activeUserId).getMeetingNickName());
            }

            // An empty speaker id clears the current activation if there is one. Otherwise, when
            // not a linked TV, it deactivates the local window. A new speaker id activates that
            // user, and the same id does nothing.
            if (TextUtils.isEmpty(activeUserId)) {
                if (!TextUtils.isEmpty(mCurActivated)) handleVoiceActivate(null, false);
                else if(!TvUtil.isLinkTv()) mLocal.activate(false);
            } else if (!mCurActivated.equals(activeUserId)) {
                handleVoiceActivate(activeUserId, true);
            }
        });
    }

    // [end] ======================================= 麦克风音量+语音激励

    private void dismissVrLineToast() {
        runOnUiThread(() -> {
            tvToast.setVisibility(View.GONE);
            mLocal.hideVrOutLine();
        });
    }

    @Override
    public void onFaceTracing(int num, RectF rect) {
        // Face hints apply only in VR with the camera open and no sharing. Otherwise the toast and
        // outline are hidden.
        if (!mIsVr || isSharing() || isWBShareMode() || !mConfig.openCamera) {
            dismissVrLineToast();
            return;
        }
        // With pan-tilt on, the face data drives VhdCameraUtil instead of on-screen hints.
        if (TvUtil.openPanTilt()) {
            dismissVrLineToast();
            VhdCameraUtil.onPortraitFace(num, rect);
            return;
        }
        runOnUiThread(() -> {
            if (null == rect || num <= 0) {
                tvToast.setVisibility(View.GONE);
                mLocal.warnVrOutline(true);
                return;
            }
            // The face rectangle is read as fractions of the frame: the gap is how far its
            // horizontal midpoint sits from 0.5. For left 0.40 and right 0.50 the midpoint is
            // 0.45, so the gap is 0.05 and the face counts as middle.
            float center = Math.abs((rect.right + rect.left) / 2 - 0.5f);
            float width = rect.width();
            float height = rect.bottom;
            LogUtil.li("MeetingActivity", "onFaceTracing, number:", num, ", width:", width, ", bottom:", height, ", axisGap:", center);
            boolean isSingle = num == 1;
            boolean isMiddle = center <= 0.1;
            // A face is centred only if its width is strictly between 0.06 and 0.18. A width of
            // 0.10 passes; 0.05 shows the "far" hint and 0.20 the "near" hint. The bottom value is
            // only logged.
            boolean isNear = width > 0.06;
            boolean isFar = width < 0.18;
            boolean isCenter = isSingle && isMiddle && isNear && isFar;
            tvToast.setVisibility(isCenter ? View.GONE : View.VISIBLE);
            // Only the first failing check picks the hint, in this order: face count, horizontal
            // position, too far, too near.
            if (!isSingle) {
                tvToast.setText(R.string.vr_meeting_toast_num);
            } else if (!isMiddle) {
                tvToast.setText(R.string.vr_meeting_toast_hor);
            } else if (!isNear) {
                tvToast.setText(R.string.vr_meeting_toast_far);
            } else if (!isFar) {
                tvToast.setText(R.string.vr_meeting_toast_near);
            }
            mLocal.warnVrOutline(!isCenter);
        });
    }
}

package com.zalmevik.tv.videoconference.activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.model.ControlApply;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RenderHolder;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.RemindEvent;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeetingActivity extends RtcBaseActivity
        implements ConferenceManager.ConferenceCallback, ConferenceManager.UserChangeEvent,
        ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {
    public static boolean SHOW_RESOLUTION;
    private RelativeLayout mButtonRl;
    private ChatButtonLayout mChatButtonRl;
    private ControlMeetingWc mControlMeetingWc;
    private boolean mCustomPos;
    private ChatWindowLayout mEnlarge;
    private ChatWindowLayout mEnlarge2;
    public ChatWindowLayout mLocal;
    private MeetingSecondDisplay mMeetingSecondDisplay;
    /**
     * Three states: null, TRUE, FALSE; only FALSE allows the mic-occupied toast.
     */
    Boolean mMicDisconnect;
    private ChatWindowLayout mPip;
    private FocusKeepRecyclerView mSubtitleGrilRv;
    private FocusKeepRecyclerView mSubtitleSpeakerRv;
    private Fragment mWBFragment;
    /**
     * Keyed by RTC user id and sorted by key; guarded by its own monitor in getWindow.
     */
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
    public final TreeMap<String, ChatWindowLayout> mReplicaWindows = new TreeMap<>();
    private String mRtcUserId;

    /**
     * Read once when the activity is built; later setting changes do not apply here.
     */
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    /**
     * An empty string means no speaker; these fields are never null.
     */
    private String mCurActivated = "", mShowingActivated = "", mLastActivated = "";

    private boolean mFullScreen = false;
    private boolean mOpenSubtitle = false;
    private boolean mIsVr = false;
    private final Runnable mHideButtonRunnable;
    private boolean mIsReconnecting;
    private HiCloudRTCBase.NetworkQuality mNetStatus = HiCloudRTCBase.NetworkQuality.Excellent;
    private int mSpecialDevice = SPUtil.getInstance().getDigitalDevice();
    View.OnClickListener mWindowClickListener;
    View.OnFocusChangeListener mWindowFocusListener;

    public ChatWindowLayout getWindow(String userId, boolean start) {
        synchronized (mWindows) {
            // An empty id gets a throwaway window that is never stored in mWindows.
            if (TextUtils.isEmpty(userId)) {
                LogUtil.i("MeetingActivity", "getWindow, userId empty:", BaseUtil.getCallStack());
                return new ChatWindowLayout(this, mIsVr);
            }
            ChatWindowLayout window = mWindows.get(userId);
            Customer customer = findCustomer(userId);
            if (window == null) {
                LogUtil.i("MeetingActivity", "getWindow, create:", userId, ", sub:", start, ", cs:", BaseUtil.getCallStack());
                window = createChatWindow(false);
                mWindows.put(userId, window);
                setRemoteViewMode(userId);

                // Subscribe the remote stream right away when the new window is already attached
                if (start && !userId.equals(mRtcUserId) && window.isAttachedToWindow()) {
                    getConferenceManager().startRemoteVideo(userId,
                            window.mRender,
                            getLayers(userId, isMax(userId)));
                }

                // Remote audio is restored for users whose voice state was saved as on.
                if (customer.getSavedVoice()) {
                    getConferenceManager().muteRemoteAudio(userId, false);
                }
            }
            // Filled lazily; findCustomer never returns null, so this is an empty Customer when
            // the user is unknown.
            if (window.mCustomer == null) {
                window.mCustomer = customer;
            }
            return window;
        }
    }

    /**
     * Unlike getReplicaWindow, this looks up without creating, returns null when not found, and
     * does not lock the map.
     */
    public ChatWindowLayout findReplicaWindow(String userName) {
        if (TextUtils.isEmpty(userName)) {
            return null;
        }
        return mReplicaWindows.get(userName);
    }

    public ChatWindowLayout getReplicaWindow(String userId) {
        synchronized (mReplicaWindows) {
            if (TextUtils.isEmpty(userId)) {
                LogUtil.i("MeetingActivity", "getReplicaWindow, userId empty:", BaseUtil.getCallStack());
                return new ChatWindowLayout(this, mIsVr);
            }
            ChatWindowLayout window = mReplicaWindows.get(userId);
            // Replica windows never start a remote stream here.
            if (window == null) {
                LogUtil.i("MeetingActivity", "getReplicaWindow, create:", userId);
                window = createChatWindow(false);
                window.mIsReplica = true;
                mReplicaWindows.put(userId, window);
                setRemoteViewMode(userId);
            }
            if (window.mCustomer == null) {
                window.mCustomer = findCustomer(userId);
            }
            return window;
        }
    }

    public ChatWindowLayout createChatWindow(boolean isLocal) {
        // The local window is never VR; a VR remote window uses a blended render that starts
        // hidden.
        boolean isVr = !isLocal && mIsVr;
        ChatWindowLayout chatWindowLayout = new ChatWindowLayout(this, isVr);
        if (!isLocal) {
            chatWindowLayout.setIsVr(isVr);
            chatWindowLayout.setTransparent(isVr);
        }
        chatWindowLayout.setOnClickListener(mWindowClickListener);
        chatWindowLayout.mFocusListener = mWindowFocusListener;
        // -1 is MATCH_PARENT in both directions.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        chatWindowLayout.mRender = RenderHolder.create(this);
        chatWindowLayout.mRender.enableRetainFrame(true);
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.px_1);
        boolean blend = isVr && !isLocal;
        chatWindowLayout.mRender.setBlend(blend);
        if (blend) {
            chatWindowLayout.mRender.setVisibility(View.GONE);
        }
        // Gives each window a view id at run time.
        chatWindowLayout.setId(chatWindowLayout.hashCode());
        // Index 0 puts the render beneath the window's other children.
        chatWindowLayout.addView(chatWindowLayout.mRender.getView(), 0, params);
        chatWindowLayout.setFocusable(true);
        chatWindowLayout.setTag(R.id.tag_edge_shake_enable, false);
        chatWindowLayout.showQos(SHOW_RESOLUTION);
        return chatWindowLayout;
    }


    private String getIdFromPos(int pos) {
        List<Customer> list = getCustomerList();
        // An out-of-range position falls back to the first customer, so the list must not be
        // empty.
        if (list.size() > pos) {
            return list.get(pos).getRtcUserId();
        }
        return list.get(0).getRtcUserId();
    }

    private void muteRemoteVideo(ChatWindowLayout window, boolean mute) {
        String rtcId = window.mCustomer.getRtcUserId();
        if (TextUtils.isEmpty(rtcId)) {
            LogUtil.i("MeetingActivity", "muteRemoteVideo, rtcId is empty");
            return;
        }
        if (mute) {
            // Video is paused only for a window no longer in the view tree. It is never paused for
            // the local user or for the user whose camera the second display shows.
            if (window.getParent() == null
                    && !TextUtils.equals(rtcId, mRtcUserId)
                    && !(secondDisplayShowing() && TextUtils.equals(rtcId, mMeetingSecondDisplay.mCameraUserId))) {
                LogUtil.i("MeetingActivity", "muteRemoteVideo,  stop:", window.mCustomer.getDesc());
                getConferenceManager().muteRemoteVideo(rtcId, true);
                // On these devices the subscription is closed as well, not just muted.
                if (mSpecialDevice > 0) {
                    getConferenceManager().closeSubscribe(rtcId);
                }
                window.resetRenderedInfo();
            }
        } else if (window.canRemoteVideo()) {
            // The stream must be subscribed before it can be unmuted; it starts on the small
            // layer.
            if (!window.mCustomer.startRemoteVideo && !window.mCustomer.isLocalUser()) {
                LogUtil.i("MeetingActivity", "muteRemoteVideo, startVideo:", window.mCustomer.getDesc());
                getConferenceManager().startRemoteVideo(rtcId,
                        window.mRender,
                        getLayers(rtcId, false));
            }
            LogUtil.i("MeetingActivity", "muteRemoteVideo, start:", window.mCustomer.getDesc());
            getConferenceManager().muteRemoteVideo(rtcId, false);
        }
    }

    public void changeVideoStream(Customer customer, boolean large) {
        if (null == customer
                || TextUtils.isEmpty(customer.getRtcUserId())
                || customer.isLocalUser()) {
            return;
        }
        // The user shown on the second display always gets the large stream, whatever the caller
        // asked.
        if (secondDisplayShowing() && !large && TextUtils.equals(mMeetingSecondDisplay.getUser(), customer.getRtcUserId())) {
            LogUtil.i("MeetingActivity", "changeVideoStream, second display force large:", customer);
            large = true;
        }
        LogUtil.i("MeetingActivity", "changeVideoStream, customer:", customer.getMeetingNickName(), ", isLarge:", large);

        String rtcId = customer.getRtcUserId();
        getConferenceManager().updateRemoteVideo(rtcId, getLayers(rtcId, large));
    }

    /**
     * A null info gives an empty Customer, not null.
     */
    public Customer findCustomer(Parameter.ComCustomerInfo info) {
        return info != null ? findCustomer(RtcUserUtil.getRtcUserId(info.deviceId,
                info.deviceType, info.customerId)) : new Customer();
    }

    public Customer findCustomerById(int customerId) {
        List<Customer> adderList = getAdderList();
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.getCustomerId() == customerId) {
                    return customer;
                }
            }
        }
        // The fallback is a new object outside the list, so changes to it are lost.
        return new Customer();
    }

    public Customer findCustomer(String rtcId) {
        List<Customer> adderList = getAdderList();
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.getRtcUserId().equals(rtcId)) {
                    return customer;
                }
            }
        }
        return new Customer();
    }

    private boolean isActMe(String rtcId) {
        // On a linked TV, no speaker is ever treated as the local user.
        return !TvUtil.isLinkTv() && TextUtils.equals(mRtcUserId, rtcId);
    }

    /**
     * 处理声音激励
     */
    private void handleVoiceActivate(String rtcId, boolean isSpeak) {
        LogUtil.i("MeetingActivity", "handleVoiceActivate, rtcId:", rtcId, ", activate:", isSpeak);
        if (!mActivateEnabled) {
            return;
        }

        if (!TextUtils.isEmpty(rtcId)) {
            Customer customer = findCustomer(rtcId);
            if (!customer.micOn()) {
                LogUtil.i("MeetingActivity", "handleVoiceActivate, mic is close");
                return;
            }
        } else {
            // An empty id means "stop the current speaker", so it turns into a stop event for
            // mCurActivated.
            rtcId = mCurActivated;
            isSpeak = false;
        }
        // True when a different user speaks or any user stops; a repeat event from the current
        // speaker gives false.
        boolean dif = !rtcId.equals(mCurActivated) || !isSpeak;

        // refreshActivateView runs before the fields below change, so it still sees the previous
        // current speaker. A relayout happens only if it asks for one and the speaker changed or
        // stopped; the same speaker repeating never relays out.
        boolean refresh = refreshActivateView(rtcId, isSpeak, true) && (dif);
        boolean isMe = isActMe(rtcId);

        LogUtil.i("MeetingActivity", "handleVoiceActivate before, last:", mLastActivated, ", current:", mCurActivated);
        if (isSpeak) {
            if (!mCurActivated.equals(rtcId) && !isMe) {
                if (!TextUtils.isEmpty(mCurActivated)) {
                    mLastActivated = mCurActivated;
                }
                mCurActivated = rtcId;
                mShowingActivated = rtcId;
                // Reached only when the previous current speaker was empty and this one was the
                // last speaker. Example: A stops (last "A", current ""), A speaks again (current
                // "A"), so last is cleared rather than pointing at the active speaker.
                if (mCurActivated.equals(mLastActivated)) {
                    mLastActivated = "";
                }
                if (secondDisplayShowing()) {
                    mMeetingSecondDisplay.changeSingleLayout();
                }
                if (mControlMeetingWc != null) {
                    mControlMeetingWc.changeWindow(null);
                }
            }
        } else {
            if (!isMe) {
                if (!TextUtils.isEmpty(rtcId)) {
                    mLastActivated = rtcId;
                }
                mCurActivated = "";
            }
        }
        if (refresh) {
            refreshLayout(false, true);
        }
        LogUtil.i("MeetingActivity", "handleVoiceActivate end, refresh:", refresh, ", last:",
                mLastActivated, ", current:", mCurActivated);
    }

    /**
     * Returns whether the layout must be rebuilt. It always clears the current speaker's highlight
     * first, so only one window stays highlighted. Highlight-only modes return false.
     */
    private boolean refreshActivateView(String rtcId, boolean activate, boolean current) {
        LogUtil.i("MeetingActivity", "refreshActivateView, rtcId:", rtcId, ", activate:", activate);
        if (!TextUtils.isEmpty(mCurActivated)) {
            getWindow(mCurActivated).activate(false);
        }
        if (!activate) {
            if (!TvUtil.isLinkTv()) {
                mLocal.activate(false);
            }
            return false;
        }
        final boolean isLookHim = isLookHimMode() || isFocusMode();
        final boolean isGrid = isGridMode() && isGridBase();
        final boolean isPip = isPipMode();
        final boolean isSpeaker = isSpeakMode();
        final boolean isDualShow = secondDisplayShowing() && isDualScreenExtending();
        final boolean isSharing = isSharing();
        final boolean isWhiteBoardMode = isWBShareMode();
        final boolean isSingleOne = getCustomerList().size() == 1;
        final boolean isMe = isActMe(rtcId);

        LogUtil.i("MeetingActivity", "refreshActivateView, lookHim:", isLookHim, " speaker:", isSpeaker, " sharing:", isSharing);
        if (mFullScreen) {
            LogUtil.i("MeetingActivity", "refreshActivateView, full screen ignore");
        } else if (isPollCtrl()) {
            // In poll control, rebuild only if the poll shows a speaker and this speaker is not
            // already the one shown.
            return getPollCtrl().getSetting().hasSpeaker && !TextUtils.equals(rtcId, mShowingActivated);
        } else if ((isLookHim && !isPip)
                || isGrid
                || mCustomPos
                || (isSpeaker && isDualShow && isSharing)) {
            // Grid on an extended second screen, with no sharing or whiteboard, gets no speaker
            // highlight.
            boolean ignoreHighlight = isGrid && isDualShow && !isSharing && !isWhiteBoardMode;
            ChatWindowLayout window = getWindow(rtcId);
            // A window that already fills the screen, or the only participant, is not highlighted.
            boolean fullDisplay = (isPip && mEnlarge == window) || isSingleOne;
            boolean isWindowFocus = !TvUtil.isLinkTv() && TextUtils.equals(rtcId, getFocusRtcId());

            LogUtil.i("MeetingActivity", "refreshActivateView, highlight, ignoreHighlight:", ignoreHighlight,
                    ", isFull:", fullDisplay,
                    " isActiveFocus:", isWindowFocus);

            if (!ignoreHighlight
                    && !fullDisplay
                    && !isWindowFocus) {
                // When the local user speaks, the local window keeps its highlight.
                if (!isMe) {
                    mLocal.activate(false);
                }
                window.activate(true);
            }
        } else if (isPip) {
            if (isMe) {
                mLocal.activate(false);
                return false;
            }
            // With sharing or whiteboard on a single screen, the speaker goes into the small
            // window. Otherwise the local user moves to the small window and the speaker is
            // enlarged.
            if (!isDualShow && (isSharing || isWhiteBoardMode)) {
                mPip = getWindow(rtcId);
                LogUtil.i("MeetingActivity", "refreshActivateView, pip, sharing set pip");
            } else {
                mPip = getWindow(mRtcUserId);
                setEnlarge(getWindow(rtcId));
                LogUtil.i("MeetingActivity", "refreshActivateView, pip, set enlarge and pip");
            }
            return true;
        } else {
            if (isMe) {
                mLocal.activate(false);
                return false;
            }
            boolean refresh;

            // The user who spoke before this one: the current speaker for a live event, otherwise
            // the last one.
            String lastId = current ? mCurActivated : mLastActivated;

            // In speaker mode, if this user is already enlarged, no rebuild is needed, but
            // setEnlarge still runs.
            if (isSpeaker && mEnlarge != null && rtcId.equals(mEnlarge.getRtcId())) {
                LogUtil.i("MeetingActivity", "refreshActivateView, same enlarge ignore");
                refresh = false;
            } else {
                refresh = true;
            }
            LogUtil.i("MeetingActivity", "refreshActivateView, default enlarge, lastId:", lastId, ", refresh:", refresh);
            setEnlarge(getWindow(rtcId));
            if (!TextUtils.isEmpty(lastId)) {
                Customer lastCustomer = findCustomer(lastId);
                // The previous speaker takes the second large slot in dual or grid mode, or moves
                // to position 0 in speaker mode.
                if (isDualMode() || isGridMode()) {
                    mEnlarge2 = getWindow(lastId);
                } else if (isSpeaker) {
                    changeWindowPos(lastCustomer, 0);
                }
            }
            return refresh;
        }

        return false;
    }

    /**
     * Returns the first customer with this role, or the local id when none has it.
     */
    private String getRoleId(@Customer.Role int role) {
        for (Customer customer : getAdderList()) {
            if (customer.getRole() == role) {
                return customer.getRtcUserId();
            }
        }
        return mRtcUserId;
    }

    @Override
    public void onRtcError(HiCloudRTCCode.HiCloudRTCErrorCode code, String message) {
        LogUtil.i("MeetingActivity", "onRtcError code:", code, ", message:", message);
        // Either microphone error turns the local mic off in the UI and stops local audio capture.
        if (code == HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_START_FAIL) {
            ToastUtil.showTV(R.string.device_err_mic_start_fail);
            micErrorRemind(true);
            openOrCloseLocalMic(false);
            getConferenceManager().stopLocalAudio();
        } else if (code == HiCloudRTCCode.HiCloudRTCErrorCode.ERR_MIC_OCCUPY) {
            // The toast shows only when mMicDisconnect is exactly FALSE; null or TRUE suppresses
            // it.
            if (Boolean.FALSE.equals(mMicDisconnect)) {
                ToastUtil.showTV(R.string.device_err_mic_occupy);
            }
            micErrorRemind(true);

            openOrCloseLocalMic(false);
            getConferenceManager().stopLocalAudio();
        }
    }

    @Override
    public void onRtcDisconnect(int reason) {
        runOnUiThread(() -> {
            // Reason 1 closes the meeting silently. Reasons 0 and 3 post a network reminder plus a
            // finish reminder, and any other reason shows a toast. Every reason ends the activity.
            if (reason != 1) {
                if (reason == 0 || reason == 3) {
                    EventBus.getDefault().post(new RemindEvent(
                            getResources().getString(R.string.net_error_setting)));
                    sendFinishRemindEvent(false);
                } else {
                    ToastUtil.showTV(R.string.disconnected_from_rtc_server);
                }
            }
            finish();
        });
    }

    @Override
    public void onRtcReconnect(boolean disconnect) {
        LogUtil.i("MeetingActivity", "onRtcReconnect, disconnect:", disconnect, ", cs:", BaseUtil.getCallStack());
        // Set on the callback thread before posting, so the UI task reads the newest state and not
        // the value captured with this call.
        mIsReconnecting = disconnect;
        runOnUiThread(() -> {
            // The local network indicator is refreshed from the cached quality while reconnecting
            // or when RTC stats are disabled.
            if (mIsReconnecting || BaseUtil.disableRtcStats()) {
                refreshLocalNetStatus(mNetStatus);
            }
            if (isMiaWBSharing()) {
                ((WbBaseFragment) mWBFragment).forbidTouch(disconnect);
            }
        });
    }

    private ParticipantDialog mParticipantDialog;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleApply(ControlApply apply) {
        LogUtil.i("MeetingActivity", "handleApply, apply:", apply);
        // While the participant dialog is open, it handles requests itself.
        if (mParticipantDialog != null && mParticipantDialog.isShowing()) {
            return;
        }
        mChatButtonRl.showHand(true);
        if (!isShowButtonRl()) {
            controlButton();
            // Removing first leaves a single pending hide, so each request restarts the 10 s
            // timer.
            mButtonRl.removeCallbacks(mHideButtonRunnable);
            mButtonRl.postDelayed(mHideButtonRunnable, 10000L);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeApply(ControlApply.Remove remove) {
        LogUtil.d("MeetingActivity", "removeApply, remove:", remove.apply);
        refreshHideApply();
    }

    private void refreshHideApply() {
        if (!mChatButtonRl.showingHand()) {
            return;
        }
        List<ControlApply> list = getConferenceModel().getApplyList();
        boolean unreadEmpty = true;
        for (ControlApply apply : list) {
            if (apply.unread) {
                unreadEmpty = false;
                break;
            }
        }
        // The hand icon clears only when no unread request remains.
        if (unreadEmpty) {
            mChatButtonRl.showHand(false);
        }
    }

    private Runnable mHideSubtitleRunnable;

    @Override
    public void onSubtitleMessage(boolean showSpeaker) {
        // Nothing happens while subtitles are off.
        if (!mOpenSubtitle) {
            return;
        }
        runOnUiThread(() -> {
            LogUtil.d("MeetingActivity", "onSubtitleMessage :", getConferenceManager().getSubtitleList().size());
            // The grid list is used only in grid mode outside full screen; otherwise the speaker
            // list is used.
            if (isGridMode() && !mFullScreen) {
                if (mSubtitleGrilRv.getAdapter() != null) {
                    mSubtitleGrilRv.getAdapter().notifyDataSetChanged();
                    int last = getConferenceManager().getSubtitleList().size() - 1;
                    // Guards an empty subtitle list, where last is -1.
                    if (last >= 0) {
                        mSubtitleGrilRv.scrollToPosition(last);
                    }
                } else {
                    // The first message only creates the adapter; the next one refreshes and
                    // scrolls.
                    FocusLinearLayoutManager linearLayoutManager = new FocusLinearLayoutManager(this, RecyclerView.VERTICAL, false);
                    mSubtitleGrilRv.setLayoutManager(linearLayoutManager);
                    mSubtitleGrilRv.setAdapter(new SubtitleAdapter(true));
                }
                mSubtitleGrilRv.setFocusable(false);
            } else {
                if (mSubtitleSpeakerRv.getAdapter() != null) {
                    if (showSpeaker) {
                        mSubtitleSpeakerRv.setVisibility(View.VISIBLE);
                    }
                    mSubtitleSpeakerRv.getAdapter().notifyDataSetChanged();
                    // The speaker subtitles hide 10 s after the latest message.
                    mSubtitleSpeakerRv.removeCallbacks(mHideSubtitleRunnable);
                    mSubtitleSpeakerRv.postDelayed(mHideSubtitleRunnable, 10000);
                } else {
                    FocusLinearLayoutManager linearLayoutManager = new FocusLinearLayoutManager(this, RecyclerView.VERTICAL, false);
                    mSubtitleSpeakerRv.setLayoutManager(linearLayoutManager);
                    mSubtitleSpeakerRv.setAdapter(new SubtitleAdapter(false));
                }
            }
            // Subtitle lists stay out of remote-control focus.
            mSubtitleSpeakerRv.setFocusable(false);
        });
    }

    @Override
    public void onRtcEnter() {
        initAVCapture();
    }

    @Override
    public void onReJoinedMeeting() {
        runOnUiThread(() -> refreshJoinMeetingData(true));
    }

    @Override
    public void onJoinedMeeting() {
        LogUtil.w("MeetingActivity", "onJoinedMeeting");
        reportSecondDisplay(secondDisplayShowing());
    }
}

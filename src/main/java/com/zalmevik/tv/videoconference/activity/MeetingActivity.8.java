package com.zalmevik.tv.videoconference.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.layout.KeyTipLayout;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.LayoutPosHelper;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.FloatParticipantLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.TouchRelativeLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

    private TextView mMeetingThemeTv;

    private Boolean mCameraDisconnect;

    private TextView mMeetingIdTv;

    private TouchRelativeLayout mTouchRl;

    private ChatButtonLayout mChatButtonRl;

    private RelativeLayout mButtonRl;

    protected FloatParticipantLayout mFloatParticipantV;

    private GridRelativeLayout mGridRl;

    private RelativeLayout mPresenterLargeRl;

    private RelativeLayout mSubtitleSpeakerRl;

    private DragRelativeLayout mPipSmallRl;

    private View mHideFocusV;

    private View mFocusV;

    private View mGradientView;

    public ChatWindowLayout mLocal;

    private boolean mHideAudioWindow;

    private final List<Customer> mHideAudioList = new ArrayList<>();

    public final List<Customer> mGuestList = new ArrayList<>();

    private final List<Customer> mAllList = new ArrayList<>();

    private final List<Customer> mVideoWallList = new ArrayList<>();

    /**
     * Customers whose RTC user id is in this set are collected into mVideoWallList when the list
     * is rebuilt.
     */
    private final Set<String> mVideoWallUuidPool = new ArraySet<>();

    public LayoutPosHelper mLayoutPosHelper = new LayoutPosHelper();

    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();

    private KeyTipLayout mKeyTipRl;

    private int mMaxWindow = ChatLayoutHelper.getMaxCount(ChatLayoutHelper.getGridDefault());

    private boolean mReconnectCamera = false;

    /**
     * This is the zero-based grid page, and each page holds mMaxWindow windows.
     */
    private int mPageNum;

    private String mShareUser = "";

    public ConferenceConfig mConfig;
    private boolean mFullScreen = false;

    private boolean mFlipPip = false;
    private boolean mIsVr = false;

    /**
     * Toggles the control bar: when it is showing, this hides it, and when it is hidden, this
     * shows it, so every view below follows the inverse of buttonVisible.
     */
    public void controlButton() {
        boolean buttonVisible = isShowButtonRl();
        LogUtil.i("MeetingActivity", "controlButton, buttonVisible:", buttonVisible);
        mButtonRl.setVisibility(buttonVisible ? View.INVISIBLE : View.VISIBLE);
        mMeetingIdTv.setVisibility(buttonVisible ? View.GONE : View.VISIBLE);
        mMeetingThemeTv.setVisibility((!buttonVisible && !TextUtils.isEmpty(mMeetingThemeTv.getText()))
                ? View.VISIBLE : View.GONE);
        mGradientView.setVisibility(buttonVisible ? View.GONE : View.VISIBLE);
        mKeyTipRl.changeFirst(buttonVisible ? 1 : 2);
        boolean notChooseVideoOnly = mLayoutFlag == 48 ||
                isDualMode();
        if (mFullScreen || (!isGridMode() && !notChooseVideoOnly)) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mSubtitleSpeakerRl.getLayoutParams();
            // The subtitle or speaker strip sits 160 px up while the bar is hidden and 200 px up
            // while it is shown, so it stays clear of the bar.
            lp.setMargins(getResources().getDimensionPixelSize(R.dimen.px_40), 0, 0,
                    getResources().getDimensionPixelSize(buttonVisible ? R.dimen.px_160 : R.dimen.px_200));
            mSubtitleSpeakerRl.setLayoutParams(lp);
        }
        if (isWBShareMode() && isMiaWBSharing() && !mFlipPip) {
            mTouchRl.setVisibility(buttonVisible ? View.GONE : View.VISIBLE);
        }
        updateHideFocus();
        // When the bar is hidden, focus parks on mHideFocusV, so the next arrow key goes through
        // switchFocusView and returns focus to a window instead of moving it.
        if (!buttonVisible) {
            mChatButtonRl.resumeFocus();
        } else {
            mHideFocusV.requestFocus();
        }
        flipImageShow();
        mKeyTipRl.showSecond(false);
        ChatWindowLayout chatWindowLayout = getShareWindow();
        if (chatWindowLayout != null && chatWindowLayout.isShareBoard()) {
            boolean isFold = chatWindowLayout.isFold();
            if (buttonVisible && !isFold) {
                chatWindowLayout.fold(false, true);
            } else if (!buttonVisible && !isFold) {
                chatWindowLayout.fold(true, false);
            }
        }
        showCommentBtn(true);
    }

    /**
     * Returns true when the key press was used for paging or focus recovery, and false when normal
     * focus handling should run.
     */
    private boolean goNextPager(int direct) {
        if (mIsVr) {
            return false;
        }
        if (switchFocusView()) {
            return true;
        }
        View view = mGridRl.findFocus();
        if (view == null || !isGridBase() || isSpeakMode() || isPoll()) {
            return false;
        }
        View v = view.focusSearch(direct);
        LogUtil.i("MeetingActivity", "goNextPager, view:", v, ", mChatButtonRl:", mChatButtonRl.isShown());
        // Paging happens only when nothing lies further in that direction and the chat buttons are
        // hidden.
        if (!mChatButtonRl.isShown() && v == null) {
            // This is the index of the focused cell on the old page, used to focus the matching
            // edge cell after the page changes.
            int parent = mGridRl.mOldWindows.indexOf(view);
            // A next page exists only if customers overflow the pages so far, e.g. page 0 with 9
            // windows per page needs at least 10 customers.
            if (direct == View.FOCUS_RIGHT && (getCustomerList().size() > ((mPageNum + 1) * mMaxWindow))) {
                mPageNum++;
                refreshLayout();
                requestNextPageFocus(parent, false);
                return true;
            }
            if (direct == View.FOCUS_LEFT && mPageNum > 0) {
                mPageNum--;
                refreshLayout();
                requestNextPageFocus(parent, true);
                return true;
            }
        }
        return false;
    }

    private boolean switchFocusView() {
        if (mHideFocusV.hasFocus()) {
            resumeFocus();
            return true;
        }
        return false;
    }

    private void resumeFocus() {
        LogUtil.i("MeetingActivity", "resumeFocus");
        mHideFocusV.clearFocus();
        if (mIsVr) {
            mFloatParticipantV.requestFocus();
            return;
        }
        if (isGridMode() && mGridRl != null && mGridRl.getChildCount() != 0) {
            if (mGridRl.mOldWindows.size() > 0) {
                mFocusV = mGridRl.mOldWindows.get(0);
                mFocusV.requestFocus();
            }
            return;
        }
        if (isSpeakMode() && mPresenterLargeRl != null && mPresenterLargeRl.getChildCount() != 0) {
            mFocusV = mPresenterLargeRl.getChildAt(0);
            mFocusV.requestFocus();
            return;
        }
        if (isPipMode() && mPipSmallRl.getVisibility() != View.VISIBLE) {
            mHideFocusV.requestFocus();
        } else {
            if (mFocusV != null) {
                mFocusV.requestFocus();
            }
        }
    }

    private void requestNextPageFocus(int parent, boolean isLeft) {
        if (!isGridMode() || isPoll()) {
            return;
        }
        int childCount = mGridRl.getChildCount();
        int pos = 0;
        if (isGridBase()) {
            // This is the column count of a square grid, e.g. 9 windows gives 3 columns.
            int max = (int) Math.ceil(Math.sqrt(mMaxWindow));
            // Leaving the right edge at index 2 lands on 2 - 2 = 0, the left edge of the same row,
            // and leaving the left edge at index 3 lands on 3 + 2 = 5.
            pos = isLeft ? parent + (max - 1) : parent - (max - 1);
            // The new page may have fewer windows than the old one, so focus falls back to the
            // first one.
            if (pos > childCount - 1) {
                pos = 0;
            }
        }
        LogUtil.i("MeetingActivity", "childRequestFocus, next:", pos, ", childCount:", childCount, ", parent:", parent);
        View view = mGridRl.mOldWindows.get(pos);
        if (view != null) {
            // Posted so the request runs after the refreshed grid has laid out its windows.
            mGridRl.post(view::requestFocus);
        }
    }

    private void goNextPagerByScroll(int direct) {
        LogUtil.i("MeetingActivity", "goNextPagerByScroll, direction:", direct);
        if (isPoll()) {
            LogUtil.i("MeetingActivity", "goNextPagerByScroll, is polling");
            return;
        }
        if (direct == View.FOCUS_RIGHT && (getCustomerList().size() > ((mPageNum + 1) * mMaxWindow))) {
            mPageNum++;
            refreshLayout();
        } else if (direct == View.FOCUS_LEFT && mPageNum > 0) {
            mPageNum--;
            refreshLayout();
        }
    }

    public void enableLocalVideo() {
        if (Boolean.TRUE.equals(mCameraDisconnect)) {
            boolean globalUiInstalled = BaseUtil.isInstalled("com.zalmevik.tv.globalui");
            if (!globalUiInstalled) {
                showCameraRemindDialog(getString(R.string.device_have_not_camera), false);
            }
            // The requested camera state is saved before it is cleared below, so it can be
            // restored on reconnect.
            mReconnectCamera = mConfig.openCamera;
            if (!globalUiInstalled) {
                mConfig.openCamera = false;
            }
        }
        boolean videoNotMute = false;
        // A creator always gets video. A joiner follows the join-video-mute setting: 0 allows
        // video, 1 blocks it and shows a toast only if the camera was requested, and any other
        // value keeps it off.
        if (mConfig.isCreate) {
            videoNotMute = true;
        } else {
            int joinVideoMute = getConferenceModel().getJoinVideoMute();
            if (joinVideoMute == 0) {
                videoNotMute = true;
            } else if (joinVideoMute == 1) {
                if (mConfig.openCamera) {
                    ToastUtil.showTV(getString(R.string.video_mute_notice));
                }
            }
        }
        // A disconnected camera stays off even when the global UI package is installed and
        // openCamera was left set.
        boolean openCamera = mConfig.openCamera && videoNotMute
                && !Boolean.TRUE.equals(mCameraDisconnect);
        mConfig.openCamera = openCamera;
        LogUtil.i("MeetingActivity", "enableLocalVideo:", openCamera);
        BaseUtil.isDahua();
        if (openCamera) {
            startLocalVideo();
        } else {
            getConferenceManager().applyChangeUserInfo("031200", "");
        }
        refreshCameraBtn(openCamera);
    }

    private void startLocalVideo() {
        getConferenceManager().startLocalVideo(mLocal.mRender, mLocal.mCustomer);
    }

    public void enableLocalAudio() {
        boolean isMic = false;
        if (mConfig.isCreate) {
            isMic = mConfig.openMic;
        } else {
            // This is the mute-on-entry mode: 0 unmutes, 1 mutes, and 2 unmutes only while at most
            // 6 participants are present. The result can only narrow the user's own openMic
            // choice.
            switch (getConferenceModel().getMuteEnterMode()) {
                case 0:
                    isMic = true;
                    break;
                case 1:
                    isMic = false;
                    if (mConfig.openMic) {
                        ToastUtil.showTV(getString(R.string.mute_notice));
                    }
                    break;
                case 2:
                    if (getAdderList().size() <= 6) {
                        isMic = true;
                        break;
                    } else {
                        isMic = false;
                        ToastUtil.showTV(getString(R.string.mute_notice_more_than));
                    }
                default:
                    break;
            }
            isMic = mConfig.openMic && isMic;
        }
        // This is logged before the assignment below, so it shows the requested mic state rather
        // than the final one.
        LogUtil.i("MeetingActivity", "enableLocalAudio, openMic:", mConfig.openMic, ", MuteEnterMode:", getConferenceModel().getMuteEnterMode());
        mConfig.openMic = isMic;
        getConferenceModel().setMuteStatus(!isMic);
        mLocal.setVoiceStatus(isMic);
        if (isMic) {
            getConferenceManager().startLocalAudio();
        } else {
            getConferenceManager().applyChangeUserInfo("031100", "");
        }
        refreshMicBtn(isMic);
    }

    private synchronized void refreshList() {
        getCustomerList().clear();
        List<Customer> allList = new ArrayList<>(getAdderList());
        if (mHideAudioWindow) {
            mHideAudioList.addAll(allList);
            Iterator<Customer> iterator = mHideAudioList.iterator();
            while (iterator.hasNext()) {
                Customer next = iterator.next();
                // In hide-audio mode, only users with the camera on or with a fixed slot in
                // mLayoutPosHelper are kept.
                if (!next.cameraOn() && mLayoutPosHelper.getPos(next.getRtcUserId()) == -1) {
                    iterator.remove();
                }
            }
            // When no user qualifies, the local user is shown so the layout never ends up with no
            // windows.
            if (mHideAudioList.size() == 0 && mLocal != null && mLocal.mCustomer != null) {
                LogUtil.i("MeetingActivity", "refreshList, no valid user, add local");
                mHideAudioList.add(mLocal.mCustomer);
            }
            for (Customer customer : mHideAudioList) {
                // Attendees other than the local user are left out of mGuestList.
                if (customer.isAttendee() && !customer.isLocalUser()) {
                } else {
                    mGuestList.add(customer);
                }
            }
        } else {
            for (Customer customer : allList) {
                if (mVideoWallUuidPool.contains(customer.getRtcUserId())) {
                    mVideoWallList.add(customer);
                }
                if (customer.isAttendee() && !customer.isLocalUser()) {
                } else {
                    mGuestList.add(customer);
                }
            }
        }
        mAllList.clear();
        mAllList.addAll(allList);
        List<Customer> list = getCustomerList();
        Collections.sort(list);

        // The later moves override the earlier ones, so a share user ends up first, then the
        // look-him or focus user, then the local user.
        boolean isLookHim = isLookHimMode();
        int localPos = getLocalOrderPos();
        if (mLocal != null && mLocal.mCustomer != null) {
            if (isSpeakMode() || (isShareMode() && !isPipMode())) {
                if (isDualMode()) {
                    changeWindowPos(mLocal.mCustomer, localPos);
                } else {
                    changeWindowPos(mLocal.mCustomer, 0);
                }
            } else if (isGridMode() && mLocal.mCustomer.isHost() && !isLookHim) {
                changeWindowPos(mLocal.mCustomer, localPos);
            }
        } else {
            LogUtil.i("MeetingActivity", "refreshList, local null");
        }
        mLayoutPosHelper.sort(list);
        if (isLookHim || isFocusMode()) {
            changeWindowPos(findCustomer(isLookHim ? getLookHimRtcId() : getFocusRtcId()), 0);
        }
        if (isShareMode()) {
            changeWindowPos(findCustomer(mShareUser), 0);
        }
        LogUtil.i("MeetingActivity", "refreshList, size:", list.size());
    }

    /**
     * This does nothing when pos is beyond the list or the customer is not in it. Only one equal
     * entry is moved.
     */
    private synchronized void changeWindowPos(Customer customer, int pos) {
        LogUtil.i("MeetingActivity", "changeWindowPos, customer:", customer.getCustomerId(), ", pos:", pos);
        if (getCustomerList().size() > pos && getCustomerList().remove(customer)) {
            getCustomerList().add(pos, customer);
        }
    }

    /**
     * Returns the index just after the leading run of customers with spDevice > 0, e.g. spDevice
     * values 2, 1, 0 give 2. An empty list or a leading 0 gives 1, and when every customer
     * qualifies the result equals the size, so changeWindowPos leaves the list unchanged.
     */
    private int getLocalOrderPos() {
        int pos = 1;
        List<Customer> customerList = getCustomerList();
        for (Customer customer : customerList) {
            if (customer.spDevice > 0) {
                pos = customerList.indexOf(customer) + 1;
            } else {
                break;
            }
        }
        LogUtil.i("MeetingActivity", "getLocalOrderPos:", pos);
        return pos;
    }

    private synchronized void refreshLayout() {
        refreshLayout(true, true);
    }

    private synchronized void refreshNoFullLayout() {
        refreshLayout(true, false);
    }

}

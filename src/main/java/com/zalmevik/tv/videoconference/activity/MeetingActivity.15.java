package com.zalmevik.tv.videoconference.activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.model.ConferenceChatMessage;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.dialog.ChatDialog;
import com.zalmevik.tv.videoconference.dialog.CustomerSelectDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.dialog.VrSceneDialog;
import com.zalmevik.tv.videoconference.entity.ApplyShareCodeEvent;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.VrSceneData;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView,
        ScreenShareDialog.OnButtonClickListener, View.OnClickListener {

  private ChatDialog mChatDialog;
  private DragRelativeLayout mCommentRl;
  public ConferenceConfig mConfig;
  private ControlMeetingWc mControlMeetingWc;
  private ChatWindowLayout mEnlarge;
  private ChatWindowLayout mEnlarge2;
  private ChatWindowLayout mFullScrWindow;
  private GridRelativeLayout mGridRl;
  private boolean mIsReconnecting;
  private String mJustClosedFocusId;
  public ChatWindowLayout mLocal;
  private MeetingSecondDisplay mMeetingSecondDisplay;
  private MiniMenuLayout mMiniMenuML;
  private LinearLayout mNetStatusLayout;
  private ImageView mNetStatusImg;
  private TextView mNetStatusTv;
  private ParticipantDialog mParticipantDialog;
  private ChatWindowLayout mPip;
  private ConstraintLayout mRootCl;
  private String mRtcUserId;
  private ChatWindowLayout mShareWindow;
  private final Set<String> mVideoWallUuidPool = new ArraySet<>();
  public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
  private String mShareUser = "";

  private VrSceneDialog mVrSceneDialog;
  private VirtualSceneData mVrData;
  private String mCurActivated = "";
  private String mShowingActivated = "";
  private String mLastJoinId = "";

  private boolean mIsVr = false;

  public void switchSceneByIndex(int index) {
    // Only the user whose id equals the conference creator id can switch scenes.
    if (TextUtils.equals(mConfig.userId,
        String.valueOf(getConferenceModel().mCreateCustomerId))) {
      if (mVrSceneDialog != null) {
        mVrSceneDialog.switchScene(index);
      }
    }
  }

  private void refreshLocalNetStatus(HiCloudRTCBase.NetworkQuality level) {
    // In VR mode the status bar is hidden and its animation stopped, whatever the level.
    if (mIsVr) {
      mNetStatusLayout.setVisibility(View.GONE);
      refreshAnim(false);
      return;
    }

    // While reconnecting the quality level is ignored for the icon and text, and image level 0 is
    // used.
    if (mIsReconnecting) {
      mNetStatusLayout.setVisibility(View.VISIBLE);
      mNetStatusImg.setImageLevel(0);
      mNetStatusTv.setText(R.string.network_connection);
    } else {
      mNetStatusImg.setImageLevel(BaseUtil.getNetStatusLevel(level));
      mNetStatusTv.setText(getNetStatusText(level));
    }
    boolean disconnect = level == HiCloudRTCBase.NetworkQuality.Disconnect;
    mNetStatusLayout.setVisibility(View.VISIBLE);
    // The animation runs while reconnecting or when the level is Disconnect.
    boolean anim = mIsReconnecting || disconnect;
    refreshAnim(anim);
  }

  /**
   * Unknown is shown as Excellent. Disconnect returns the connection text as is, and every other
   * level is put into the net_status format.
   */
  private String getNetStatusText(HiCloudRTCBase.NetworkQuality level) {
    String status = getString(R.string.excellent);
    switch (level) {
      case Excellent:
      case Unknown:
        status = getString(R.string.excellent);
        break;
      case Good:
        status = getString(R.string.good);
        break;
      case Poor:
        status = getString(R.string.poor);
        break;
      case Bad:
        status = getString(R.string.bad);
        break;
      case Vbad:
        status = getString(R.string.very_bad);
        break;
      case Disconnect:
        return getString(R.string.network_connection);
      default:
        break;
    }
    return getString(R.string.net_status, status);
  }

  private long mRefreshLayoutDelayTs;

  private boolean mReportingInspire;
  Runnable mInspireRunnable;

  private void reportInspirePeriodic() {
    getConferenceManager().applyChangeUserInfo("031500", null);
    mReportingInspire = true;
    int time = getConferenceManager().serviceReportInterval;
    // serviceReportInterval is read as seconds. For example, 30 posts after 30000 ms. This posts
    // mInspireRunnable once, and the int product overflows for intervals above 2147483.
    mRootCl.postDelayed(mInspireRunnable, time * 1000);
  }

  @Override
  public void onSignalUserJoin(int customerId, int customerType, String appId, String customerName) {
    String rtcUserId = RtcUserUtil.getRtcUserId(appId, customerType, customerId);
    LogUtil.i("MeetingActivity", "onSignalUserJoin, customerId:", customerId, ", rtcUserId:", rtcUserId);
    userJoin(rtcUserId, customerName, false);
  }

  private void userJoin(String rtcUserId, String name, boolean isAttendee) {
    LogUtil.i("MeetingActivity", "userJoin:", name, ", fromAttendee:", isAttendee);
    // This check runs on the calling thread before the UI work is posted. It needs exactly two
    // entries in the adder list and no screen or whiteboard share.
    if (isGridMode() && getAdderList().size() == 2 && !isShareMode() && !isWBShareMode()
        && (isFocusMode() || isLookHimMode())) {
      setLayoutMode(1);
    }
    runOnUiThread(() -> {
      if (!isAttendee && noticeInOut(rtcUserId)) {
        ToastUtil.showTV(getString(R.string.user_enter, name));
      }
      refreshCustomerList(true);
      Customer customer = findCustomer(rtcUserId);
      ChatWindowLayout chatWindow = getWindow(rtcUserId, isAttendee);
      chatWindow.mCustomer = customer;

      // Remote video starts only if the window can subscribe and the camera is on. Audio is
      // unmuted only if a saved voice state says so.
      if (chatWindow.canSubscribeVideo() && customer.cameraOn()) {
        getConferenceManager().startRemoteVideo(rtcUserId, chatWindow.mRender, getLayers(rtcUserId, isMax(rtcUserId)));
      }
      if (customer.getSavedVoice()) {
        getConferenceManager().muteRemoteAudio(rtcUserId, false);
      }
      mLastJoinId = rtcUserId;
      refreshFinishTimer();

      EventBus.getDefault().post(new CustomerSelectDialog.RefreshEvent(true, customer));
    });
    // This is called outside the posted block, so the refresh timer starts before the window for
    // this user exists.
    delayRefresh();
  }

  private boolean noticeInOut(String rtcUserId) {
    Customer localUser = mLocal.mCustomer;
    int entryExitHintRestrict = getConferenceModel().hintEnterExit();
    int noMeetingRemind = getConferenceModel().noMeetingRemind;
    // No local customer yet, or the event is about the local user itself, means no toast.
    if (localUser == null || mRtcUserId.equals(rtcUserId)) {
      return false;
    }
    if (noMeetingRemind == 1) {
      return false;
    }
    // A hint setting of 1 needs an authorized local user, 2 needs role 1 and 3 needs role 2. Any
    // other value gives no notice.
    return (entryExitHintRestrict == 1 && localUser.isAuthorized())
        || (entryExitHintRestrict == 2 && localUser.getRole() == 1)
        || (entryExitHintRestrict == 3 && localUser.getRole() == 2);
  }

  private void insertSystemMessage(String content) {
    ConferenceChatMessage message = new ConferenceChatMessage();
    message.setSystem(true);
    message.setMessage(content);
    message.setTimestamp(System.currentTimeMillis());

    ConferenceManager conferenceManager = getConferenceManager();
    conferenceManager.getMessageList().add(message);

    runOnUiThread(() -> {
      if (mChatDialog != null) {
        LogUtil.i("MeetingActivity", "ChatMessage onSystemMessage,  MessageContent.length:", content.length());
        mChatDialog.updateMessage();
      }
    });
  }

  @Override
  public void onSignalUserLeave(int customerId, int customerType, String appId, int reason) {
    runOnUiThread(() -> {
      String rtcUserId = RtcUserUtil.getRtcUserId(appId, customerType, customerId);
      LogUtil.i("MeetingActivity", "onSignalUserLeave, rtcUserId:", rtcUserId);
      // Every layout slot that points at the leaver is released before its window is removed. In
      // share mode the enlarged slot falls back to the share window rather than to null.
      if (mCurActivated != null && TextUtils.equals(rtcUserId, mCurActivated)) {
        handleVoiceActivate(null, false);
      }
      if (TextUtils.equals(rtcUserId, mShowingActivated)) {
        mShowingActivated = "";
      }
      if (mFullScrWindow != null && rtcUserId.equals(mFullScrWindow.mCustomer.getRtcUserId())) {
        handleFullScreen(null);
      }

      if (mEnlarge != null && rtcUserId.equals(mEnlarge.mCustomer.getRtcUserId())) {
        setEnlarge(isShareMode() ? mShareWindow : null);
      }

      if (mEnlarge2 != null && rtcUserId.equals(mEnlarge2.mCustomer.getRtcUserId())) {
        mEnlarge2 = null;
      }

      if (mPip != null && rtcUserId.equals(mPip.mCustomer.getRtcUserId())) {
        mPip = null;
      }

      // The customer is captured before removeWindow takes it out of the adder list, so the apply
      // list and refresh event get the same object.
      Customer customer = findCustomer(rtcUserId);
      mVideoWallUuidPool.remove(rtcUserId);

      String name = removeWindow(rtcUserId, false);
      getConferenceManager().closeSubscribe(rtcUserId);
      delayRefresh();
      getConferenceModel().removeApply(customer);
      refreshHideApply();
      refreshCustomerList(true);

      // mJustClosedFocusId is cleared so the longer toast delay applies to a single leave only.
      boolean justClosedFocusId = rtcUserId.equals(mJustClosedFocusId);
      if (justClosedFocusId) {
        LogUtil.i("MeetingActivity", "onUserLeave, rtcUserId, justClosedFocusId:", mJustClosedFocusId);
        mJustClosedFocusId = null;
      }
      if (noticeInOut(rtcUserId) && !TextUtils.isEmpty(name)) {
        mRootCl.postDelayed(() -> {
          String userLeave = getString(R.string.user_leave, name);
          ToastUtil.showTV(userLeave);
        }, justClosedFocusId ? 2000 : 0);
      }

      EventBus.getDefault().post(new CustomerSelectDialog.RefreshEvent(false, customer));
      if (secondDisplayShowing()) {
        mMeetingSecondDisplay.onUserLeave(rtcUserId);
      }
      if (mControlMeetingWc != null) {
        mControlMeetingWc.onUserLeave(rtcUserId);
      }
      refreshFinishTimer();
    });
  }

  private String removeWindow(ChatWindowLayout window) {
    return removeWindow(window.mCustomer.getRtcUserId(), false);
  }

  private String removeWindow(String rtcUserId, boolean fromPreview) {
    return removeWindow(rtcUserId, fromPreview, false);
  }

  private String removeWindow(String rtcUserId, boolean fromPreview, boolean updateOnly) {
    Customer leaver = findCustomer(rtcUserId);
    // With updateOnly the customer stays in the adder list and only the window is taken down.
    if (!updateOnly) {
      getAdderList().remove(leaver);
    }

    // The window is dropped from mWindows in a later posted task, after 500 ms when leaving from
    // preview. The nickname is still returned at once from the customer looked up here.
    mRootCl.postDelayed(() -> {
      ChatWindowLayout remove = mWindows.remove(rtcUserId);
      if (remove != null) {
        remove.setVisibility(View.GONE);
      }
      VirtualSceneManager.get().onUserLeave(rtcUserId);
    }, fromPreview ? 500 : 0);
    return leaver.getMeetingNickName();
  }

  private void delayRefresh() {
    long elapsed = System.currentTimeMillis() - mRefreshLayoutDelayTs;
    LogUtil.i("MeetingActivity", "delayRefreshLayout:", elapsed, " <- ",
        BaseUtil.getCallStack());
    mGridRl.removeCallbacks(mRefreshRunnable);
    // Calls within 2000 ms of mRefreshLayoutDelayTs wait 500 ms, and later ones run at once.
    // Removing the pending runnable first merges a burst of joins and leaves into one refresh. For
    // example, elapsed 1200 ms gives a 500 ms delay, and elapsed 3000 ms gives 0.
    mGridRl.postDelayed(mRefreshRunnable, elapsed > 2000 ? 0 : 500);
  }

  private final Runnable mRefreshRunnable;

  /**
   * Each call restarts the 10000 ms countdown, so repeated taps keep the button visible.
   */
  public void hideCommentBtnDelay() {
    mMiniMenuML.removeCallbacks(mHideCommentButtonRunnable);
    mMiniMenuML.postDelayed(mHideCommentButtonRunnable, 10000);
  }

  private final Runnable mHideCommentButtonRunnable;

  private void showCommentBtn(boolean byTap) {
    if (byTap) {
      hideCommentBtnDelay();
    }

    ChatWindowLayout window = getShareWindow();
    boolean empty = window == null;
    // The mini menu is hidden while an unfolded share window is shown large
    boolean showMiniMenu = (empty || window.isFold() || !window.isLargeWindow())
        && byTap && !isShowButtonRl() && mMiniMenuML.isInTouchMode();
    mMiniMenuML.setVisibility(showMiniMenu ? View.VISIBLE : View.GONE);
    if (!showMiniMenu) {
      mMiniMenuML.dismissMenuPop();
    }
    if (empty) {
      mCommentRl.setVisibility(View.GONE);
    } else {
      // The comment button shows only when a share window exists and is folded, under the same tap
      // and touch conditions.
      boolean showComment = window.isFold() && byTap && !isShowButtonRl() && mMiniMenuML.isInTouchMode();
      LogUtil.i("MeetingActivity", "showCommentBtn :", showComment);
      mCommentRl.setVisibility(showComment ? View.VISIBLE : View.GONE);
    }
  }

  @Override
  public void onCustomerPrivilegeManageResponse(Parameter.CustomerPrivilegeResponse response,
      Parameter.ComCustomerInfo targetCustomer) {
    // The role stays 6 on failure and for 020700, and codes not listed map to -1.
    int role = 6;
    LogUtil.i("MeetingActivity", "onCustomerPrivilegeManageResponse, response:", response.eventCode,
        " ,resultCode:", response.resultCode, " ,targetCustomer:",
        targetCustomer.customerId);

    Customer customer = findCustomer(targetCustomer);
    String eventId = response.eventCode;
    if (response.resultCode == 0) {
      switch (eventId) {
        case "020100":
          role = 0;
          break;
        case "020101":
          role = 1;
          break;
        case "020102":
          role = 2;
          break;
        case "020700":
          break;
        case "020701":
          role = 5;
          break;
        case "021000":
          role = 4;
          break;
        case "021001":
          role = 3;
          break;
        default:
          role = -1;
          break;
      }
      switch (role) {
        default:
          break;
      }
    } else {
      // Failure toasts are given only for these event and result code pairs. Other failures show
      // nothing here.
      if ("021001".equals(eventId) && response.resultCode == 100041) {
        ToastUtil.showTV(R.string.guest_max);
      } else if ("020100".equals(eventId) || "020101".equals(eventId)) {
        if (response.resultCode == 100048) {
          ToastUtil.showTV(R.string.set_host_fail);
        } else if (response.resultCode == 100049) {
          ToastUtil.showTV(R.string.set_admin_fail);
        }
      }
    }
    boolean agree = response.resultCode == 0;
    // If the target customer is not found, a generic name string is used in the toast.
    String name = customer == null ? getString(com.zalmevik.conferencebase.R.string.object) : customer.getName();
    // These toasts fire on success and failure alike, and resultCode picks the agree or refuse
    // text.
    switch (eventId) {
      case "020201":
        ToastUtil.showTV(getString(agree ? R.string.agree_open_mic : R.string.refuse_open_mic, name));
        break;
      case "020301":
        ToastUtil.showTV(getString(agree ? R.string.agree_open_camera : R.string.refuse_open_camera, name));
        break;
      case "020900":
        ToastUtil.showTV(getString(agree ? R.string.agree_open_mic : R.string.refuse_speak, name));
        break;
      default:
        break;
    }
  }

  @Override
  public void onCustomerInfoUpdateResponse(Parameter.CustomerInfoUpdateResponse response) {
    LogUtil.i("MeetingActivity", "onCustomerInfoUpdateResponse, response:", response.eventCode, ", shareCode:",
        response.shareCode);
    if (response.resultCode == 0) {
      switch (response.eventCode) {
        case "030800":
          // The event is sticky so a subscriber registered later still gets the share code.
          EventBus.getDefault().postSticky(new ApplyShareCodeEvent(response.shareCode));
          break;
        case "030704":
          // 030704, 030703 and 030702 set the comment permit to 2, 1 and 0. Only 030703 also syncs
          // the board list.
          getConferenceModel().setCommentPermit(2);
          break;
        case "030703":
          getConferenceModel().setCommentPermit(1);
          getConferenceManager().syncBoardList(false);
          break;
        case "030702":
          getConferenceModel().setCommentPermit(0);
          break;
        default:
          break;
      }
    } else {
      if (response.resultCode == 100039) {
        showRemindDialog(getString(R.string.meeting_nickname_invalid_title), confirm -> {
          if (confirm && mParticipantDialog != null) {
            mParticipantDialog.showChangeNameDialog();
          }
        });
      } else if (response.resultCode == 100043) {
        ToastUtil.showTV(R.string.current_version_not_support);
        if ("030701".equals(response.eventCode)) {
          getConferenceModel().setBoardShareUserId(null);
        }
      } else if ("030703".equals(response.eventCode)) {
        // A failed 030703 syncs the board list with true, where success uses false.
        getConferenceManager().syncBoardList(true);
        LogUtil.d("MeetingActivity", "onCustomerInfoUpdateResponse fail");
      } else if ("030701".equals(response.eventCode)) {
        getConferenceModel().setBoardShareUserId(null);
      }
    }
  }

  @Override
  public void onQueryVRScenes(Parameter.VRScenes response, boolean show) {
    // With no scenes, a toast appears only when display was asked for.
    if (response != null && response.scenes != null && response.scenes.length > 0) {
      LogUtil.d("MeetingActivity", "onQueryVRScenes:", response.scenes.length);
      final List<VrSceneData> sceneDatas = VrSceneData.trans(response.scenes);
      runOnUiThread(() -> {
        // The dialog is built once with the first scene list and reused. Later calls pass fresh
        // scenes to show().
        if (mVrSceneDialog == null) {
          mVrSceneDialog = new VrSceneDialog(this, sceneDatas);
        }
        if (show && !mVrSceneDialog.isShowing()) {
          // Without current VR data, scene id and mode default to 0.
          final int selectedId = mVrData == null ? 0 : mVrData.sceneId;
          final int curMod = mVrData == null ? 0 : mVrData.sceneMod;
          mVrSceneDialog.show(sceneDatas, selectedId, curMod);
        }
      });
    } else {
      if (show) {
        ToastUtil.showTV(R.string.no_vr_scene);
      }
      LogUtil.d("MeetingActivity", "onQueryVRScenes empty data");
    }
  }

  @Override
  public void onUserNetworkQuality(String appId, boolean video, boolean codeRate, HiCloudRTCBase.NetworkQuality level) {
    final Customer customer = findCustomer(appId);
    if (customer == null || TextUtils.isEmpty(customer.getRtcUserId())) {
      return;
    }
    runOnUiThread(() -> {
      if (video) {
        // Video quality for the local user is not shown on any window. Remote windows are updated
        // only while attached to a parent.
        if (!customer.isLocalUser()) {
          ChatWindowLayout chatWindow = getWindow(appId);
          if (chatWindow.getParent() != null) {
            if (chatWindow.mCustomer == null) {
              chatWindow.mCustomer = customer;
            }
            chatWindow.refreshNetStatus(codeRate, level);
          }

          if (secondDisplayShowing()) {
            mMeetingSecondDisplay.onUserStreamStatus(appId, video, codeRate, level);
          }
        }
      } else {
        // Quality for a non-video stream goes to the share window only when it comes from the
        // current sharing user.
        boolean isShare = TextUtils.equals(mShareUser, appId);
        LogUtil.i("MeetingActivity", "onUserStreamStatus isShare:", isShare, "mShareWindow: ", mShareWindow != null);
        if (isShare && mShareWindow != null) {
          mShareWindow.refreshNetStatus(codeRate, level);
        }
        if (secondDisplayShowing()) {
          mMeetingSecondDisplay.onUserStreamStatus(appId, video, codeRate, level);
        }
      }
    });
  }
}

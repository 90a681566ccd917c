package com.zalmevik.tv.videoconference.activity;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import androidx.fragment.app.Fragment;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.miaboard.ui.JhkWbFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.capture.AudioCapture;
import com.zalmevik.tv.videoconference.capture.Camera2CustomCapture;
import com.zalmevik.tv.videoconference.capture.CameraCustomCapture;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.capture.EStreamCapture;
import com.zalmevik.tv.videoconference.capture.HisenseScreenCapture;
import com.zalmevik.tv.videoconference.capture.RenraRenCapture;
import com.zalmevik.tv.videoconference.capture.TinyAlsaCapture;
import com.zalmevik.tv.videoconference.capture.VHDAudioCapture;
import com.zalmevik.tv.videoconference.capture.VHDHdmiCapture;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.RemindEvent;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.util.DahuaUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.mingri.util.AudioPlayback;
import java.nio.ByteBuffer;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Meeting screen that receives conference, user, chat and device callbacks and manages local
 * sharing. mWindows holds one window per RTC user id, sorted by key.
 */
public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener, ConferenceManager.ConferenceChatCallback,
        ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener,
        View.OnClickListener {
    private VHDHdmiCapture vhdCapture;
    private VHDAudioCapture vhdAudioCapture;
    public ConferenceConfig mConfig;
    private ControlMeetingWc mControlMeetingWc;
    private boolean mIsCustomerService;
    private boolean mCustomerServiceBackTask;
    private MeetingSecondDisplay mMeetingSecondDisplay;
    private String mRtcUserId;
    private Fragment mWBFragment;
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    private boolean mFullScrRefresh = false;
    private String mCurActivated = "";
    private boolean mFullScreen = false;
    private boolean mIsVr = false;
    /**
     * The active local share source, or -1 when nothing is being shared. openLocalShare uses it to
     * reject a stop request for a different source.
     */
    @Capture
    private int mCapType = -1;
    /**
     * The last source that was actually started. Clearing mCapType back to -1 never resets it.
     */
    @Capture
    private int mLastCapType = -1;

    @Override
    public void onJoinedMeetingFailed(int failedErrorCode) {
        // Three specific codes post a remind event with a matching message. Every other code shows
        // a toast and posts an empty remind event.
        if(failedErrorCode == 100013) {
            EventBus.getDefault().post(new RemindEvent(getString(R.string.have_leave_meeting)));
        } else if (failedErrorCode == 100006) {
            EventBus.getDefault().post(new RemindEvent(getString(R.string.meeting_finished)));
        } else if(failedErrorCode == 100044) {
            EventBus.getDefault().post(new RemindEvent(getString(R.string.you_are_kicked)));
        } else {
            int code = RtcErrorHandler.error2String(failedErrorCode);
            // error2String yields a string resource id. A value of zero or below falls back to the
            // generic exception text.
            code = code <= 0 ? R.string.produce_exception : code;
            ToastUtil.showTV(code);
            EventBus.getDefault().post(new RemindEvent());
        }
        // Every branch ends the activity, and finish is posted to the UI thread.
        runOnUiThread(this::finish);
    }

    @Override
    public void onHowlingApply() {
        // Set the config flag first so the mic button and later logic see the mic as closed.
        mConfig.openMic = false;
        ToastUtil.showTV(R.string.noise_detected_automatic_silence);
        runOnUiThread(() -> refreshMicBtn(false));
    }

    @Override
    public void onLocalUserSpeaking() {
        ToastUtil.showTV(R.string.in_mute_status);
    }

    @Override
    public boolean canSubscribe(String peerUid) {
        // The peer id is ignored; subscribing depends only on poll mode.
        return isPoll();
    }

    @Override
    public void onUserStream(final String userId, final boolean isVideo, final boolean available) {
        LogUtil.i("MeetingActivity", "onUserStream", isVideo ? "Video" : "Audio", ":", userId, ", available:", available);
        // All window and button updates below run on the UI thread.
        runOnUiThread(() -> {
            if(secondDisplayShowing()) {
                mMeetingSecondDisplay.onUserStream(userId, isVideo, available);
            }
            if(mControlMeetingWc != null) {
                mControlMeetingWc.onUserStream(userId, isVideo, available);
            }
            ChatWindowLayout win;
            boolean isSelf = userId.equals(mRtcUserId);
            // A remote video event with an existing window starts rendering directly. Self events,
            // audio events and users without a window take the lookup path below, which may create
            // a window.
            if(!isSelf && isVideo && ((win = mWindows.get(userId)) != null)) {
                int layers = getLayers(userId, isMax(userId));
                if (win.mCustomer != null && available && (win.canSubscribeVideo() || isPoll())) {
                    // In poll-control mode, a window not attached to the view tree gets no render.
                    // Outside that mode it still starts but is muted right after, so the stream
                    // stays subscribed without being shown.
                    if(!isPollCtrl() || win.isAttachedToWindow()) {
                        getConferenceManager().startRemoteVideo(userId, win.mRender, layers);
                    }
                    if(!win.isAttachedToWindow()) {
                        muteRemoteVideo(win, true);
                    }
                }
            } else {
                Customer customer = findCustomer(userId);
                // A customer without an RTC user id gets no window, and the whole update is
                // skipped, including the list refresh.
                if(TextUtils.isEmpty(customer.getRtcUserId())) {
                    return;
                }
                win = getWindow(userId, !customer.isAttendee());
            }
            if(isVideo) {
                // Video state changes only once the window has shown a first frame. Losing the
                // stream clears the rendered info rather than flipping the camera flag.
                if(win.hasFirstFrame()) {
                    if(!available) {
                        win.resetRenderedInfo();
                    } else {
                        win.setCameraStatus(available);
                    }
                }
                if(isSelf) {
                    refreshCameraBtn();
                }
            } else {
                win.setVoiceStatus(available);
                refreshMicBtn();
            }
            // In full screen only this window refreshes now. mFullScrRefresh records that a full
            // layout refresh is still owed. Outside full screen the layout refreshes only when
            // voice activation is off or no speaker is currently activated.
            if(mFullScreen) {
                win.refreshUser();
                mFullScrRefresh = true;
            } else if(!mActivateEnabled || TextUtils.isEmpty(mCurActivated)) {
                delayRefresh();
            }
            refreshCustomerList(true);//刷新通讯录
            // The virtual scene is told only about video going away, never about it coming back.
            if(mIsVr && isVideo && !available) {
                VirtualSceneManager.get().onVideoStatus(userId, false);
            }
        });
    }

    public boolean canSelfShare() {
        // Sharing is possible only when no whiteboard share or other share is active and the model
        // allows it.
        return !isWBShareMode() && !isSharing() && getConferenceModel().allowShare();
    }

    public void noticeHdmiShare() {
        LogUtil.i("MeetingActivity", "noticeHdmiShare, mcap:", mCapType);
        // A new HDMI signal starts a share only when no local source is active; it never replaces
        // a running one.
        if (mCapType < 0) {
            if (mVhdHdmiGuideDialog != null && mVhdHdmiGuideDialog.isShowing()) {
                mVhdHdmiGuideDialog.dismiss();
            }
            onHdmiIn();
        }
    }

    private void setCapType(@Capture int type) {
        mCapType = type;
        // -1 clears the active source but keeps mLastCapType at the last real type.
        if(type >= 0) {
            mLastCapType = type;
        }
    }

    public void openLocalShare(@Capture int type, boolean open) {
        openLocalShare(type, open, false);
    }

    /**
     * With cancelRemind true, a share held by another user is taken over without asking.
     */
    public void openLocalShare(@Capture int type, boolean open, boolean cancelRemind) {
        LogUtil.i("MeetingActivity", "openLocalShare, type:", type, ", open:", open, ", mcap:", mCapType);
        ConferenceModel model = getConferenceModel();
        if(open) {
            // Without share permission the user is sent to the apply flow, and nothing is started.
            if(!model.allowShare()) {
                onNeedApplyShare();
                return;
            } else if(isWBShareMode() || isSharing() || isShareOwnScreen()) {
                // If this user already shares, the new request is refused. Quick-share and EStream
                // sources that triggered it are kicked or stopped so they do not keep streaming.
                if(model.isShareBy(mRtcUserId)) {
                    ToastUtil.showTV(R.string.share_disable_tips_me);
                    if(type == 2) {
                        RenraRenCapture.kickOut(true);
                    } else if(type == 3) {
                        EStreamCapture.stopStream();
                    }
                    return;
                }
                Customer shareUser = model.getShareUser();
                String name = shareUser == null ? getString(R.string.share_other) : shareUser.getMeetingNickName();
                if(cancelRemind) {
                    realOpenLocalShare(type);
                } else if(getConferenceManager().isPrivate(model.getConferenceId())){
                    showRemindDialog(getString(R.string.stop_other_share_to_start_share, name), confirm -> {
                        if(confirm){
                            realOpenLocalShare(type);
                        }
                    });
                }else {
                    ToastUtil.showTV(R.string.share_disable_tips);
                }
                return;
            }
        } else {
            // When nothing is active (-1), any type passes and its teardown still runs.
            if(mCapType >= 0 && type != mCapType) {
                LogUtil.e("MeetingActivity", "openLocalShare, wrong stop");
                return;
            }
        }

        ConferenceManager manager = getConferenceManager();
        if(open) {
            realOpenLocalShare(type);
        } else {
            // User info is updated and custom share and sub-audio are disabled before the source
            // itself is stopped.
            manager.applyChangeUserInfo("030500", "");
            manager.enableCustomShare(false);
            manager.enableCustomSubAudioCapture(false);
            if (type == 1) {
                if(vhdCapture != null) {
                    vhdCapture.stopCapture(true);
                }
                if(vhdAudioCapture != null) {
                    vhdAudioCapture.stopRecord();
                    // The audio capture is dropped so the next open takes a fresh instance from
                    // get(). vhdCapture is kept.
                    vhdAudioCapture = null;
                }
            } else if(type == 5) {
                CameraCustomCapture.getHdmi().stopCapture();
                if(vhdAudioCapture != null) {
                    vhdAudioCapture.stopRecord();
                    vhdAudioCapture = null;
                }
            } else if(type == 2) {
                RenraRenCapture.kickOut(false);
                RenraRenCapture.setCallback(null);
            } else if(type == 6) {
                HisenseScreenCapture.get().stopCapture();
                manager.stopShareLocalScreen();
            } else if(type == 3) {
                EStreamCapture.stopStream();
                EStreamCapture.setDataCallback(null);
            } else if(type == 4) {
                manager.stopShareLocalScreen();
                requestScreenCapture(false);
            } else if(type == 7) {
                manager.stopShareLocalScreen();
                DahuaUtil.stopRecord();
            } else if(type == 8) {
                Camera2CustomCapture.get().stopCapture();
                if(BaseUtil.isUT600()){
                    AudioCapture.stopRecord();
                }else {
                    TinyAlsaCapture.stopRecord();
                }
            } else if(type == 9) {
                CameraCustomCapture.getHdmi().stopCapture();
                AudioPlayback.get().stop();
            }
            setCapType(-1);
        }
    }

    public boolean isPrivateMeeting() {
        return getConferenceManager().isPrivate(getConferenceModel().getConferenceId());
    }

    public boolean isV2Board() {
        // Comment mode counts as a V2 board whatever the whiteboard fragment is.
        if(isComment()){
            return true;
        }
        return mWBFragment != null && mWBFragment instanceof JhkWbFragment;
    }

    private void realOpenLocalShare(@Capture int type) {
        // In customer-service mode a screen share moves the task to the back. The flag records
        // this so it can be undone later.
        if(mIsCustomerService && isSharingScreen(type)) {
            moveTaskToBack(true);
            mCustomerServiceBackTask = true;
            LogUtil.i("MeetingActivity", "moveTaskToBack:", isTaskRoot());
        }

        ConferenceManager manager = getConferenceManager();
        manager.applyChangeUserInfo("030501", JsonUtil.getShareScreenParam(isSharingScreen(type)));
        // Types 4 and 7 never push video through sendCustomSubVideo here, so custom share stays
        // disabled for them.
        if(type != 4 && type != 7) {
            manager.enableCustomShare(true);
        }

        if (type == 1) {
            vhdCapture = VHDHdmiCapture.get();
            vhdCapture.startCapture(nalu -> {
                HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
                frame.width = VHDHdmiCapture.WIDTH;
                frame.height = VHDHdmiCapture.HEIGHT;
                frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.AVC;
                // mLen of -1 means the whole buffer is one frame.
                frame.data = ByteBuffer.wrap(nalu.mData, 0, nalu.mLen != -1 ? nalu.mLen : nalu.mData.length);
                frame.timestamp = nalu.mTimestamp;
                manager.sendCustomSubVideo(frame);
            }, true, false);
            manager.enableCustomSubAudioCapture(true);
            vhdAudioCapture = VHDAudioCapture.get();
            vhdAudioCapture.startRecord(true, (sound, number, samprate, bits) -> {
                // Audio frames are stamped with uptimeMillis, while video frames use the NAL
                // timestamp or wall-clock time.
                HiCloudRTCBase.AudioFrame pcm = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, sound.mData, samprate, number, bits, SystemClock.uptimeMillis());
                manager.sendCustomSubAudio(pcm);
            });
            ToastUtil.showTV(R.string.vhd_share_pc);
        } else if(type == 5) {
            CameraCustomCapture.getHdmi().startCapture(new CameraCustomCapture.FrameCallback() {
                // Frame size comes from the latest onResolution call and stays 0 until the first
                // one arrives.
                private int mWidth;
                private int mHeight;
                @Override
                public void onResolution(int width, int height) {
                    mWidth = width;
                    mHeight = height;
                }

                @Override
                public void onVideoFrame(byte[] data, int len) {
                    HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
                    frame.width = mWidth;
                    frame.height = mHeight;
                    frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.NV21;
                    frame.data = ByteBuffer.wrap(data, 0, len);
                    frame.timestamp = System.currentTimeMillis();
                    manager.sendCustomSubVideo(frame);
                }
            });
            manager.enableCustomSubAudioCapture(true);
            vhdAudioCapture = VHDAudioCapture.get();
            vhdAudioCapture.startRecord(true, (sound, number, samprate, bits) -> {
                HiCloudRTCBase.AudioFrame pcm = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, sound.mData, samprate, number, bits, SystemClock.uptimeMillis());
                manager.sendCustomSubAudio(pcm);
            });
            ToastUtil.showTV(R.string.vhd_share_pc);
        } else if (type == 8) {
            Camera2CustomCapture.get().startCapture((data, len) -> {
                HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
                frame.width = Camera2CustomCapture.WIDTH;
                frame.height = Camera2CustomCapture.HEIGHT;
                frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.NV21;
                frame.data = ByteBuffer.wrap(data, 0, len);
                frame.timestamp = System.currentTimeMillis();
                manager.sendCustomSubVideo(frame);
            });
            manager.enableCustomSubAudioCapture(true);
            if(BaseUtil.isUT600()){
                AudioCapture.startRecord((sound, number, samprate, bits) -> {
                    // These sources hand a raw byte array, not a wrapper with mData.
                    HiCloudRTCBase.AudioFrame pcm = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, sound, samprate, number, bits, SystemClock.uptimeMillis());
                    manager.sendCustomSubAudio(pcm);
                });
            }else {
                TinyAlsaCapture.startRecord(true,(sound, number, samprate, bits) -> {
                    HiCloudRTCBase.AudioFrame pcm = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, sound, samprate, number, bits, SystemClock.uptimeMillis());
                    manager.sendCustomSubAudio(pcm);
                });
            }

        } else if(type == 9) {
            CameraCustomCapture.getHdmi().startCapture(new CameraCustomCapture.FrameCallback() {
                private int mWidth;
                private int mHeight;
                @Override
                public void onResolution(int width, int height) {
                    mWidth = width;
                    mHeight = height;
                }

                @Override
                public void onVideoFrame(byte[] data, int len) {
                    HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
                    frame.width = mWidth;
                    frame.height = mHeight;
                    frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.NV21;
                    frame.data = ByteBuffer.wrap(data, 0, len);
                    frame.timestamp = System.currentTimeMillis();
                    manager.sendCustomSubVideo(frame);
                }
            });
            manager.enableCustomSubAudioCapture(true);
            // This callback passes the sample rate before the channel count, unlike the other
            // audio sources. The frame constructor gets the same order as the other sources.
            AudioPlayback.get().setup((sound, samprate, number, bits) -> {
                HiCloudRTCBase.AudioFrame pcm = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, sound, samprate, number, bits, SystemClock.uptimeMillis());
                manager.sendCustomSubAudio(pcm);
            });
        } else if (type == 2) {
            RenraRenCapture.setCallback(new RenraRenCapture.FrameCallback() {
                @Override
                public void onVideoFrame(String userId, byte[] data, int len, int ts) {
                    // Frames are dropped until the quick-share resolution is known.
                    if((RenraRenCapture.WIDTH != 0) && (RenraRenCapture.HEIGHT != 0)) {
                        HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
                        frame.width = RenraRenCapture.WIDTH;
                        frame.height = RenraRenCapture.HEIGHT;
                        frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.AVC;
                        // A length of zero or below sends the whole array, and a zero timestamp is
                        // replaced by wall-clock time.
                        frame.data = ByteBuffer.wrap(data, 0, len <= 0 ? data.length : len);
                        frame.timestamp = ts == 0 ? System.currentTimeMillis() : ts;
                        manager.sendCustomSubVideo(frame);
                    }
                }

                @Override
                public void onAudioFrame(String userId, byte[] data, int len, int ts) {
                }
            });
        } else if (type == 6) {
            HisenseScreenCapture.get().startCapture((nalu, width, height) -> {
                HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
                frame.width = width;
                frame.height = height;
                frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.NV21;
                frame.data = ByteBuffer.wrap(nalu, 0, nalu.length);
                frame.timestamp = System.currentTimeMillis();
                manager.sendCustomSubVideo(frame);
            });
        } else if(type == 3) {
            manager.enableCustomSubAudioCapture(true);
            EStreamCapture.setDataCallback(new EStreamCapture.FrameCallback() {
                @Override
                public void onVideoFrame(String userId, byte[] data, int len, int ts) {
                    HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
                    frame.width = EStreamCapture.WIDTH;
                    frame.height = EStreamCapture.HEIGHT;
                    frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.AVC;
                    frame.data = ByteBuffer.wrap(data, 0, len <= 0 ? data.length : len);
                    frame.timestamp = System.currentTimeMillis();
                    manager.sendCustomSubVideo(frame);
                }

                @Override
                public void onAudioFrame(String userId, byte[] data, int len) {
                    // EStream audio is always sent as 2 channels of 16-bit PCM at the source's
                    // fixed sample rate.
                    HiCloudRTCBase.AudioFrame frame = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, data,
                            EStreamCapture.SAMPLE_RATE, 2,
                            16, SystemClock.uptimeMillis());
                    manager.sendCustomSubAudio(frame);
                }
            });
        } else if(type == 7) {
            manager.enableCustomSubAudioCapture(true);
            DahuaUtil.startRecord(true, (sound, number, samprate, bits) -> {
                HiCloudRTCBase.AudioFrame pcm = new HiCloudRTCBase.AudioFrame(HiCloudRTCBase.AudioFrameFormat.PCM, sound, samprate, number, bits, SystemClock.uptimeMillis());
                manager.sendCustomSubAudio(pcm);
            });
        }
        // The type is recorded for every type, including ones with no start branch above, so the
        // next stop must use the same type.
        setCapType(type);
    }

    /**
     * Short form that passes false and true for the two extra options.
     */
    private void openShareScreen(String activityName, boolean isTopClose, boolean takeStop2) {
        openShareScreen(activityName, isTopClose, takeStop2, false, true);
    }

}

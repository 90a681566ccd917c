/*
 * A floating meeting window that shows one participant's video in a ChatWindowLayout, with share,
 * camera, mic and exit buttons that forward to MeetingActivity.onClick. mCameraUserId records
 * whose video is shown. changeWindow picks that participant: an explicit id, else the active
 * speaker unless it is the local user, else the activity's default. It then moves the render from
 * the old user's proxy to the new one's. onUserStream, onFirstFrameAvailable and onUserLeave
 * ignore other users and update the tile's camera, voice and render state. remove also detaches
 * the render.
 */
package com.zalmevik.tv.videoconference.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RenderHolder;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.MultiVideoViewProxy;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;

public class ControlMeetingWc extends FloatWindowController implements View.OnClickListener {
    private static final String TAG = ControlMeetingWc.class.getSimpleName();
    /**
     * Supplies customers, the local RTC id, per-user window state and the handlers behind the four
     * buttons.
     */
    private MeetingActivity mAct;
    private ChatWindowLayout mChatWl;
    private ImageView mShareIv;
    private ImageView mCameraIv;
    private ImageView mMicIv;
    private ImageView mExitIv;

    /**
     * RTC id of the user now shown; null until the first successful changeWindow, and events for
     * any other id are ignored.
     */
    public String mCameraUserId;

    /**
     * setView must come before initView, because initView finds every child through getView().
     */
    public ControlMeetingWc(MeetingActivity act) {
        super(act, false);
        mAct = act;
        LayoutInflater inflater = LayoutInflater.from(act);
        View view = inflater.inflate(R.layout.float_meeting_window, null);
        setView(view);
        initView();
    }

    @Override
    protected WindowManager.LayoutParams getDefaultLayoutParams() {
        WindowManager.LayoutParams lp = super.getDefaultLayoutParams();
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        lp.x = TvUtil.getPx(4);
        lp.y = TvUtil.getPx(4);
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        return lp;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.rl_float);
        rl.setOnTouchListener(new FloatOnTouchListener(true, false));

        mChatWl = (ChatWindowLayout) getView().findViewById(R.id.cw_small);
        // Outline providers and clipToOutline exist only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final int radius = TvUtil.getPx(10);
            final View chatView = mChatWl;
            chatView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is radius taller than the view, so only its top corners fall
                    // inside it; with a 300x200 view and radius 10 the rect is 0,0,300,210 and the
                    // rounded bottom corners at 200-210 are clipped away.
                    int width = chatView.getWidth();
                    int height = chatView.getHeight();
                    // round the top corners only, the bottom ones lie outside the view
                    outline.setRoundRect(0, 0, width, height + radius, radius);
                }
            });
            chatView.setClipToOutline(true);
        }
        mShareIv = (ImageView) getView().findViewById(R.id.iv_share);
        mCameraIv = (ImageView) getView().findViewById(R.id.iv_camera);
        mMicIv = (ImageView) getView().findViewById(R.id.iv_mic);
        mExitIv = (ImageView) getView().findViewById(R.id.iv_exit);
        mShareIv.setOnClickListener(this);
        mCameraIv.setOnClickListener(this);
        mMicIv.setOnClickListener(this);
        mExitIv.setOnClickListener(this);

        mChatWl.setServiceWindow();
        // add renderer
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        mChatWl.setIsVr(false);
        mChatWl.setTransparent(false);
        mChatWl.setFocusable(false);
        // One render per window, attached to the shown user's conference proxy in changeWindow and
        // onUserStream; Fit scaling keeps the whole frame visible.
        mChatWl.mRender = RenderHolder.create(mChatWl.getContext());
        mChatWl.mRender.getRender().setScalingMode(HiCloudRTCBase.VideoFillMode.Fit);

        // Index 0 draws the video beneath the tile's other children.
        mChatWl.addView(mChatWl.mRender.getView(), 0, lp);
        mChatWl.setFocusable(false);
        mChatWl.setTag(R.id.tag_edge_shake_enable, false);
    }

    @Override
    public void remove() {
        super.remove();
        removeCameraRender();
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "onClick:", v);
        if (v.getId() == R.id.iv_share) {
            // Sharing asks for confirmation first, and only a positive answer toggles sharing and
            // returns to the meeting; camera, mic and exit are forwarded at once.
            mAct.showRemindDialog(mAct.getString(R.string.meeting_fw_close_share_tip), flag -> {
                if (flag) {
                    mAct.onClick("shareScreen");
                    back2Meeting();
                }
            });

        } else if (v.getId() == R.id.iv_camera) {
            mAct.onClick("camera");

        } else if (v.getId() == R.id.iv_mic) {
            mAct.onClick("mic");

        } else if (v.getId() == R.id.iv_exit) {
            mAct.onClick("exit");
        }
    }

    /**
     * Does nothing when the activity is absent, finishing or destroyed. NEW_TASK is needed to
     * start an activity from the application context, and REORDER_TO_FRONT brings the existing
     * instance forward instead of creating another.
     */
    public static void back2Meeting() {
        LogUtil.i(TAG, "back2Meeting");
        final MeetingActivity act = AppExitManager.getInstance().find(MeetingActivity.class);
        if (act != null && !act.isFinishing() && !act.isDestroyed()) {
            Intent intent = new Intent(BaseUtil.sApp, MeetingActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            BaseUtil.sApp.startActivity(intent);
        }
    }

    public ChatWindowLayout getChatWindow() {
        return mChatWl;
    }

    public void refreshMicStatus(boolean isSelfOpen) {
        LogUtil.i(TAG, "refreshMicStatus:", isSelfOpen);
        mMicIv.setImageResource(isSelfOpen ? R.drawable.ic_fw_mic_open : R.drawable.ic_fw_mic_close);
    }

    public void refreshCameraStatus(boolean isSelfOpen) {
        LogUtil.i(TAG, "refreshCameraStatus:", isSelfOpen);
        mCameraIv.setImageResource(isSelfOpen ? R.drawable.ic_fw_camera_open : R.drawable.ic_fw_camera_close);
    }


    /**
     * For the local user a video change resets and sets camera status at once. For a remote user,
     * video turning on attaches the render when the customer is not an attendee, but camera status
     * changes only after a first frame has arrived. Audio changes set voice status directly.
     */
    public void onUserStream(String rtcId, boolean isVideo, boolean on) {
        if (!TextUtils.equals(mCameraUserId, rtcId)) {
            return;
        }
        LogUtil.i(TAG, "onUserStream", (isVideo ? "Video" : "Audio"), ":", rtcId, ", available:", on, ", cameraUserId:", mCameraUserId);

        if (isVideo) {
            boolean self = rtcId.equals(mAct.getRtcUserId());
            LogUtil.i(TAG, "onUserStream, setCameraStatus:", on, ", self:", self);
            if (self) {
                mChatWl.resetRenderedInfo();
                mChatWl.setCameraStatus(on);
            } else {
                if (on) {
                    if (!mChatWl.mCustomer.isAttendee()) {
                        final HiCloudTextureView render = (HiCloudTextureView) mChatWl.mRender.getRender();
                        MultiVideoViewProxy remoteProxy = getConferenceManager().getProxy(rtcId);
                        LogUtil.i(TAG, "onUserStream, addRender:", mChatWl.mCustomer.getRtcUserId(), ", proxy:", remoteProxy, ", render:", render);
                        remoteProxy.addTextureView(render);
                    }
                }

                // camera status is only updated once the first frame has arrived
                if (mChatWl.hasFirstFrame()) {
                    LogUtil.i(TAG, "onUserStream, setCameraStatus:", on);
                    // When video goes off, rendered info is reset before the camera is marked off.
                    if (!on) {
                        mChatWl.resetRenderedInfo();
                    }
                    mChatWl.setCameraStatus(on);
                }
            }
        } else {  // audio stream changed
            LogUtil.i(TAG, "onUserStream, setVoiceStatus:", on);
            mChatWl.setVoiceStatus(on);
        }
    }

    /**
     * Marks the first frame and then shows the render if the customer's camera is on or the frame
     * is local; the customer is updated too, so both records agree.
     */
    public void onFirstFrameAvailable(String rtcId, boolean isLocal) {
        if (!TextUtils.equals(mCameraUserId, rtcId)) {
            return;
        }
        LogUtil.i(TAG, "onFirstFrameAvailable:", mChatWl, ", local:", isLocal);
        mChatWl.onFirstFrame(true);
        Customer customer = mAct.findCustomer(rtcId);
        if (customer.cameraOn() || isLocal) {
            LogUtil.i(TAG, "onFirstFrameAvailable, vr render:", mChatWl.mRender.getView().getVisibility());
            mChatWl.setCameraStatus(true);
            customer.setCameraStatus(true);
            mChatWl.showRender(true);
        }
    }

    public void onUserLeave(final String rtcId) {
        LogUtil.i(TAG, "onUserLeave:", rtcId, ", cameraUserId:", mCameraUserId);
        // If the shown user leaves, changeWindow(null) picks a replacement by the usual fallbacks.
        if (TextUtils.equals(rtcId, mCameraUserId)) {
            changeWindow(null);
        }
    }

    /**
     * Example: with a null argument and the local user as active speaker, rtcId becomes empty,
     * then findDefaultExtendActId(null) is asked; if that is empty too, nothing changes. Choosing
     * the user already shown also returns without rebinding.
     */
    public synchronized void changeWindow(String rtcId) {
        if (!TextUtils.isEmpty(rtcId)) {
            LogUtil.i(TAG, "changeWindow, outerRtcId:", rtcId);
        } else {
            rtcId = mAct.getCurrentActivated();
            boolean actMe = TextUtils.equals(rtcId, mAct.getRtcUserId());
            LogUtil.i(TAG, "changeWindow, voice activate:", rtcId, ", actMe:", actMe);
            if (actMe) {
                LogUtil.i(TAG, "changeWindow, activate me, ignore");
                rtcId = "";
            }
        }
        if (TextUtils.isEmpty(rtcId)) {
            rtcId = mAct.findDefaultExtendActId(null);
            LogUtil.i(TAG, "changeWindow, sort default:", rtcId);
        }
        LogUtil.i(TAG, "changeWindow:", rtcId, ", currentUserId:", mCameraUserId);
        if (TextUtils.isEmpty(rtcId)) {
            return;
        }
        Customer customer = mAct.findCustomer(rtcId);
        // A customer whose RTC id is empty is rejected, so no render is attached to it.
        if (TextUtils.isEmpty(customer.getRtcUserId())) {
            LogUtil.e(TAG, "changeWindow, invalid:", customer);
            return;
        }
        if (TextUtils.equals(mCameraUserId, rtcId)) {
            return;
        }
        // Must run before mCameraUserId and mCustomer change, since removeCameraRender finds the
        // old proxy through mChatWl.mCustomer.
        removeCameraRender();
        mCameraUserId = rtcId;
        mChatWl.mCustomer = customer;

        // Copies the state of that user's window in the activity, so mic and camera indicators
        // match the main view.
        mChatWl.copyStatus(mAct.getWindow(rtcId));
        mChatWl.refreshUser();

        HiCloudTextureView render = (HiCloudTextureView) mChatWl.mRender.getRender();
        final MultiVideoViewProxy proxy;
        proxy = getConferenceManager().getProxy(mCameraUserId);
        LogUtil.i(TAG, "changeWindow, addRender:", mChatWl.mCustomer.getRtcUserId(), ", proxy:", proxy, ", render:", render);
        // Only the local user's video is mirrored; removeCameraRender turns mirroring off again so
        // a remote user shown later is not mirrored.
        if (TextUtils.equals(mCameraUserId, mAct.getRtcUserId())) {
            render.setMirror(true);
            proxy.addTextureView(render);
        } else {
            proxy.addTextureView(render);
        }
    }

    private void removeCameraRender() {
        // Before the first changeWindow mCustomer is null, so there is nothing to detach.
        if (mChatWl != null && mChatWl.mCustomer != null) {
            MultiVideoViewProxy proxy = getConferenceManager().getProxy(mChatWl.mCustomer.getRtcUserId());
            LogUtil.i(TAG, "removeCameraRender, proxy:", proxy);
            HiCloudTextureView render = (HiCloudTextureView) mChatWl.mRender.getRender();
            render.setMirror(false);
            proxy.removeTextureView(render);
        }
    }

    private ConferenceManager getConferenceManager() {
        return RtcWrapper.rtcEngine();
    }

}

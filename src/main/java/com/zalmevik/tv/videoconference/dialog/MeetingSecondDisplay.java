/*
 * Shows one conference participant's camera feed, or an active screen share, on a secondary
 * display for the owning MeetingActivity. The activity drives it by calling changeSingleLayout and
 * changeShareLayout and by forwarding engine callbacks such as onUserStream,
 * onFirstFrameAvailable, onUserLeave and onUserStreamStatus. The stream and first-frame callbacks
 * drop ids other than the shown one. Two lazily created ChatWindowLayouts are kept, a camera
 * window and a share window. Their texture views are attached to the engine's per-user proxies:
 * getProxy for camera streams and getSubProxy for share streams. In VR mode the camera window is a
 * small bottom-right overlay that stays beside the share; otherwise a share takes over the whole
 * screen.
 */
package com.zalmevik.tv.videoconference.dialog;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RenderHolder;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.MultiVideoViewProxy;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;

import java.util.List;

public class MeetingSecondDisplay extends Presentation {
    private static final String TAG = "MeetingSecondDisplay";

    private ChatWindowLayout mChatWindowLayout;
    private ChatWindowLayout mShareChatWindowLayout;
    public RelativeLayout   mLayoutContainer;
    public RelativeLayout   mParent;
    /**
     * Real RTC id of the user whose share is shown; set when a share starts and set to an empty
     * string when it stops.
     */
    @Nullable private String     mShareUserId;
    /**
     * While true outside VR, the camera callbacks and changeSingleLayout do nothing, because the
     * container holds the share window.
     */
    public  boolean         isInShareMode;
    /**
     * Id attached to the camera window, compared against callback ids. During a share it holds the
     * "sub_"-prefixed share id, so it matches no real camera id.
     */
    @Nullable public String mCameraUserId;
    private MeetingActivity mMeetingActivity;
    private ConferenceManager mConferenceManager;

    /**
     * The context must be a MeetingActivity or an IllegalArgumentException is thrown, because
     * every layout decision queries that activity.
     */
    public MeetingSecondDisplay(Context context, Display display) {
        super(context, display);
        if (!(context instanceof MeetingActivity)) {
            throw new IllegalArgumentException();
        }
        mMeetingActivity = (MeetingActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine must be stored before changeSingleLayout, which reaches it through
        // getConferenceManager to attach renders; the container view must also exist before a
        // window can be added to it.
        mConferenceManager = RtcWrapper.rtcEngine();
        setContentView(R.layout.dialog_simple_second_display);
        mLayoutContainer = findViewById(R.id.layout_single_window);
        mParent = findViewById(R.id.cl_second);
        changeSingleLayout();
    }

    @Override
    public void dismiss() {
        try {
            // When the activity is replacing the second display or showing a board on it, the
            // activity is asked to replace it before the presentation closes.
            if (mMeetingActivity.secondReplacing() || mMeetingActivity.secondBoardShowing()) {
                mMeetingActivity.replaceSecondDisplay(false, true);
            }
            super.dismiss();
            LogUtil.i(TAG, "dismiss");
            // Clearing the activity here does not affect the two removals that follow, since they
            // use only the conference manager and the customers' ids. Any exception during
            // teardown is caught and printed, so dismiss never throws.
            mMeetingActivity = null;
            removeCameraRender();
            removeShareRender();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否vr
     */
    private boolean isVr() {
        return mMeetingActivity.isVr();
    }

    /**
     * Handles camera (isCamera true) or audio availability for the shown user. A local camera
     * simply toggles its status. A remote, non-attendee camera is attached to the proxy and given
     * the large stream when it becomes available. Its status is applied only once a first frame
     * has arrived; until then onFirstFrameAvailable shows it.
     */
    public void onUserStream(@NonNull String rtcUserId, boolean isCamera, boolean available) {
        if (isInShareMode && !isVr()) {
            return;
        }
        if (!TextUtils.equals(mCameraUserId, rtcUserId)) {
            return;
        }
        LogUtil.i(TAG, "onUserStream", isCamera ? "Video" : "Audio", ":", rtcUserId, ", available:", available, ", cameraUserId:", mCameraUserId);
        if (isCamera) {
            ensureWindowLayout();
            boolean self = rtcUserId.equals(mMeetingActivity.getRtcUserId());
            LogUtil.i(TAG, "onUserStream, setCameraStatus:", available, ", self:", self);
            if (self) {
                mChatWindowLayout.resetRenderedInfo();
                mChatWindowLayout.setCameraStatus(available);
            } else {
                if (available && !mChatWindowLayout.mCustomer.isAttendee()) {
                    HiCloudTextureView render = (HiCloudTextureView) mChatWindowLayout.mRender.getRender();
                    MultiVideoViewProxy proxy = getConferenceManager().getProxy(rtcUserId);
                    LogUtil.i(TAG, "onUserStream, addRender:", mChatWindowLayout.mCustomer.getRtcUserId(), ", proxy:", proxy, ", render:", render);
                    proxy.addTextureView(render);
                    changeVideoStream(mChatWindowLayout.mCustomer, true);
                }
                if (mChatWindowLayout.hasFirstFrame()) {
                    LogUtil.i(TAG, "onUserStream, setCameraStatus:", available);
                    // When the camera goes off, the rendered info is reset so the next available
                    // stream waits for a new first frame.
                    if (!available) {
                        mChatWindowLayout.resetRenderedInfo();
                    }
                    mChatWindowLayout.setCameraStatus(available);
                }
            }
        } else {
            LogUtil.i(TAG, "onUserStream, setVoiceStatus:", available);
            mChatWindowLayout.setVoiceStatus(available);
        }
    }

    /**
     * Only the sharing user's sub-stream changes, and only while share mode is active, are
     * forwarded to startSubStream.
     */
    @SuppressWarnings("unused")
    public void onUserSubStream(@NonNull String rtcUserId, boolean available) {
        if (!isInShareMode) {
            return;
        }
        if (!TextUtils.equals(mShareUserId, rtcUserId)) {
            return;
        }
        LogUtil.i(TAG, "onUserSubStream:", rtcUserId, ", available:", available, ", signalShareUserId:", mShareUserId);
        startSubStream(available, rtcUserId);
    }

    /**
     * Marks the first frame on the camera window. The render is shown only if the customer's
     * camera is on or the frame is local; in that case the customer's camera flag is also set,
     * keeping model and window in step.
     */
    public void onFirstFrameAvailable(@NonNull String rtcUserId, boolean self) {
        if (isInShareMode && !isVr()) {
            return;
        }
        if (!TextUtils.equals(mCameraUserId, rtcUserId)) {
            return;
        }
        ensureWindowLayout();
        ChatWindowLayout layout = this.mChatWindowLayout;
        LogUtil.i(TAG, "onFirstFrameAvailable:", layout, ", local:", self);
        layout.onFirstFrame(true);
        Customer customer = mMeetingActivity.findCustomer(rtcUserId);
        if (customer.cameraOn() || self) {
            LogUtil.i(TAG, "onFirstFrameAvailable, vr render:", this.mChatWindowLayout.mRender.getView().getVisibility());
            layout.setCameraStatus(true);
            customer.setCameraStatus(true);
            layout.showRender(true);
        }
    }

    /**
     * When the shown user leaves, a replacement is chosen through the same priority rules;
     * changeSingleLayout() has no effect in VR.
     */
    public void onUserLeave(String rtcUserId) {
        LogUtil.i(TAG, "onUserLeave:", rtcUserId, ", cameraUserId:", mCameraUserId);
        if (TextUtils.equals(rtcUserId, mCameraUserId)) {
            changeSingleLayout();
        }
    }

    /**
     * 更新共享状态
     */
    public synchronized void refreshShareLayout() {
        changeShareLayout(this.mShareUserId, isInShareMode);
    }

    /**
     * 更新共享窗口
     *
     * @param isStart true: 添加共享窗口到第二屏，false: 从第二屏移除共享窗口
     */
    public synchronized void changeShareLayout(@Nullable String shareUserId, boolean isStart) {
        LogUtil.i(TAG, "changeShareLayout:", shareUserId, ", available:", isStart);
        ensureShareWindowLayout();
        if (isStart) {
            this.isInShareMode = true;
            removeCameraRender();
            removeShareRender();
            Customer customer = mMeetingActivity.findCustomer(shareUserId);
            // The share window gets its own Customer with the sharer's name, ids and device, so
            // the camera window's customer is left untouched.
            Customer subCustomer = new Customer();
            subCustomer.setMeetingNickName(customer.getMeetingNickName());
            subCustomer.setRtcUserId("sub_" + shareUserId);
            subCustomer.setCustomerId(customer.customerId);
            subCustomer.setDeviceId(customer.deviceId);
            subCustomer.setDeviceType(customer.deviceType);
            subCustomer.setLocalUser(TextUtils.equals(shareUserId, mMeetingActivity.mLocal.mCustomer.getRtcUserId()));

            mShareChatWindowLayout.mCustomer = subCustomer;
            mShareChatWindowLayout.refreshUser();
            mShareChatWindowLayout.setWaterMarkText(mMeetingActivity.getWaterMarkText());
            mShareChatWindowLayout.showWaterMark(getConferenceModel().openWaterMark);

            mCameraUserId = subCustomer.getRtcUserId();
            this.mShareUserId = shareUserId;
            // Both windows are detached from any parent first, then only the share window is added
            // with match-parent size.
            ViewUtil.removeParent(mChatWindowLayout);
            ViewUtil.removeParent(mShareChatWindowLayout);
            mLayoutContainer.addView(mShareChatWindowLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            HiCloudTextureView render = (HiCloudTextureView) mShareChatWindowLayout.mRender.getRender();
            MultiVideoViewProxy proxy = getConferenceManager().getSubProxy(shareUserId);
            LogUtil.i(TAG, "changeShareLayout, addRender:", subCustomer.getRtcUserId(), ", proxy:", proxy, ", render:", render);
            proxy.addTextureView(render);
            mShareChatWindowLayout.showSurfaceOnly();
            startSubStream(true, shareUserId);
        } else {
            // The stored share id is used here, not the argument, which may be null on the stop
            // path.
            startSubStream(false, mShareUserId);
            isInShareMode = false;
            mShareUserId = "";
            if (isVr()) {
                removeCameraRender();
                removeShareRender();
            } else {
                changeSingleLayout();
            }
        }
    }

    /**
     * The activity starts or stops the sub-stream into the share window. On start in VR, the
     * camera overlay switches to the activity's virtual share id; outside VR the camera render is
     * detached, so only the share stream is drawn.
     */
    private void startSubStream(boolean start, @Nullable String rtcId) {
        mMeetingActivity.controlSubScream(rtcId, mShareChatWindowLayout, start);
        if (start) {
            if (isVr()) {
                changeSingleLayout(mMeetingActivity.getVirtualShareRtcId());
            } else {
                removeCameraRender();
            }
        }
    }

    public String getShareUser() {
        return mShareUserId;
    }

    public String getUser() {
        return mCameraUserId;
    }

    /**
     * In VR the camera overlay is chosen by startSubStream, so this no-argument form does nothing
     * there.
     */
    public synchronized void changeSingleLayout() {
        if (!isVr()) {
            changeSingleLayout(null);
        }
    }

    /**
     * The user is chosen in this priority: the explicit id, look-him, focus, voice activation,
     * then the default. While polling, look-him and focus are skipped. If voice activation picks
     * the local user, nothing changes while a camera window is shown; otherwise the default is used.
     */
    public synchronized void changeSingleLayout(@Nullable String outerRtcId) {
        if (isInShareMode && !isVr()) {
            // 分享中，窗口显示的为分享画面
            return;
        }
        ensureWindowLayout();
        // While the activity is polling, look-him and focus are skipped and their labels are not
        // shown.
        boolean end = mMeetingActivity.isPolling();
        String currentUserId = null;
        if (!TextUtils.isEmpty(outerRtcId)) {
            currentUserId = outerRtcId;
            LogUtil.i(TAG, "changeSingleLayout, outerRtcId:", outerRtcId);
        } else if (mMeetingActivity.isLookHimMode() && !end) {
            currentUserId = mMeetingActivity.getLookHimRtcId();
            LogUtil.i(TAG, "changeSingleLayout, look him:", currentUserId);
        } else if (mMeetingActivity.isFocusMode() && !end) {
            currentUserId = mMeetingActivity.getFocusRtcId();
            LogUtil.i(TAG, "changeSingleLayout, focus:", currentUserId);
        } else if (mMeetingActivity.isVoiceActivating()) {
            currentUserId = mMeetingActivity.getCurrentActivated();
            boolean actMe = TextUtils.equals(currentUserId, mMeetingActivity.getRtcUserId());
            LogUtil.i(TAG, "changeSingleLayout, voice activate:", currentUserId, ", actMe:", actMe);
            // When voice activation picks the local user and a camera window is already attached,
            // the current view is kept. With no window attached, the default choice is used
            // instead.
            if (actMe) {
                if (mChatWindowLayout.getParent() != null) {
                    LogUtil.i(TAG, "changeSingleLayout, activate me, ignore");
                    return;
                }
                currentUserId = null;
            }
        }
        if (TextUtils.isEmpty(currentUserId)) {
            currentUserId = mMeetingActivity.findDefaultExtendActId(null);
            LogUtil.i(TAG, "changeSingleLayout, sort default:", currentUserId);
        }
        LogUtil.i(TAG, "changeSingleLayout:", currentUserId, ", currentUserId:", mCameraUserId);
        // No candidate at all leaves the display as it is.
        if (TextUtils.isEmpty(currentUserId)) {
            return;
        }
        Customer customer = mMeetingActivity.findCustomer(currentUserId);
        // A customer without an RTC id cannot be bound to a proxy, so the change is dropped after
        // logging.
        if (TextUtils.isEmpty(customer.getRtcUserId())) {
            LogUtil.e(TAG, "changeSingleLayout, invalid:", customer);
            return;
        }
        // The label is refreshed even when the user does not change, because the look-him or focus
        // state may change for the same user.
        if (customer.isLookHim() && !end) {
            mChatWindowLayout.setIdentification(getContext().getString(R.string.rights_select_video));
            mChatWindowLayout.showIdentification(true);
        } else if (customer.isFocus() && !end) {
            mChatWindowLayout.setIdentification(getContext().getString(R.string.rights_focus_video));
            mChatWindowLayout.showIdentification(true);
        } else {
            mChatWindowLayout.showIdentification(false);
        }
        // The same user is already attached, so re-adding the render is skipped.
        if (TextUtils.equals(mCameraUserId, currentUserId)) {
            return;
        }
        // Outside VR the share window is removed from the container; in VR it stays under the
        // overlay.
        if (!isVr()) {
            removeShareRender();
            ViewUtil.removeParent(mShareChatWindowLayout);
        }
        // Detaching must happen before mCustomer is replaced, because removeCameraRender finds the
        // old proxy through mCustomer's id.
        removeCameraRender();
        this.mCameraUserId = currentUserId;
        mChatWindowLayout.mCustomer = customer;
        mChatWindowLayout.copyStatus(mMeetingActivity.getWindow(currentUserId));
        mChatWindowLayout.refreshUser();
        mChatWindowLayout.changeInPhoneCall();
        ViewUtil.removeParent(mChatWindowLayout);
        mLayoutContainer.addView(mChatWindowLayout, mChatWindowLayout.getLayoutParams());
        HiCloudTextureView render = (HiCloudTextureView) mChatWindowLayout.mRender.getRender();
        MultiVideoViewProxy proxy = getConferenceManager().getProxy(mCameraUserId);
        LogUtil.i(TAG, "changeSingleLayout, addRender:", mChatWindowLayout.mCustomer.getRtcUserId(), ", proxy:", proxy, ", render:", render);
        // The local preview is mirrored and needs no remote stream request. Remote users also get
        // the large stream requested.
        if (TextUtils.equals(mCameraUserId, mMeetingActivity.getRtcUserId())) {
            render.setMirror(true);
            proxy.addTextureView(render);
        } else {
            proxy.addTextureView(render);
            changeVideoStream(mChatWindowLayout.mCustomer, true);
        }
    }

    /**
     * 移除摄像头渲染窗口
     */
    private void removeCameraRender() {
        if (mChatWindowLayout != null && mChatWindowLayout.mCustomer != null) {
            MultiVideoViewProxy proxy = getConferenceManager().getProxy(mChatWindowLayout.mCustomer.getRtcUserId());
            LogUtil.i(TAG, "removeCameraRender, proxy:", proxy);
            HiCloudTextureView render = (HiCloudTextureView) mChatWindowLayout.mRender.getRender();
            render.setMirror(false);
            proxy.removeTextureView(render);
        }
    }

    /**
     * 移除共享渲染窗口
     */
    private void removeShareRender() {
        if (mShareChatWindowLayout != null && mShareChatWindowLayout.mCustomer != null) {
            Customer customer = mShareChatWindowLayout.mCustomer;
            String rtcUserId = RtcUserUtil.getRtcUserId(customer.getDeviceId(), customer.getDeviceType(), customer.getCustomerId());
            MultiVideoViewProxy proxy = getConferenceManager().getSubProxy(rtcUserId);
            LogUtil.i(TAG, "removeShareRender, proxy:", proxy);
            HiCloudTextureView render = (HiCloudTextureView) mShareChatWindowLayout.mRender.getRender();
            proxy.removeTextureView(render);
        }
    }

    /**
     * 请求远端用户的视频流
     *
     * @param customer
     * @param large    仅用于日志
     */
    public void changeVideoStream(@Nullable Customer customer, boolean large) {
        if (customer == null || customer.isLocalUser()) {
            return;
        }
        LogUtil.i(TAG, "changeVideoStream, customer:", customer.getMeetingNickName(), ", isLarge:", large);
        String rtcUserId = customer.getRtcUserId();
        getConferenceManager().updateRemoteVideoWithoutLayerCheck(rtcUserId, Integer.MAX_VALUE);
    }

    /**
     * Creates the camera window once, but applies the VR settings on every call, because VR mode
     * can differ between calls. In VR the window is px_853 by px_480 at the bottom right;
     * otherwise it fills the container. Video is fitted, not cropped.
     */
    private void ensureWindowLayout() {
        // 创建窗口
        if (mChatWindowLayout == null) {
            mChatWindowLayout = createWindow(false);
            mChatWindowLayout.mIsShare = false;
            mChatWindowLayout.mIsSecondDisplay = true;
        }
        boolean vr = isVr();
        mChatWindowLayout.setIsVr(vr);
        mChatWindowLayout.setTransparent(vr);
        mChatWindowLayout.setFocusable(false);
        if (vr) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.px_853),
                    getResources().getDimensionPixelSize(R.dimen.px_480)
            );
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mChatWindowLayout.setLayoutParams(layoutParams);
        } else {
            mChatWindowLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        mChatWindowLayout.mRender.getRender().setScalingMode(HiCloudRTCBase.VideoFillMode.Fit);
    }

    /**
     * Creates the share window once and keeps fit scaling on every call; the share window is never
     * set to VR.
     */
    private void ensureShareWindowLayout() {
        // 创建窗口
        if (mShareChatWindowLayout == null) {
            mShareChatWindowLayout = createWindow(true);
            mShareChatWindowLayout.mIsShare = true;
            mShareChatWindowLayout.mIsSecondDisplay = true;
        }
        mShareChatWindowLayout.mRender.getRender().setScalingMode(
                HiCloudRTCBase.VideoFillMode.Fit);
    }

    @Nullable
    public ChatWindowLayout getShareWindow() {
        return mShareChatWindowLayout;
    }

    @Nullable
    public ChatWindowLayout getUserWindow() {
        return mChatWindowLayout;
    }

    /**
     * The VR flag applies only to a camera window. The render view is inserted at index 0, so it
     * sits beneath the window's other children. The window's id comes from its hash code, and edge
     * shake is disabled through the view tag.
     */
    private ChatWindowLayout createWindow(boolean shareWindow) {
        boolean vr = !shareWindow && isVr();
        ChatWindowLayout windowLayout = new ChatWindowLayout(getContext(), vr);
        if (!shareWindow) {
            windowLayout.setIsVr(vr);
            windowLayout.setTransparent(vr);
        }
        windowLayout.setActivity(mMeetingActivity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        windowLayout.mRender = RenderHolder.create(getContext());
        windowLayout.mRender.setBlend(vr);
        windowLayout.setId(windowLayout.hashCode());
        windowLayout.addView(windowLayout.mRender.getView(), 0, lp);
        windowLayout.setFocusable(false);
        windowLayout.setTag(R.id.tag_edge_shake_enable, false);
        windowLayout.showQos(MeetingActivity.SHOW_RESOLUTION);
        return windowLayout;
    }

    public void setShareName(String shareName) {
        if (mShareChatWindowLayout != null) {
            mShareChatWindowLayout.setName(shareName);
        }
    }

    public void refreshUser() {
        if (mChatWindowLayout != null) {
            mChatWindowLayout.refreshUser();
        }
    }

    @NonNull
    public ConferenceManager getConferenceManager() {
        return mConferenceManager;
    }

    @NonNull
    protected ConferenceModel getConferenceModel() {
        return getConferenceManager().getModel();
    }

    @NonNull
    protected List<Customer> getAdderList() {
        return getConferenceModel().getAdderList();
    }

    /**
     * 更新网络状态回调
     */
    public void onUserStreamStatus(String rtcUserId, boolean videoStatus, boolean isUpload
            , HiCloudRTCBase.NetworkQuality quality) {
        if (videoStatus) {
            if (mChatWindowLayout != null && mChatWindowLayout.mCustomer != null && TextUtils.equals(rtcUserId, mCameraUserId)) {
                mChatWindowLayout.refreshNetStatus(isUpload, quality);
            }
        } else if (mShareChatWindowLayout != null && TextUtils.equals(rtcUserId, mShareUserId)) {
            mShareChatWindowLayout.refreshNetStatus(isUpload, quality);
        }
    }

    /**
     * Applies to the share window only; when no share window has been created yet, nothing happens
     * beyond the log.
     */
    public void showWaterMark() {
        LogUtil.i(TAG, "showWaterMark:", getConferenceModel().openWaterMark, "hasShare", mShareChatWindowLayout != null);
        if (mShareChatWindowLayout != null) {
            mShareChatWindowLayout.setWaterMarkText(mMeetingActivity.getWaterMarkText());
            mShareChatWindowLayout.showWaterMark(getConferenceModel().openWaterMark);
        }
    }
}

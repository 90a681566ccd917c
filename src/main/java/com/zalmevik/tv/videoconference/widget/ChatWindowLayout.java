/*
 * Custom RelativeLayout tile that shows one conference participant: it inflates a video item
 * layout and drives the name, host and admin badges, mic level, camera-off avatar, network-quality
 * icon, loading spinner, VR outline, phone-call marker, QoS text and share-pause overlay from the
 * attached Customer and from status calls made by its owner. A global layout listener reacts to
 * size changes by switching between small and large styling and choosing the video fill mode
 * through the RTC engine. Tiles that are not replicas forward status updates to a replica tile
 * that MeetingActivity finds by RTC user id, so both stay in sync. A tile can also host a
 * whiteboard fragment in a lazily created full-size container, and that container and fragment can
 * be moved to another tile.
 */
package com.zalmevik.tv.videoconference.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.im.IMManager;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.RenderHolder;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudTextureView;
import com.zalmevik.zalnovia.android.kit.engine.MultiVideoViewProxy;
import com.zalmevik.meetingboard.JniLib;
import com.zalmevik.miaboard.ui.JhkWbFragment;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.business.VirtualSceneManager;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.util.Watermark;

public class ChatWindowLayout extends RelativeLayout {
    private static final String TAG = "ChatWindowLayout";

    /**
     * Last size seen by the global layout listener; it only restyles when the current size differs
     * from these values.
     */
    private int mWidth;
    private int mHeight;

    TextView mNameTv;
    TextView mMeTv;
    TextView mHostTv;
    TextView mAdminTv;
    TextView mIdentificationTv;
    MicVolumeView mMicIv;
    HeadCircleView mCameraOffHcv;
    LinearLayout mNameLayout;
    RelativeLayout mSide;
    RelativeLayout mCoverRl;
    public RenderHolder mRender;
    View mActivateV;
    ImageView mVrOutlineIv;
    private ObjectAnimator mRotation;

    /**
     * Participant model behind this tile; most refresh paths read it and do nothing, or fall back
     * to "_", when it is null.
     */
    public Customer mCustomer;
    public boolean mIsReplica; // 是否是副本
    public boolean mIsShare;   // 是否是共享视图
    public boolean mIsVr;
    public boolean mIsSecondDisplay;
    /**
     * Starts at Excellent, and refreshNetStatus drops updates equal to the stored value, so a
     * first Excellent update changes nothing on screen.
     */
    public HiCloudRTCBase.NetworkQuality mNetStatus = HiCloudRTCBase.NetworkQuality.Excellent;

    View rlBorder;
    ImageView ivVROK;
    ImageView mNetStatusIv;
    /**
     * Set by the global layout listener when the width exceeds the px_384 dimension; it picks
     * sizes, texts and whether the board may unfold.
     */
    private boolean mIsLarge = false;

    RelativeLayout mLoadingRl;
    ImageView mLoadingIv;

    TextView mTvInPhoneCall;
    ImageView mIvInPhoneCall;

    private boolean mShowIdentification;
    private boolean showWaterMark;
    /**
     * Last share state, kept so the layout listener can rebuild the pause text for the new size.
     */
    private int mShareState;
    public Fragment mWBFragment;

    /**
     * Runs on every layout pass but only acts when width or height changed, so repeated passes at
     * the same size cost only a log call.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = () -> {
        LogUtil.d(TAG, "onGlobalLayout:", getDesc());
        if (mWidth != getWidth() || mHeight != getHeight()) {
            Context context = getContext();
            if (context == null) {
                return;
            }
            mWidth = getWidth();
            mHeight = getHeight();
            Resources resources = getResources();
            LayoutParams layoutParams = (LayoutParams) mCameraOffHcv.getLayoutParams();
            //大视图，小视图切换
            mIsLarge = mWidth > getResources().getDimensionPixelOffset(R.dimen.px_384);
            layoutParams.width = resources.getDimensionPixelOffset(mIsLarge ? R.dimen.px_128 : R.dimen.px_80);
            layoutParams.height = resources.getDimensionPixelOffset(mIsLarge ? R.dimen.px_128 : R.dimen.px_80);
            mCameraOffHcv.setLayoutParams(layoutParams);
            mCameraOffHcv.setTranslationY(-resources.getDimension(mIsLarge ? R.dimen.px_0 : R.dimen.px_10));
            mCameraOffHcv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(mIsLarge ? R.dimen.px_40 : R.dimen.px_32));

            // Phone-call text needs both a call and a large tile, while the icon shows for any
            // call.
            boolean inPhone = mCustomer != null ? mCustomer.isInPhone : false;
            mTvInPhoneCall.setVisibility(inPhone && mIsLarge ? VISIBLE : GONE);
            mIvInPhoneCall.setVisibility(inPhone ? VISIBLE : GONE);
            int padding = resources.getDimensionPixelOffset(mIsLarge ? R.dimen.px_42 : R.dimen.px_25);
            mIvInPhoneCall.setPadding(padding, padding, padding, padding);

            // The icon gets the same LayoutParams instance as the avatar, so both share the 128 or
            // 80 dimension size just set.
            mIvInPhoneCall.setLayoutParams(layoutParams);
            mIvInPhoneCall.setTranslationY(-resources.getDimension(mIsLarge? R.dimen.px_0 : R.dimen.px_10));
            // Share tiles show the watermark only when large and re-run setShareStatus, which
            // resets the avatar text size to the share values set there.
            if(mIsShare){
                showWaterMark(showWaterMark && mIsLarge);
                setShareStatus(mShareState);
            }
            mIdentificationTv.setVisibility(mIsLarge && mShowIdentification && !TextUtils.isEmpty(mIdentificationTv.getText()) ? VISIBLE : View.INVISIBLE);
            if(!mIsShare){
                // Picks fill mode from the aspect ratio with integer math: height 540 gives
                // 540*16/9 = 960, so a 960-wide tile counts as 16:9 and passes false, while 1000
                // passes true; dynamic virtual scenes always pass false.
                setViewMode(getHeight() * 16 / 9 != mWidth && !VirtualSceneManager.get().isDynamic());
            }
            // The board fragment is told about the new size and whether it is now small.
            if (isShareBoard()) {
                ((WbBaseFragment) mWBFragment).updateToSmallWindow(!mIsLarge);
                ((WbBaseFragment) mWBFragment).setParentLayoutSize(mWidth, getHeight());
            }
        }
    };
    /**
     * Posted with a 10 s delay by share refreshes and showShareName; each caller removes it first,
     * so the timer restarts instead of stacking.
     */
    Runnable mHideNameRunnable = () -> mNameLayout.setVisibility(GONE);

    /**
     * Sets local or remote view mode in the RTC engine; remote users also get Fill or Fit on their
     * video proxy.
     */
    private void setViewMode(boolean isFill){
        if(mCustomer == null|| TextUtils.isEmpty(mCustomer.getRtcUserId())){
            return;
        }
        String id = mCustomer.getRtcUserId();
        int type = mCustomer.deviceType;
        // Device types 2, 7, 4 and 6 are grouped as phones, which are never sent the fill flag.
        boolean isPhone = type == 2 ||
            type == 7 ||
            type == 4 ||
            type == 6;

         // True only for non-phone devices when isFill is false, e.g. a 16:9 tile showing a
         // non-phone user.
         boolean isImitateFill = !isPhone && !isFill;
        ConferenceManager engine =
            RtcWrapper.rtcEngine();
        LogUtil.i(TAG, "setViewMode userId:", id,", deviceType:", type, " ,isFill:",(!isPhone && !isFill));
        if(mCustomer.isLocalUser()){
          engine.setLocalViewMode(isImitateFill);
        }else{
          engine.setRemoteViewMode(id, isImitateFill);
          engine.getProxy(id).setScalingMode(isImitateFill ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);
        }
    }

    /**
     * Hides both the VR outline and its OK mark; warnVrOutline posts it with a delay and cancels
     * it when a new warning arrives.
     */
    private final Runnable mHideVrOutlineRunnable = () -> {
        mVrOutlineIv.setVisibility(GONE);
        ivVROK.setVisibility(GONE);
    };

    public ChatWindowLayout(Context context, boolean isReplica) {
        this(context, null);
    }

    public ChatWindowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so init runs once per tile.
     */
    public ChatWindowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setActivity(MeetingActivity activity) {
        this.mAct = activity;
    }

    /**
     * Inflates the layout into this view, looks up every child, and takes the activity from the
     * context when that context is a MeetingActivity; otherwise setActivity must supply it before
     * replica forwarding or board calls.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_video, this);
        if(getContext() instanceof MeetingActivity){
            mAct = (MeetingActivity)getContext();
        }
        mNameTv = findViewById(R.id.tv_name);
        mMeTv = findViewById(R.id.tv_me);
        mHostTv = findViewById(R.id.tv_host);
        mAdminTv = findViewById(R.id.tv_admin);
        mIdentificationTv = findViewById(R.id.tv_identification);
        mMicIv = findViewById(R.id.iv_voice);
        mCameraOffHcv = findViewById(R.id.hcv_camera_off);
        mSide = findViewById(R.id.rl_side_video);
        mCoverRl = findViewById(R.id.rl_cover);
        mNameLayout = findViewById(R.id.ll_name);
        mActivateV = findViewById(R.id.iv_activate_frame);
        mVrOutlineIv = findViewById(R.id.iv_vr_outline);
        rlBorder = findViewById(R.id.rl_border);
        ivVROK = findViewById(R.id.iv_vr_outline_ok);
        mNetStatusIv = findViewById(R.id.img_net_status);
        mLoadingRl = findViewById(R.id.layout_loading);
        mLoadingIv = findViewById(R.id.img_loading);
        mTvInPhoneCall = findViewById(R.id.tv_in_phone_call);
        mIvInPhoneCall = findViewById(R.id.iv_phone_call);
        mFrameIv = findViewById(R.id.iv_frame);
        mQosLl = findViewById(R.id.rl_qos);
        mQosUTv = findViewById(R.id.tv_qos_user);
        mQosVTv = findViewById(R.id.tv_qos_video);
        mQosATv = findViewById(R.id.tv_qos_audio);
        mPauseRl = findViewById(R.id.rl_pause);
        mPauseTv = findViewById(R.id.tv_pause);
        mDimen1 = getResources().getDimensionPixelSize(R.dimen.px_1);

        setFocusable(true);
        // The side frame is only marked selected while focused and not transparent; an external
        // mFocusListener, if set, is called after that.
        setOnFocusChangeListener((v, hasFocus) -> {
            LogUtil.i(TAG, "setOnFocusChangeListener, user", hasFocus && mCustomer != null ? mCustomer.getMeetingNickName() : "");
            mSide.setSelected(!mTransparent && hasFocus);
            if (mFocusListener != null) {
                mFocusListener.onFocusChange(v, hasFocus);
            }
        });

        // Applies the default non-transparent styling once the children exist.
        checkTransparent();
    }

    public void setIsVr(boolean isVr) {
        LogUtil.i(TAG, "setIsVr:", getDesc()," ->",isVr, " mIsVr:",mIsVr);
        // XOR is true only when the flag actually changes, so outline handling runs on
        // transitions, while the render check and redraw run on every call.
        if (mIsVr ^ isVr) {
            mIsVr = isVr;
            checkVr();
        }
        checkVrRender();
        invalidate();
    }

    /**
     * @param transparent 透明隐藏边框
     */
    public void setTransparent(boolean transparent) {
        LogUtil.i(TAG, "setTransparent:", getDesc()," ->",transparent, " mTransparent:",mTransparent);
        // Restyling happens only on a real change; invalidate always runs.
        if (mTransparent ^ transparent) {
            mTransparent = transparent;
            checkTransparent();
        }
        invalidate();
    }


    public void setServiceWindow() {
        rlBorder.setBackgroundResource(R.color.transparent);
    }


    /**
     * Transparent tiles lose focusability, border, name row, cover and background; the cover keeps
     * a one-pixel-dimension margin only when opaque so the border shows around it.
     */
    private void checkTransparent() {
        setFocusable(!mTransparent);
        rlBorder.setVisibility(mTransparent ? GONE : VISIBLE);
        mNameLayout.setVisibility(mTransparent ? GONE : VISIBLE);
        mCoverRl.setVisibility(mTransparent ? GONE : VISIBLE);
        setBackgroundResource(mTransparent ? R.color.transparent : R.color.color_2c3037);
        if (mCoverRl.getLayoutParams()instanceof MarginLayoutParams) {
            int margin = mTransparent ? 0 : mDimen1;
            MarginLayoutParams marginLayoutParams = (MarginLayoutParams)mCoverRl.getLayoutParams();
            marginLayoutParams.setMargins(margin, margin, margin, margin);
            mCoverRl.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Entering VR replays an outline state stored as a Boolean tag; the tag is cleared first so
     * warnVrOutline's duplicate check does not skip it.
     */
    private void checkVr() {
        if (mIsVr) {
            Object tag = mVrOutlineIv.getTag();
            if (tag instanceof Boolean) {
                boolean warn = (boolean) tag;
                mVrOutlineIv.setTag(null);
                warnVrOutline(warn);
            }
        } else {
            hideVrOutLine();
        }
    }

    /**
     * In VR mode, customers whose deviceType is not 1, 9 or 12 are marked forbidden, which keeps
     * their video off; the last requested camera state is then re-applied under the new flag and
     * the method returns whether video is allowed.
     */
    public boolean checkVrRender() {
        if (mIsVr && mCustomer != null &&
            mCustomer.deviceType != 1
            && mCustomer.deviceType != 9
            && mCustomer.deviceType != 12) {
            LogUtil.e(TAG, "checkVrRender, forbid:" , mCustomer.getRtcUserId());
            mForbidNonVr = true;
        } else {
            mForbidNonVr = false;
        }
        setCameraStatus(mRealCameraOn);
        return !mForbidNonVr;
    }

    /**
     * Defers the refresh to the view's message queue, so it is safe from other threads;
     * layoutRefreshUser does the same work immediately on the main thread.
     */
    public void refreshUser() {
        post(this::refreshUserInternal);
    }

    @MainThread
    public void layoutRefreshUser() {
        refreshUserInternal();
    }


    /**
     * Rebuilds name, initial, badges, avatar tint, cover and mic icon from the customer snapshot;
     * with no customer it only logs.
     */
    private void refreshUserInternal() {
        Customer customer = mCustomer;
        if (customer != null) {
            boolean cameraOn = customer.cameraOn();
            boolean micOn = customer.micOn();
            String nickName = customer.getMeetingNickName();
            refreshResolution();
            ViewUtil.setEmojiCompatText(mNameTv, nickName);
            ViewUtil.setEmojiCompatText(mCameraOffHcv, CommonUtils.getNickNameInitial(nickName));
            mHostTv.setVisibility(customer.isHost() ? VISIBLE : GONE);
            mAdminTv.setVisibility(customer.isAdmin() ? VISIBLE : GONE);
            // Tint index wraps the customer color by 4, e.g. color 6 selects HEAD_COLORS[2].
            mCameraOffHcv.setCircleTint(getResources().getColor(MeetingActivity.HEAD_COLORS[customer.color % 4]));
            // Cover is hidden for share and VR tiles, or once a first frame arrived for a camera
            // that is on, allowed and not blocked by a phone call.
            boolean showCoverFlag = mIsShare || mIsVr || ((mFirstFrame && cameraOn) && !mForbidNonVr&&ableOpenVideo());
            LogUtil.i(TAG, "refreshUser:", mIsReplica ? "r-" : "o-", customer, ", cameraOn:", cameraOn,
                ", micOn:", micOn,",showCamera:",showCoverFlag);
            mCameraOffHcv.setVisibility(showCoverFlag ? INVISIBLE : VISIBLE);
            mCoverRl.setVisibility(showCoverFlag ? INVISIBLE : VISIBLE);
            mMicIv.setImageResource(micOn ? R.drawable.ic_mic_on_n : R.drawable.ic_mic_off_n);
            // Share tiles label the window as shared and restart the 10 s name-hide timer; other
            // tiles show the local-user label only for the local user.
            if (mIsShare) {
                mMeTv.setText(getContext().getString(R.string.label_share_window));
                removeCallbacks(mHideNameRunnable);
                postDelayed(mHideNameRunnable, 10 * 1000);
            } else {
                mMeTv.setText(customer.isLocalUser()
                    ? getContext().getString(R.string.my_ellipsize)
                    : "");
            }

        }else {
            LogUtil.e(TAG, "refreshUser, null");
        }
    }

    /**
     * Shows the name row again and restarts its 10 s hide timer, except on transparent tiles where
     * the row stays hidden.
     */
    public void showShareName() {
        if (mTransparent) {
            return;
        }
        mNameLayout.setVisibility(VISIBLE);
        removeCallbacks(mHideNameRunnable);
        postDelayed(mHideNameRunnable, 10 * 1000);
    }

    /**
     * mRealCameraOn keeps the requested state, while mCameraOn is the effective one after the VR
     * ban and phone-call checks; e.g. a request of true during a call stores true and false.
     */
    public void setCameraStatus(boolean cameraOn) {
        mRealCameraOn = cameraOn;
        boolean lastCameraOn = mCameraOn;
        mCameraOn = cameraOn && !mForbidNonVr && ableOpenVideo();
        // Work runs when the effective state changes or whenever the tile is attached, so attached
        // tiles re-sync even on a repeated value.
        if (lastCameraOn != mCameraOn || isAttachedToWindow()) {
            LogUtil.i(TAG, "setCameraStatus, cameraOn:", cameraOn, " -> ", mCameraOn, ", customer:", mCustomer);
            // Turning video off also stops the spinner and resets the network icon.
            if (!mCameraOn) {
                setLoading(false);
                resetNetStatus();
            }
            // View changes are posted: the last captured render frame, if any, fills the frame
            // image when on; when off it is cleared and the render frame is reset only if the
            // customer's camera is really off.
            post(() -> {
                refreshVideoCover();
                if (mCameraOn) {
                    if (mRender.getFrame() != null) {
                        mFrameIv.setImageBitmap(mRender.getFrame());
                    } else {
                        mFrameIv.setImageResource(R.color.transparent);
                    }
                } else {
                    mFrameIv.setImageResource(R.color.transparent);
                    if (mCustomer != null && !mCustomer.cameraOn()) {
                        // 只在关闭摄像头时强制重置帧
                        LogUtil.i(TAG, "setCameraStatus, resetFrame:", mCustomer);
                        mRender.resetFrame();
                    }
                }
                if (null != mRender) {
                    mRender.setVisibility(mCameraOn ? VISIBLE : View.INVISIBLE);
                }
            });

            // Only original tiles forward to their replica, which stops the call chain after one
            // hop; the raw request is sent so the replica applies its own checks.
            if (!mIsReplica && mAct != null) {
                ChatWindowLayout windowLayout = mAct.findReplicaWindow(getRtcId());
                if (windowLayout != null) {
                    windowLayout.setCameraStatus(cameraOn);
                }
            }
        }
    }

    public void setIdentification(String identification) {
        post(() -> {
            mIdentificationTv.setText(identification);
        });
    }
    /**
     * Showing waits 200 ms and then requires a width above the px_960 dimension and non-empty
     * text; hiding clears the text and the flag at once.
     */
    public void showIdentification(boolean show) {
        if (show && !mTransparent) {
            postDelayed(() -> {
                boolean larger = mWidth > getResources().getDimensionPixelOffset(R.dimen.px_960);
                mIdentificationTv.setVisibility(larger && !TextUtils.isEmpty(mIdentificationTv.getText()) ? VISIBLE : View.INVISIBLE);
                mShowIdentification = show;
            }, 200);
        } else {
            mIdentificationTv.setText("");
            mIdentificationTv.setVisibility(View.INVISIBLE);
            mShowIdentification = false;
        }
    }


    /**
     * Moves the identification label to a top margin of px_169 or px_90, with a px_11 start
     * margin.
     */
    public void setIdentificationTop(boolean isTop) {
        LogUtil.i(TAG, "setIdentificationTop:", isTop, "getDesc", getDesc());
        Resources resources = getResources();
        LayoutParams layoutParams = (LayoutParams) mIdentificationTv.getLayoutParams();
        int top = isTop
            ? resources.getDimensionPixelOffset(R.dimen.px_169)
            : resources.getDimensionPixelOffset(R.dimen.px_90);
        layoutParams.setMargins(resources.getDimensionPixelOffset(R.dimen.px_11), top, 0, 0);
        mIdentificationTv.setLayoutParams(layoutParams);
    }

    public boolean identificationIsShowing() {
        return mIdentificationTv.getVisibility() == View.VISIBLE;
    }

    /**
     * Updates the customer model and mMicOn immediately, while the icon change is posted.
     */
    public void setVoiceStatus(boolean micOn) {
        LogUtil.i(TAG, "setVoiceStatus, micOn:", micOn, ", customer:", mCustomer);
        if (mCustomer != null) {
            mCustomer.setVoiceStatus(micOn);
        }
        this.mMicOn = micOn;
        post(() -> mMicIv.setImageResource(micOn ? R.drawable.ic_mic_on_n : R.drawable.ic_mic_off_n));

        if (!mIsReplica && mAct != null) {
            ChatWindowLayout windowLayout = mAct.findReplicaWindow(getRtcId());
            if (windowLayout != null) {
                windowLayout.setVoiceStatus(micOn);
            }
        }
    }

    /**
     * Volume is applied only while the mic is on; the replica is updated only when attached.
     */
    public void setVoiceVolume(int volume) {
        post(() -> {
            if (mMicOn) {
                mMicIv.setVolumeTarget(volume);
            }
        });
        if (!mIsReplica && mAct != null) {
            ChatWindowLayout windowLayout = mAct.findReplicaWindow(getRtcId());
            if (windowLayout != null && windowLayout.isAttachedToWindow()) {
                windowLayout.setVoiceVolume(volume);
            }
        }
    }

    /**
     * Stores the name in the model now; the posted part refreshes labels, badges and, in dynamic
     * virtual scenes, the scene's name for this user.
     */
    public void setName(String name) {
        LogUtil.i(TAG, "setName, name:", name, ", customer:", mCustomer);
        if (mCustomer != null) {
            mCustomer.setMeetingNickName(name);
        }
        post(() -> {
            ViewUtil.setEmojiCompatText(mNameTv, name);
            ViewUtil.setEmojiCompatText(mCameraOffHcv, CommonUtils.getNickNameInitial(name));
            if (mCustomer != null) {
                mHostTv.setVisibility(mCustomer.isHost() ? VISIBLE : GONE);
                mAdminTv.setVisibility(mCustomer.isAdmin() ? VISIBLE : GONE);
            }
            if (mCustomer != null && VirtualSceneManager.get().isDynamic()) {
                VirtualSceneManager.get().changeName(mCustomer.getRtcUserId(), name);
            }
        });

        if (!mIsReplica && mAct != null) {
            ChatWindowLayout windowLayout = mAct.findReplicaWindow(getRtcId());
            if (windowLayout != null) {
                windowLayout.setName(name);
            }
        }
    }


    public String getName() {
        return mCustomer == null ? "_" : mCustomer.getMeetingNickName();
    }

    public String getRtcId() {
        return mCustomer == null ? "_" : mCustomer.getRtcUserId();
    }

    /**
     * Builds "name|rtcId|deviceType|WxH" for logs, e.g. "_|_|0x0" for a tile with no customer that
     * has not been laid out.
     */
    public String getDesc() {
        StringBuilder desc = new StringBuilder();
        desc.append(getName()).append('|')
            .append(getRtcId());
        if (mCustomer != null) {
            desc.append('|').append(mCustomer.getDeviceType());
        }
        desc.append('|')
            .append(getWidth()).append('x').append(getHeight());
        return desc.toString();
    }

    public String getDescUI() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return getDesc() +
            "-" + getWidth() + "x" + getHeight() +
            "-" + rect +
            "-a:" + isAttachedToWindow() +
            "-c:" + mCameraOn +
            "-m:" + mMicOn;
    }

    /**
     * Leaves only the video and name visible: cover, avatar, badges and mic icon are hidden and
     * the name gets a px_16 start margin.
     */
    public void showSurfaceOnly() {
        post(() -> {
            mCameraOffHcv.setVisibility(View.INVISIBLE);
            mCoverRl.setVisibility(View.INVISIBLE);
            if (mRender != null) {
                mRender.setVisibility(VISIBLE);
            }
            mHostTv.setVisibility(View.GONE);
            mAdminTv.setVisibility(View.GONE);
            mMicIv.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mNameTv.getLayoutParams();
            layoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.px_16));
            mNameTv.setLayoutParams(layoutParams);
        });
    }

    /**
     * Posts the hide only when an outline part is visible, so repeated calls do nothing.
     */
    public void hideVrOutLine() {
        if (mVrOutlineIv.getVisibility() == VISIBLE || ivVROK.getVisibility() == VISIBLE) {
            post(mHideVrOutlineRunnable);
        }
    }

    /**
     * A repeated state, read from the Boolean tag, returns early; a warning shows the untinted
     * outline, while an OK state tints it with color_047e8d and hides it after 3 s. Without VR or
     * an outline drawable the outline is hidden.
     */
    public void warnVrOutline(boolean isWarn) {
        if (mIsVr && mVrOutlineIv.getDrawable() != null) {
            Object tag = mVrOutlineIv.getTag();
            if (tag instanceof Boolean && ((boolean) tag) == isWarn) {
                return;
            }
            mVrOutlineIv.post(() -> {
                removeCallbacks(mHideVrOutlineRunnable);
                if (isWarn) {
                    mVrOutlineIv.setVisibility(VISIBLE);
                    mVrOutlineIv.getDrawable().clearColorFilter();
                } else {
                    mVrOutlineIv.getDrawable().setColorFilter(getResources().getColor(R.color.color_047e8d), PorterDuff.Mode.SRC_IN);
                    postDelayed(mHideVrOutlineRunnable, 3 * 1000);
                }
            });
            // The tag is set before the posted block runs, so a second call in the same frame with
            // the same state is skipped.
            mVrOutlineIv.setTag(isWarn);
        } else {
            hideVrOutLine();
        }
    }

    public void activate(boolean show) {
        LogUtil.i(TAG, "activate, show:", show);
        mActivateV.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Marks the first frame, stops the spinner and drops any held frame image; private streams
     * keep the render hidden.
     */
    public void onFirstFrame(boolean isPrivate) {
        LogUtil.d(TAG, "onFirstFrame:", getDesc());
        refreshResolution();
        setLoading(false);
        mFirstFrame = true;
        mFrameIv.setImageResource(R.color.transparent);
        mRender.resetFrame();
        if (!isPrivate) {
            showRender(true);
        }
    }

    /**
     * Clears first-frame state and turns the effective camera off, which also sets mRealCameraOn
     * false; replicas are reset the same way. Nothing happens without a render.
     */
    public void resetRenderedInfo() {
        if (mRender != null) {
            if (isAttachedToWindow()) {
                LogUtil.d(TAG, "resetRenderedInfo:", mCustomer != null ? mCustomer.getMeetingNickName() : "null");
            }
            mFirstFrame = false;
            setCameraStatus(false);

            if (!mIsReplica && mAct != null) {
                ChatWindowLayout windowLayout = mAct.findReplicaWindow(getRtcId());
                if (windowLayout != null) {
                    windowLayout.resetRenderedInfo();
                }
            }
        }
    }

    public boolean hasFirstFrame() {
        return mFirstFrame;
    }

    @Override
    protected void onAttachedToWindow() {
        // VR tiles attach fully transparent with blending on; the layout listener is registered
        // here and removed on detach, and replicas hook their texture into the shared video proxy.
        showRender(!mIsVr);
        if (mRender != null) {
            mRender.setBlend(mIsVr);
        }
        LogUtil.d(TAG, "onAttachedToWindow, customer:", getDesc());
        getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
        if (mIsReplica) {
            replicaRender(true);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.d(TAG, "onDetachedFromWindow, customer:", getDesc());
        // Clearing the first-frame flag makes the next attach wait for a new onFirstFrame before
        // hiding the cover.
        mFirstFrame = false;
        getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
        if (mIsReplica) {
            replicaRender(false);
        }
    }

    /**
     * Copies state fields only; no views are refreshed, so callers refresh afterwards if the tile
     * is visible.
     */
    public void copyStatus(ChatWindowLayout other) {
        mMicOn = other.mMicOn;
        mCameraOn = other.mCameraOn;
        mRealCameraOn = other.mRealCameraOn;
        mFirstFrame = other.mFirstFrame;
        mNetStatus = other.mNetStatus;
    }


    /**
     * Treats a playing stream as both first frame and camera on.
     */
    public void onSyncVideo(boolean isPlaying) {
        this.mFirstFrame = isPlaying;
        setCameraStatus(isPlaying);
    }

    public void refreshVideoCover() {
        // && binds before ||, so VR or share tiles always hide the cover, and other tiles hide it
        // when the camera is on or a frame has arrived and no phone call is active.
        boolean showCoverFlag = (mCameraOn || mFirstFrame) &&ableOpenVideo() || mIsVr || mIsShare;
        if(isAttachedToWindow()) {
            LogUtil.d(TAG, "refreshVideoCover hideCover:", showCoverFlag);
        }
        mCameraOffHcv.setVisibility(showCoverFlag ? View.INVISIBLE : View.VISIBLE);
        mCoverRl.setVisibility(showCoverFlag ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Re-applies the requested camera state because ableOpenVideo depends on the phone-call flag.
     */
    public void changeInPhoneCall() {
        refreshVideoCover();
        boolean inPhone = mCustomer != null ? mCustomer.isInPhone : false;
        mTvInPhoneCall.setVisibility(inPhone && mIsLarge ? VISIBLE : View.INVISIBLE);
        mIvInPhoneCall.setVisibility(inPhone ? VISIBLE : GONE);
        setCameraStatus(mRealCameraOn);
    }

    /**
     * Toggles the whole tile's alpha, so hidden tiles still take layout space and input.
     */
    public void showRender(boolean show) {
        setAlpha(show ? 1.0f : 0.0f);
        refreshVideoCover();
        if (mRender != null) {
            mRender.setVisibility(show ? VISIBLE : View.INVISIBLE);
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Produces desc-replicaMark then left,top,right,bottom then the hex view id, e.g.
        // "...|960x540-r0,0,960,540-7f0a01" for a replica.
        return String.format("%s-%s%d,%d,%d,%d-%s", getDesc(), mIsReplica ? "r" : "", getLeft(), getTop(), getRight(), getBottom(), Integer.toHexString(getId()));
    }


    /**
     * Replicas get an "r_" prefix so both tiles of one user have distinct tags.
     */
    public String getLayoutTag() {
        return mIsReplica ? "r_" + getRtcId() : getRtcId();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtil.i(TAG, "onVisibilityChanged, visi:", visibility, ", cameraOn:", mCameraOn);
        // Render visibility follows the tile only while the camera is on, so a hidden or disabled
        // video stays hidden on return.
        if (mCameraOn && mRender != null) {
            mRender.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
        }
    }



    /**
     * Compares getX/getY against the on-screen visible rectangle, so the event's coordinates must
     * be in that same space; detached tiles never match.
     */
    public boolean contains(MotionEvent event) {
        if (isAttachedToWindow()) {
            Rect rect = new Rect();
            getGlobalVisibleRect(rect);
            return rect.contains((int) event.getX(), (int) event.getY());
        }
        return false;
    }

    public void showQos(boolean qos) {
        LogUtil.i(TAG, "showQos:", qos);
        mQosLl.setVisibility(qos ? VISIBLE : GONE);
    }

    /**
     * QoS text updates are posted to the QoS container, so callers may be off the main thread.
     */
    public void updateQosUser(String result) {
        mQosLl.post(() -> mQosUTv.setText(result));
    }

    public void updateQosVideo(String result) {
        mQosLl.post(() -> mQosVTv.setText(result));
    }

    public void updateQosAudio(String result) {
        mQosLl.post(() -> mQosATv.setText(result));
    }


    /**
     * mTransparent controls the border and chrome; mCameraOn is the effective video state;
     * mRealCameraOn is the last requested state; mForbidNonVr is set by checkVrRender.
     */
    public boolean mTransparent;
    public boolean mCameraOn;
    public boolean mMicOn;
    public boolean mRealCameraOn;
    public boolean mForbidNonVr;
    private boolean mFirstFrame;
    private boolean mAttendeeShow;
    public String mForceMicRole;
    ImageView mFrameIv;
    ViewGroup mQosLl;
    TextView mQosUTv;
    TextView mQosVTv;
    TextView mQosATv;
    private RelativeLayout mPauseRl;
    private TextView mPauseTv;
    public OnFocusChangeListener mFocusListener;
    private int mDimen1;

    /**
     * Marks this as an attendee display, clears rendered video and forces the mic display off,
     * which also reaches the replica.
     */
    public void attendeeShow() {
        mAttendeeShow = true;
        resetRenderedInfo();
        setVoiceStatus(false);
    }

    public boolean isAttendeeShow() {
        return mAttendeeShow;
    }

    public void setWaterMarkText(String waterMarkText) {
        LogUtil.i(TAG, "setWaterMarkText:", waterMarkText);
        Watermark.getInstance(getContext()).setText(waterMarkText);
    }
    /**
     * The flag is remembered so the layout listener can re-apply it; show attaches the watermark
     * to this tile.
     */
    public void showWaterMark(boolean show) {
        LogUtil.i(TAG, "showWaterMark:", show);
        this.showWaterMark = show;
        if (show) {
            Watermark.getInstance(getContext()).show(this);
        } else {
            Watermark.getInstance(getContext()).hide();
        }
    }

    /**
     * Needed for replica lookups and board PiP refreshes; it comes from the context or
     * setActivity.
     */
    private MeetingActivity mAct;
    private RelativeLayout mWhiteBoardRl;

    /**
     * The native board library is enabled according to a TvUtil device check, then the IM
     * environment is set and the fragment is created and committed synchronously into the board
     * container. The synchronous commit happens before the size calls; mAct must be set because
     * PiP is then refreshed with true.
     */
    public void startComment(boolean isTestEnv, String roomId, boolean needInit, boolean isForceQuit, String cloudId, long cloudExp, FragmentManager manager) {
        LogUtil.i(TAG, "startComment room : ", roomId);
        JniLib.enable(TvUtil.isHisense());
        IMManager.get().setEnv( isTestEnv, 20000);
        mWBFragment = WhiteBoardProxy.startCommentFragment(roomId, needInit, isForceQuit, cloudId, cloudExp);
        manager.beginTransaction().replace(getBoardLayout().getId(), mWBFragment).commitNowAllowingStateLoss();
        ((WbBaseFragment)mWBFragment).updateToSmallWindow(!mIsLarge);
        ((WbBaseFragment)mWBFragment).setParentLayoutSize(mWidth, getHeight());
        mAct.refreshCommentFbForbidPip(true);
    }
    public String getRoomId(){
        return (mWBFragment instanceof JhkWbFragment)
            ? ((JhkWbFragment)mWBFragment).getRoomId()
            : "";
    }
    /**
     * Creates the container on first use and gives it its hashCode as id so fragment transactions
     * can target it; it fills the tile.
     */
    public RelativeLayout getBoardLayout() {
        if (mWhiteBoardRl == null) {
            mWhiteBoardRl = new RelativeLayout(getContext());
            mWhiteBoardRl.setId(mWhiteBoardRl.hashCode());
            addView(mWhiteBoardRl, getMatchParentLp());
        }
        return mWhiteBoardRl;
    }

    /**
     * Moves another tile's board container and fragment here; the other tile keeps its mWBFragment
     * and container references.
     */
    public void addCommentLayout(ChatWindowLayout windowLayout){
        RelativeLayout boardLayout = windowLayout.getBoardLayout();
        ViewUtil.removeParent(boardLayout);
        mWhiteBoardRl = boardLayout;
        mWhiteBoardRl.setId(mWhiteBoardRl.hashCode());
        addView(mWhiteBoardRl, getMatchParentLp());
        mWBFragment = windowLayout.mWBFragment;
    }
    public void setEditName(boolean isEdit) {
        if (isShareBoard()) {
            ((WbBaseFragment)mWBFragment).setEditName(isEdit);
        }
    }

    public void updateName(boolean isEdit, String name) {
        ((WbBaseFragment)mWBFragment).updateName(isEdit, name);
    }

    public void getVideoPicture() {
        mRender.getFrame();
    }

    public Bitmap getTextureBitmap() {
        return mRender.getBitmap();
    }

    private RelativeLayout.LayoutParams getMatchParentLp() {
        return new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Reverses startComment: removes the fragment and container when present, then refreshes PiP
     * with false, which needs mAct.
     */
    public void removeBoardLayout(FragmentManager manager) {
        if (mWBFragment != null) {
            manager.beginTransaction().remove(mWBFragment).commitNowAllowingStateLoss();
            mWBFragment = null;
        }

        if (mWhiteBoardRl != null) {
            removeView(mWhiteBoardRl);
            mWhiteBoardRl = null;
        }
        mAct.refreshCommentFbForbidPip(false);
    }

    /**
     * Disabling edit also folds an unfolded board.
     */
    public void setEnableBoardEdit(boolean enable, boolean cloudQuery) {
        if (isShareBoard()) {
            ((WbBaseFragment)mWBFragment).refreshCommentEdit(enable, cloudQuery);
            if (!enable && !isFold()) {
                fold(true,true);
            }
        }
    }


    public boolean isShareBoard() {
        return mWBFragment != null;
    }

    /**
     * A tile without a board reports folded.
     */
    public boolean isFold() {
        return isShareBoard() ? ((WbBaseFragment)mWBFragment).isFold() : true;
    }

    /**
     * Folding is always passed on, but unfolding only on large tiles.
     */
    public void fold(boolean fold, boolean s) {
        if (mIsLarge || fold) {
            if (isShareBoard()) {
                ((WbBaseFragment) mWBFragment).fold(fold, s);
            }
        }
    }

    public boolean isLargeWindow() {
        return mIsLarge;
    }

    public void clearMbScreen(boolean selfClear) {
        ((WbBaseFragment) mWBFragment).clearScreen(selfClear);
    }

    /**
     * Resets to Excellent, which hides the icon.
     */
    public void resetNetStatus() {
        refreshNetStatus(false, HiCloudRTCBase.NetworkQuality.Excellent);
    }

    /**
     * Dedup, icon level and visibility run posted; Disconnect hides the icon, and other values
     * show it only when not Unknown and declared before Good in the enum's order. Replicas receive
     * the same values.
     */
    public void refreshNetStatus(boolean isDown, HiCloudRTCBase.NetworkQuality netStatus) {
        post(() -> {
            if (mNetStatus == netStatus) {
                LogUtil.lv(TAG, "refreshNetStatus same");
                return;
            }
            LogUtil.i(TAG, "refreshNetStatus:", netStatus, " ,upDown:", isDown, " ,customer:", getDesc());
            mNetStatus = netStatus;
            mNetStatusIv.setImageLevel(BaseUtil.getNetStatusLevel(netStatus));
            if (netStatus == HiCloudRTCBase.NetworkQuality.Disconnect) {
                mNetStatusIv.setVisibility(View.GONE);
            } else {
                boolean hide = netStatus != HiCloudRTCBase.NetworkQuality.Unknown
                    && netStatus.ordinal() < HiCloudRTCBase.NetworkQuality.Good.ordinal();
                mNetStatusIv.setVisibility(hide ? View.VISIBLE : View.GONE);
            }
        });
        if (!mIsReplica && mAct != null) {
            ChatWindowLayout windowLayout = mAct.findReplicaWindow(getRtcId());
            if (windowLayout != null) {
                windowLayout.refreshNetStatus(isDown, netStatus);
            }
        }
    }


    /**
     * Share tiles and local or missing customers are skipped; muting also clears rendered info,
     * while unmuting needs the customer's camera on and the tile in a parent.
     */
    private void muteRemoteVideo(boolean mute) {
        LogUtil.i(TAG, "muteRemoteVideo mute:", mute, " ,mIsShare:", mIsShare);
        if (mIsShare) {
            return;
        }
        ConferenceManager engine =
                RtcWrapper.rtcEngine();

        if (mCustomer == null||mCustomer.isLocalUser()) {
            LogUtil.i(TAG, "muteRemoteVideo mCustomer is empty or mCustomer is local");
            return;
        }
        if (mute) {
            engine.muteRemoteVideo(mCustomer.getRtcUserId(), true);
            resetRenderedInfo();
        } else if (mCustomer.cameraOn() && getParent() != null) {
            engine.muteRemoteVideo(mCustomer.getRtcUserId(), false);
        }
    }

    /**
     * Adds or removes this tile's texture view on the user's video proxy so one stream can draw
     * into several views; the local user's replica is mirrored. Needs mCustomer and mRender set.
     */
    public void replicaRender(boolean attachRender) {
        String userId = mCustomer.getRtcUserId();
        HiCloudTextureView textureView = (HiCloudTextureView) mRender.getRender();
        MultiVideoViewProxy videoViewProxy = RtcWrapper.rtcEngine().getProxy(userId);
        LogUtil.i(TAG, "replicaRender:", userId, ", proxy:", videoViewProxy, ", render:", attachRender, " -> ", textureView);
        if (attachRender) {
            if (mCustomer.isLocalUser()) {
                textureView.setMirror(true);
            }
            videoViewProxy.addTextureView(textureView);
        } else {
            videoViewProxy.removeTextureView(textureView);
        }
    }

    /**
     * Posted; VR tiles never show the spinner, and the loading image's drawable must be an
     * AnimationDrawable.
     */
    public void setLoading(boolean loading) {
        LogUtil.d(TAG, "setLoading, loading:", loading, " isVR:", mIsVr);
        post(() -> {
            boolean isL = loading && !mIsVr;
            mLoadingRl.setVisibility(isL ? VISIBLE : View.GONE);
            AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingIv.getDrawable();
            if (isL) {
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
            } else {
                animationDrawable.stop();
            }
        });
    }

    public boolean ableOpenVideo() {
        return mCustomer != null && !mCustomer.isInPhone;
    }

    public boolean canRemoteVideo() {
        return mCustomer != null && !mCustomer.isLocalUser();
    }

    /**
     * Remote video can be subscribed only for non-local customers who are not attendees.
     */
    public boolean canSubscribeVideo() {
        return canRemoteVideo() && !mCustomer.isAttendee();
    }

    /**
     * State 1 shows the pause overlay; large tiles use the customer's name in the text, so
     * mCustomer must be set then.
     */
    public void setShareStatus(int state) {
        LogUtil.i(TAG, "setShareStatus:", state);
        mShareState = state;
        mPauseRl.setVisibility(state == 1 ? VISIBLE : GONE);
        Resources resources = getResources();
        String sharingName = mIsLarge
            ? resources.getString(R.string.tip_pause_share_screen_format, mCustomer.getMeetingNickName())
            : resources.getString(R.string.tip_pause_share_screen_format_small);
        mPauseTv.setText(sharingName);

        mCameraOffHcv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelOffset(mIsLarge ? R.dimen.px_30 : R.dimen.px_26));
    }

    public  void refreshResolution(){};

}

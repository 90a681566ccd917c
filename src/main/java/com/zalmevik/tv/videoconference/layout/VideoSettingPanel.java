/*
 * Shows a camera preview and a vertical list of video settings, either on the settings screen or
 * during a meeting, depending on whether the hosting context is a SettingTvActivity. Construction
 * inflates the layout and builds the setting rows. init() wires the preview into the
 * CameraSettingController and asks the hosting activity for camera permission; the answer arrives
 * at onCheckedPermission and may reopen the camera. initCamera(long) posts the real camera start,
 * which a registered InitForbidder can veto, and it registers a listener that keeps the no-camera
 * text and preview visibility in step with the camera count. Row clicks switch the camera, toggle
 * mirror or resolution preference, or open advanced settings, and most of them report the change
 * over PairManager.
 */
package com.zalmevik.tv.videoconference.layout;

import android.content.Context;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.MeetingActivity;
import com.zalmevik.tv.videoconference.activity.SettingTvActivity;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.setting.AbsSettingHolder;
import com.zalmevik.tv.videoconference.setting.AbsSettingSwitchHolder;
import com.zalmevik.tv.videoconference.util.CameraSettingController;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.VhdCameraSettingManager;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The panel passes itself as the PermissionListener to checkPermissionRemind, so permission
 * results come back to onCheckedPermission.
 */
public class VideoSettingPanel extends RelativeLayout implements BaseTvActivity.PermissionListener {
    public static final String TAG = VideoSettingPanel.class.getSimpleName();
    TextureView mVideoTv;
    View mGradientView;
    TextView mNotFindCameraTv;
    TextView mNoPermissionTv;
    RecyclerView mCameraRv;
    /**
     * Rows in display order. getItemViewType returns each model's type, and that type picks a
     * switch holder (0) or a text holder (1).
     */
    List<SettingModel> mSettingModels = new ArrayList<>();
    private boolean mInited;
    /**
     * True for any context other than SettingTvActivity. It selects the pair message group
     * ("meeting.av" or "setting.av") and which activity runs the permission check.
     */
    private boolean mInMeeting;
    /**
     * Last known camera count, taken from Camera.getNumberOfCameras() or from the controller's
     * listener. Zero shows the no-camera text.
     */
    private int mNumberCamera;
    private final CameraSettingController mController = new CameraSettingController("Mt");
    /**
     * Optional. When it returns true from forbidInitCamera, posted camera starts do nothing and
     * getCameraName skips its first relabelling branch.
     */
    private InitForbidder mForbider;

    public VideoSettingPanel(Context context) {
        this(context, null);
    }

    public VideoSettingPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSettingPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Defaults to not forbidding, so an implementation overrides forbidInitCamera only when it
     * needs to block the camera start.
     */
    public interface InitForbidder {
        default boolean forbidInitCamera() {
            return false;
        }
    }

    private void initView() {
        // Set once at construction from the context, so a panel hosted anywhere but
        // SettingTvActivity counts as in a meeting.
        mInMeeting = !(getContext() instanceof SettingTvActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_panel, this, true);
        mVideoTv = findViewById(R.id.tex_video);
        mGradientView = findViewById(R.id.view_gradient);
        mNotFindCameraTv = findViewById(R.id.tv_no_camera);
        mNoPermissionTv = findViewById(R.id.tv_no_permission);
        mCameraRv = findViewById(R.id.rv_camera_setting);
        mCameraRv.setLayoutManager(new FocusLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Rows are built before the adapter is attached, so the first layout pass already sees
        // them.
        getSettingList();
        mCameraRv.setAdapter(new CameraAdapter());
        // Base rows are two, plus the high-resolution row unless isXZTW. More than three therefore
        // only happens when both the high-resolution and advanced rows are present, and then the
        // gradient moves to a px_63 top margin.
        if (mSettingModels.size() > 3) {// 视频设置支持超过3条，需下移渐变背景
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mGradientView.getLayoutParams();
            layoutParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.px_63);
            mGradientView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Runs once until release(). mInited also gates the mirror switch, so mirror clicks before
     * init or after release only store the setting and toggle the switch.
     */
    public void init() {
        if (mInited) return;
        mInited = true;
        mController.initVideoView(mVideoTv);
        // The count is read here so that onCheckedPermission can decide whether to show the
        // no-permission text before any camera start has run.
        mNumberCamera = Camera.getNumberOfCameras();
        checkPermission();
    }

    /**
     * In a meeting, the prompt goes through the MeetingActivity that AppExitManager finds.
     * Otherwise the hosting SettingTvActivity handles it. Either way the result returns to
     * onCheckedPermission.
     */
    public void checkPermission() {
        if ( mInMeeting ) {
            BaseTvActivity baseTvActivity = (BaseTvActivity)AppExitManager.getInstance().findActivity(MeetingActivity.class);
            baseTvActivity.checkPermissionRemind(this, BaseTvActivity.RequestPermissionType.Camera);
        }else{
            ((SettingTvActivity) getContext()).checkPermissionRemind(VideoSettingPanel.this, BaseTvActivity.RequestPermissionType.Camera);
        }
    }

    /**
     * Clearing mInited lets a later init() run again, and until then mirror clicks only store the
     * setting.
     */
    public void release() {
        mController.release();
        mInited = false;
    }

    public CameraSettingController getController() {
        return mController;
    }

    public void setInitForbider(InitForbidder forbider) {
        mForbider = forbider;
    }

    /**
     * Logs the caller's stack, then posts the camera start on the preview view after delay
     * milliseconds. The forbidder is checked when the post runs, not at this call.
     */
    public void initCamera(long delay) {
        LogUtil.i(TAG, "initCamera:", delay, " from:", BaseUtil.getCallStack());
        mVideoTv.postDelayed(() -> initCamera(), delay);
    }

    public void closeCamera(Callback<Void> callback) {
        mController.closeCamera(callback);
    }

    /**
     * Re-reads the camera count first. If forbidden, it returns before touching visibility or the
     * listener. With no camera, the controller is not started, but the rows still refresh and the
     * preview becomes INVISIBLE, which keeps its layout space.
     */
    private void initCamera() {
        mNumberCamera = Camera.getNumberOfCameras();
        boolean forbid = mForbider != null && mForbider.forbidInitCamera();
        LogUtil.i(TAG, "initCamera forbid:", forbid, ", number:", mNumberCamera);
        if (forbid) {
            return;
        }
        if (mNumberCamera > 0) {
            mController.initCamera();
        }
        refreshCameraAdapter();
        boolean hasCamera = mNumberCamera > 0;
        mNotFindCameraTv.setVisibility(hasCamera ? GONE : VISIBLE);
        mVideoTv.setVisibility(hasCamera ? VISIBLE : INVISIBLE);
        // Posting to the preview view runs these updates on the UI thread, whatever thread the
        // listener is called on. A count of zero also hides the no-permission text, so only the
        // no-camera message remains.
        mController.setCameraListener(count -> {
            mVideoTv.post(() -> {
                mNumberCamera = count;
                boolean hasCamCallback = mNumberCamera > 0;
                mNotFindCameraTv.setVisibility(hasCamCallback ? GONE : VISIBLE);
                mVideoTv.setVisibility(hasCamCallback ? VISIBLE : INVISIBLE);
                if (!hasCamCallback) {
                    mNoPermissionTv.setVisibility(GONE);
                }
                refreshCameraAdapter();
            });
        });
    }

    /**
     * Rebinds every row, which re-reads the camera name and the arrow visibility. It does nothing
     * while no adapter is attached, as during getSettingList in the constructor.
     */
    public void refreshCameraAdapter() {
        RecyclerView.Adapter adapter = mCameraRv.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing where canSwitchCamera is false. The pair message carries the id the controller
     * reports after switching, converted by PadController, so a null request still reports the
     * resulting camera.
     */
    public void switchCamera(Integer cameraId) {
        if (canSwitchCamera()) {
            mController.switchCamera(cameraId);
            refreshCameraAdapter();
            int pairCameraId = PadController.cameraId2PairId(mController.getNowCameraId());
            PairManager.get().send("send", mInMeeting ? "meeting.av" : "setting.av",
                    "videoSwitch", pairCameraId);
        }
    }


    /**
     * Builds the label in two stages. First comes a base name from persist.sys.product.name or the
     * device model, replaced by fixed names on specific device types and wrapped in
     * someone_camera. Later branches may swap it for USB camera labels based on the controller's
     * show index. With no cameras at all the result is have_not_camera, whatever was built.
     */
    public String getCameraName() {
        String name = TvUtil.getProp("persist.sys.product.name");
        if (TextUtils.isEmpty(name)) name = BaseUtil.getDeviceModel();
        if (BaseUtil.isC2()) {
            name = "聚连CX6000";
        } else if (BaseUtil.isC4()) {
            name = "聚连CX7000";
        } else if (BaseUtil.isC8ZS()) {
            name = "外接HDMI";
        } else if (BaseUtil.isC8C9()) {
            if (!BaseUtil.isC8C9SwitchingCam()) {
                name = "聚连CX9000";
            } else {
                name = "外接HDMI";
            }
        } else if (TextUtils.equals(Build.MODEL, "c4pro")) {
            name = "聚连CX8000";
        } else if (BaseUtil.isT831()) {
            name = "外接HDMI";
        }
        String cameraName = getContext().getString(R.string.someone_camera, name);

        boolean forbid = mForbider != null && mForbider.forbidInitCamera();
        int cameraShowIndex = mController.getCameraShowIndex();
        if (BaseUtil.isVhdT() && !forbid) {
            LogUtil.i(TAG, "refreshCameraName index:", cameraShowIndex);
            if (BaseUtil.isT631()) {
                // Show index 0 or 1 keeps a named built-in camera, and any higher index becomes
                // the plain usb_camera text with no number.
                if (cameraShowIndex <= 1) {
                    cameraName = getContext().getString(R.string.someone_camera, "聚连CX8010");
                } else {
                    cameraName = getContext().getString(R.string.usb_camera);
                }
            } else {
                // Appends the raw show index, so index 2 gives the usb_camera text followed by 2.
                cameraName = getContext().getString(R.string.usb_camera) + cameraShowIndex;
            }
        } else if (TvUtil.isCommercialSwitchCamera()) {
            // The first camera keeps the device name, and every other camera becomes a numbered
            // USB camera.
            if (!mController.isFirstCamera()) {
                cameraName = getContext().getString(R.string.usb_camera) + cameraShowIndex;
            }
        } else if (BaseUtil.isRk3588()) {
            // Subtracts one from the show index, so index 2 is shown as USB camera 1.
            cameraName = getContext().getString(R.string.usb_camera) + (cameraShowIndex - 1);
        }
        return Camera.getNumberOfCameras() <= 0 ? getContext().getString(R.string.have_not_camera) : cameraName;
    }

    /**
     * Returns 1 only when isC8C9 and isC8C9SwitchingCam both hold, otherwise 0. getCameraName
     * labels that same case as external HDMI.
     */
    public static int getPadBuiltCameraType() {
        if (BaseUtil.isC8C9()) {
            return BaseUtil.isC8C9SwitchingCam() ? 1 : 0;
        }
        return 0;
    }

    /**
     * Rebuilds the rows from scratch: video input and advanced are text rows, mirror and high
     * resolution are switch rows. The advanced row is added only on the listed device types.
     */
    private void getSettingList() {
        mSettingModels.clear();
        mSettingModels.add(new SettingModel(R.string.video_input, 1, "cameraName"));
        mSettingModels.add(new SettingModel(R.string.mirror_camera, true, 0, "mirrorImage"));
        if( !TvUtil.isXZTW() ) {
            mSettingModels.add(new SettingModel(R.string.camera_high_res_first, false, 0, "videoHighResFirst", R.string.camera_high_res_first_desc));
        }
        if ((BaseUtil.isC8C9() && !BaseUtil.isC8C9SwitchingCam()) || BaseUtil.isC4P() ||
                BaseUtil.isT631() || BaseUtil.isDahua() || BaseUtil.isUT600()) {
            mSettingModels.add(new SettingModel(R.string.advance_camera, 1, "CameraSetting"));
        }
        refreshCameraAdapter();
    }

    @Override
    public void onCheckedPermission(boolean isAllGranted) {
        if (isAllGranted) {
            if (mController.getCameraHandler() != null) {
                mController.closeCamera(null);
                initCamera();
            }
        }
        mNoPermissionTv.setVisibility(!isAllGranted && mNumberCamera > 0 ? VISIBLE : GONE);
        mNotFindCameraTv.setVisibility(mNumberCamera != 0 ? GONE : VISIBLE);
    }

    public void hideVideo() {
        if (mVideoTv != null) {
            mVideoTv.setVisibility(INVISIBLE);
        }
    }

    /**
     * Switching needs one of these device conditions, and the Rk3588 case also needs more than two
     * cameras.
     */
    private boolean canSwitchCamera() {
        return BaseUtil.isVhdTNew() || (BaseUtil.isRk3588() && Camera.getNumberOfCameras() > 2) || TvUtil.isCommercialSwitchCamera();
    }

    class CameraAdapter extends RecyclerView.Adapter<AbsSettingHolder> {

        public CameraAdapter() {
            // Ids equal positions. Rows only change in getSettingList, which runs only from the
            // constructor, so positions stay stable.
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public AbsSettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
            if (type == 0) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_switch, parent, false);
                return new SettingSwitchHolder(view);
            } else if (type == 1) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_text, parent, false);
                return new SettingTextHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull AbsSettingHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemViewType(int position) {
            return mSettingModels.get(position).type;
        }

        @Override
        public int getItemCount() {
            return mSettingModels == null ? 0 : mSettingModels.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class SettingSwitchHolder extends AbsSettingSwitchHolder {

        public SettingSwitchHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        protected SettingModel getSettingModel(int position) {
            return mSettingModels.get(position);
        }

        /**
         * The switch view changes only at select(null) after the handling. Until then, !ismSelected() is
         * the new value, used for both the stored setting and the pair message.
         */
        @Override
        public void onBind(SettingModel model) {
            // Shows the stored state at bind time. Each rebind installs a new click listener that
            // captures the current model.
            boolean isChecked = model.isStatus();
            mSwitchSv.select(isChecked);
            mParentCl.setOnClickListener(v -> {
                LogUtil.i(VideoSettingPanel.TAG, "SettingSwitchHolder, click:", mSwitchSv.ismSelected(), "  --key:", model.key);
                // The inverted switch state is stored under the row key before any key-specific
                // handling, so the preference is saved even when the mirror branch returns early.
                SPUtil.getInstance().put(model.key, !mSwitchSv.ismSelected());
                if (TextUtils.equals(model.key, "mirrorImage")) {
                    // Before init() the new value is only stored and shown; the preview and the
                    // pair are left as they were.
                    if (!mInited) {
                        LogUtil.i(VideoSettingPanel.TAG, "SettingSwitchHolder cameraSettingControl not init");
                        mSwitchSv.select(null);
                        return;
                    }
                    mController.setPreviewMirror();
                    PairManager.get().sendSet(mInMeeting ? "meeting.av" : "setting.av",
                            "videoMirror", !mSwitchSv.ismSelected() ? 1 : 0);
                } else if (TextUtils.equals(model.key, "videoHighResFirst")) {//清晰度优先
                    // The high-resolution switch has no init gate: it calls the RTC engine and
                    // reports to the pair whether or not init() ran.
                    RtcWrapper.rtcEngine().setVideoHighRes();
                    PairManager.get().sendSet(mInMeeting ? "meeting.av" : "setting.av",
                            "videoClarityFirst", !mSwitchSv.ismSelected() ? 1 : 0);
                }
                mSwitchSv.select(null);
            });
        }

    }

    class SettingTextHolder extends AbsSettingHolder {

        TextView mTitleTv;
        TextView mContentTv;
        ConstraintLayout mParentCl;
        ImageView mRightIv;

        public SettingTextHolder(@NonNull View itemView) {
            super(itemView);
            mTitleTv = itemView.findViewById(R.id.tv_title);
            mContentTv = itemView.findViewById(R.id.tv_content);
            mParentCl = itemView.findViewById(R.id.cl_text_parent);
            mRightIv = itemView.findViewById(R.id.iv_right);
            // On XZTW devices in a meeting, both texts use the btn_text color state list, so their
            // color follows the row's state.
            if (TvUtil.isXZTW() ) {
                if ( mInMeeting ) {
                    mTitleTv.setTextColor(getResources().getColorStateList(R.color.btn_text));
                    mContentTv.setTextColor(getResources().getColorStateList(R.color.btn_text));
                }
            }
        }

        @Override
        public void onBind(int position) {
            SettingModel settingEntity = mSettingModels.get(position);
            mTitleTv.setText(Objects.requireNonNull(getContext()).getString(settingEntity.title));
            // Only the camera row gets content text; keyed rows otherwise get an empty string. The
            // camera row's arrow shows only when switching is possible.
            if (!TextUtils.isEmpty(settingEntity.key)) {
                String content = "";
                if (settingEntity.key.equals("cameraName")) {
                    content = getCameraName();
                    mRightIv.setVisibility(canSwitchCamera() ? VISIBLE : GONE);
                } else if (settingEntity.key.equals("CameraSetting")) {
                    mRightIv.setVisibility(VISIBLE);
                }
                mContentTv.setText(content);
            }
            mParentCl.setOnClickListener(v -> {
                // Clicking the camera row passes a null id to switchCamera.
                if (settingEntity.key.equals("cameraName") && canSwitchCamera()) {
                    switchCamera(null);
                } else if (settingEntity.key.equals("CameraSetting")) {
                    // The system camera settings page opens before the camera closes. If opening
                    // throws, the exception is printed and the camera stays open.
                    try { // 进入摄像头设置界面,关闭摄像头
                        VhdCameraSettingManager.getInstance().gotoSysSettingPage(getContext());
                        mController.closeCamera(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mParentCl.setOnFocusChangeListener((v, hasFocus) -> {
                // The arrow is tinted on focus only for XZTW or when the laser gray theme is off.
                // In every case its selected state follows focus.
                if (TvUtil.isXZTW() || !TvUtil.useLaserGrayTheme()) {
                    if (hasFocus) {
                        int foreColor;
                        if (TvUtil.isXZTW() && !mInMeeting) {
                            // XZTW 非会议中使用红色选中状态
                            foreColor = mRightIv.getResources().getColor(R.color.color_850000);
                        } else {
                            foreColor = mRightIv.getResources().getColor(R.color.color_00697e);
                        }
                        mRightIv.setColorFilter(foreColor, PorterDuff.Mode.SRC_IN);
                    } else {
                        mRightIv.clearColorFilter();
                    }
                }
                mRightIv.setSelected(hasFocus);
            });
        }
    }
}

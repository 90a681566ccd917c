/*
 * Runs a full-screen camera preview with remote-control pan, tilt and zoom, plus a settings list
 * for flip, mirror, the camera's own menu and a reset. Key handling sends commands to one of three
 * backends: the Hitry SDK on Dahua, MinrrayUtil on UT600, or VhdCamera.setParam otherwise. Three
 * overlays (clTip, clSetting, llTip) decide what the remote does: pan and tilt work only while
 * clSetting is hidden. Flip and mirror live as bits in the persist.vhd.camera.flip_mode system
 * property, mirrored in the flag field. The camera opens on each resume after a delayed start and
 * closes on each pause.
 */
package com.zalmevik.tv.videoconference.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.BaseTvActivity;
import com.zalmevik.tv.videoconference.dialog.LoadingDialog;
import com.zalmevik.tv.videoconference.dialog.SimpleConfirmDialog;
import com.zalmevik.tv.videoconference.entity.SettingModel;
import com.zalmevik.tv.videoconference.setting.AbsSettingHolder;
import com.zalmevik.tv.videoconference.util.CameraSettingController;
import com.zalmevik.tv.videoconference.util.MinrrayUtil;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.VhdCamera;
import com.zalmevik.tv.videoconference.util.VhdCameraSettingManager;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.SwitchView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;
import com.hitry.sdk.Hitry;
import com.hitry.sdk.model.InputInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VHD摄像头设置实现
 */
public class VhdCameraSettingActivity extends BaseTvActivity implements BaseTvActivity.PermissionListener {
    private static final String TAG = "VhdCameraSettingActivity";
    /** 云台速度 **/
    public static final int DH_SPEED = 2000;

    /**
     * Bits of flag and of the flip_mode property. For example, flip and mirror both on gives 0b11,
     * stored as "3".
     */
    public static final int FLAG_FLIP = 0b1;
    public static final int FLAG_MIRROR = 0b10;

    /**
     * Only starts the activity. Permission checks and camera start happen later, in onResume.
     */
    public static void launch(@NonNull Activity activity) {
        Intent intent = new Intent(activity, VhdCameraSettingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Owns the preview and the camera. initVideoView is called in init, initCamera after the
     * resume delay, closeCamera in onPause and release in onDestroy.
     */
    private final CameraSettingController controller = new CameraSettingController("Vs");
    /**
     * Filled only on Dahua and null on other devices. Each zoom loop checks for null first.
     */
    private ArrayList<InputInterface> mDhInterfaces;

    /**
     * clTip and clSetting are the two full overlays and llTip is the small hint shown once both
     * are dismissed. Back, the empty-area click and the keys all switch between these three.
     */
    private ConstraintLayout clTip;
    private ConstraintLayout clSetting;
    private View mPreviewView;
    private TextView tvNoCamera;
    private LinearLayout llTip;

    private LoadingDialog loadingDialog;

    /**
     * Mirror of the flip_mode property. initData re-reads it, and the switch holders toggle it and
     * write it back.
     */
    private int flag = 0;

    private RecyclerView recyclerView;

    private SettingAdapter settingAdapter;

    private View mEmptyView;
    /**
     * Adapter position that last had focus. onBind asks that row for focus again, so focus stays
     * put when initData rebinds rows 0 and 1.
     */
    private int focusIndex = 0;

    /**
     * Kept as one instance so that onPause can remove exactly the callback that
     * onCheckedPermission posted.
     */
    private final Runnable mInitCameraRunnable = this::initCamera;

    /**
     * Holders act by position, so this order must stay fixed: 0 is flip, 1 is mirror, 2 opens the
     * camera menu and 3 resets. The last two pass type 2, so the adapter builds button holders for
     * them, since only view type 0 gets a switch holder.
     */
    private final List<SettingModel> models =
            Arrays.asList(new SettingModel(R.string.camera_flip_title, false, 0, "", R.string.camera_flip_tip),
                    new SettingModel(R.string.camera_mirror_title, false, 0, "", R.string.camera_mirror_tip),
                    new SettingModel(R.string.camera_advance_setting_title, 2),
                    new SettingModel(R.string.reset_camera_setting_title, 2));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vhd_camera_setting);
        // initView must run first, because init uses mPreviewView, which initView may replace.
        initView();
        init();
    }

    private void initView() {
        clTip = findViewById(R.id.cl_tip);
        clSetting = findViewById(R.id.cl_setting);
        mEmptyView = findViewById(R.id.view_empty);
        mPreviewView = findViewById(R.id.tex_video);
        // On Dahua the layout's TextureView is swapped for a SurfaceView. It is added at index 0
        // so it draws beneath the overlays, and init then picks the SurfaceView overload.
        if (BaseUtil.isDahua()) {
            ViewGroup viewGroup = (ViewGroup) mPreviewView.getParent();
            viewGroup.removeView(mPreviewView);
            mPreviewView = new SurfaceView(this);
            viewGroup.addView(mPreviewView, 0, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT));
        }
        tvNoCamera = findViewById(R.id.tv_no_camera);
        recyclerView = findViewById(R.id.rv_setting);
        llTip = findViewById(R.id.ll_tip_enter);
        mBackHelper.init((ViewGroup) findViewById(R.id.cl_root), this);
        // The later bringToFront call draws on top, so clTip sits above clSetting.
        clSetting.bringToFront();
        clTip.bringToFront();
        // Dahua starts with the tip hidden and caches the input interfaces that the zoom keys loop
        // over.
        if (BaseUtil.isDahua()) {
            clTip.setVisibility(View.GONE);
            mDhInterfaces = Hitry.getIVideoControl2().getInputInterface();
        }
        // clTip is checked before clSetting, so a tap hides only one overlay. Nothing happens when
        // neither is shown.
        mEmptyView.setOnClickListener(v -> {
            if (clTip.isShown()) {
                clTip.setVisibility(View.GONE);
                llTip.setVisibility(View.VISIBLE);
            } else if (clSetting.isShown()) {
                clSetting.setVisibility(View.GONE);
                llTip.setVisibility(View.VISIBLE);
            }
        });
        recyclerView.setLayoutManager(new FocusLinearLayoutManager(this));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final Rect mBounds = new Rect();
            private int left;
            private Paint paint;
            @Override
            public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Set up lazily on the first draw, because the dimension and colour come from the
                // parent's resources and theme.
                if (left == 0) {
                    left = parent.getResources().getDimensionPixelSize(R.dimen.px_48);
                }
                if (paint == null){
                    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(ResourcesCompat.getColor(parent.getResources(),
                            R.color.color_20_ffffff, parent.getContext().getTheme()));
                    paint.setStrokeWidth(1f);
                }
                c.save();
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    parent.getDecoratedBoundsWithMargins(child, mBounds);
                    // Draws a divider from the left inset to the right edge along the bottom of
                    // each visible row.
                    c.drawLine(left, mBounds.bottom, mBounds.right, mBounds.bottom, paint);
                }
                c.restore();
            }

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Reserves one pixel under each row for the line drawn in onDraw.
                outRect.set(0, 0, 0, 1);
            }
        });
        settingAdapter = new SettingAdapter();
        recyclerView.setAdapter(settingAdapter);
    }

    private void init() {
        if (mPreviewView instanceof TextureView) {
            controller.initVideoView((TextureView) mPreviewView, true);
        }else if (mPreviewView instanceof SurfaceView){
            controller.initVideoView((SurfaceView) mPreviewView);
        }

        // Tells a running meeting that this screen now uses the camera. onDestroy sends false.
        MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
        if (meetingActivity != null) {
            meetingActivity.onCameraChange(true);
        }
    }

    private void initData() {
        // The property defaults to 0, so with nothing stored both switches show off. Only rows 0
        // and 1 depend on flag, so only they are rebound.
        flag = SystemProperties.getInt("persist.vhd.camera.flip_mode", 0);
        settingAdapter.notifyItemRangeChanged(0, 2);
    }

    private void initCamera() {
        controller.initCamera();
        // A camera count above 0 hides the no-camera text, and 0 or less shows it.
        controller.setCameraListener(integer -> tvNoCamera.setVisibility(integer > 0 ? View.GONE : View.VISIBLE));
    }

    /**
     * Reuses a single dialog and shows it only if it is not already showing, so repeated calls do
     * not stack dialogs.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onCheckedPermission(boolean success) {
        if (success) {
            // Posted on the preview view with a 1000 ms delay, so a pause within that second
            // cancels the camera start.
            mPreviewView.postDelayed(mInitCameraRunnable, 1000);
        } else {
            finish();
        }

    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * On confirm, loading shows, the manager is marked busy, a reset-began command is sent and
     * flip_mode is set to "0". After 10000 ms on the main thread, reset-over is sent, the manager
     * keys are cleared and loading hides. If the user cancels, nothing changes.
     */
    public void resetCamera() {
        SimpleConfirmDialog dialog = new SimpleConfirmDialog(this, getString(R.string.reset_camera_setting_confirm),
                () -> {
                    showLoading();
                    // Queued before the immediate steps below but runs 10 seconds later, so the
                    // began command always goes out before the over command.
                    TaskService.getInstance().postTaskInMain(() -> {
                        VhdCamera.setParam("reset_camera_settings", "reset_camera_over");
                        VhdCameraSettingManager.getInstance().clearKey();
                        hideLoading();
                    }, 10000);
                    VhdCameraSettingManager.getInstance().setBusy();
                    VhdCamera.setParam("reset_camera_settings", "reset_camera_began");
                    TvUtil.setProp("persist.vhd.camera.flip_mode", "0");
                    // 重置摄像头后按钮重置
                    initData();
                });
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_EQUALS: // 放大
                // Zoom acts only while the settings panel is hidden. Each down event, key repeats
                // included, sends a signed step for every cached interface, and onKeyUp sends 0.
                if(!clSetting.isShown() && BaseUtil.isDahua()) {
                    if(mDhInterfaces != null) {
                        for(InputInterface inputInterface : mDhInterfaces) {
                            Hitry.getIVideoControl2().zoom(inputInterface.getInputInterfaceId(), 0.036f);
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MINUS: // 缩小
                if(!clSetting.isShown() && BaseUtil.isDahua()) {
                    if(mDhInterfaces != null) {
                        for(InputInterface inputInterface : mDhInterfaces) {
                            Hitry.getIVideoControl2().zoom(inputInterface.getInputInterfaceId(), -0.036f);
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                // The settings panel opens only on VHD devices. While it is open, the remote role
                // is indirect.
                if(BaseUtil.isVhd()){
                    clTip.setVisibility(View.GONE);
                    llTip.setVisibility(View.GONE);
                    clSetting.setVisibility(View.VISIBLE);
                    VhdCamera.setParam("remote-control-role", "indirect");
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // 从设置界面返回摄像头
                clTip.setVisibility(View.VISIBLE);
                llTip.setVisibility(View.GONE);
                clSetting.setVisibility(View.GONE);
                VhdCamera.setParam("remote-control-role", "direct");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                // Pan and tilt act only while the settings panel is hidden. Dahua gets the move
                // codes passed here per direction: up (0,2), down (0,1), left (2,0), right (1,0).
                // UT600 gets the raw event.
                if (!clSetting.isShown()) {
                    if(BaseUtil.isDahua()) {
                        Hitry.getIPtzControl().move(0, 2, DH_SPEED, DH_SPEED);
                    } else if(BaseUtil.isUT600()){
                        MinrrayUtil.startPTZ(event);
                    }  else {
                        VhdCamera.setParam("pantilt-control-cmd", "set_pantilt_up");
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!clSetting.isShown()) {
                    if(BaseUtil.isDahua()) {
                        Hitry.getIPtzControl().move(0, 1, DH_SPEED, DH_SPEED);
                    } else if (BaseUtil.isUT600()) {
                        MinrrayUtil.startPTZ(event);
                    }  else {
                        VhdCamera.setParam("pantilt-control-cmd", "set_pantilt_down");
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!clSetting.isShown()) {
                    if(BaseUtil.isDahua()) {
                        Hitry.getIPtzControl().move(2, 0, DH_SPEED, DH_SPEED);
                    } else if (BaseUtil.isUT600()) {
                        MinrrayUtil.startPTZ(event);
                    } else {
                        VhdCamera.setParam("pantilt-control-cmd", "set_pantilt_left");
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!clSetting.isShown()) {
                    if(BaseUtil.isDahua()) {
                        Hitry.getIPtzControl().move(1, 0, DH_SPEED, DH_SPEED);
                    } else if (BaseUtil.isUT600()) {
                        MinrrayUtil.startPTZ(event);
                    } else {
                        VhdCamera.setParam("pantilt-control-cmd", "set_pantilt_right");
                    }
                }
                break;
        }
        // No key is consumed here, so the base class still sees every key, Back included.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_MINUS:
            case KeyEvent.KEYCODE_EQUALS:
                // Stop commands go out even when the settings panel is showing, unlike the start
                // commands in onKeyDown.
                if(BaseUtil.isDahua()) {
                    if(mDhInterfaces != null) {
                        for(InputInterface inputInterface : mDhInterfaces) {
                            Hitry.getIVideoControl2().zoom(inputInterface.getInputInterfaceId(), 0);
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                if(BaseUtil.isDahua()) {
                    // Zero for both axes stops the Dahua PTZ motion started in onKeyDown.
                    Hitry.getIPtzControl().move(0,0,DH_SPEED,DH_SPEED);
                } else if (BaseUtil.isUT600()) {
                    MinrrayUtil.stopPTZ();
                } else {
                    VhdCamera.setParam("pantilt-control-cmd", "set_pantilt_stop");
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The first Back dismisses whichever overlay is showing and shows a toast. Only once both
        // are hidden does Back leave the screen.
        if (clTip.isShown()) {
            clTip.setVisibility(View.GONE);
            llTip.setVisibility(View.VISIBLE);
            ToastUtil.showTV(R.string.toast_back_vhd_camera_setting);
        } else if (clSetting.isShown()) {
            clSetting.setVisibility(View.GONE);
            llTip.setVisibility(View.VISIBLE);
            ToastUtil.showTV(R.string.toast_back_vhd_camera_setting);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // flip_mode is re-read on each resume, so the switches reflect any change made while
        // paused.
        initData();
        // With a meeting already running, the permission check is skipped and the camera starts
        // after the usual delay.
        if (AppExitManager.getInstance().contains(MeetingActivity.class)) {
            onCheckedPermission(true);
        } else {
            checkPermission(this, RequestPermissionType.Camera);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Returns the remote to indirect, cancels a camera start still pending and closes the
        // camera, so each resume opens it again.
        VhdCamera.setParam("remote-control-role", "indirect");
        mPreviewView.removeCallbacks(mInitCameraRunnable);
        controller.closeCamera(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the controller and the VhdCamera handler, then tells a running meeting that
        // this screen no longer uses the camera.
        controller.release();
        VhdCamera.releaseHandler();
        MeetingActivity meetingActivity = AppExitManager.getInstance().find(MeetingActivity.class);
        if (meetingActivity != null) {
            meetingActivity.onCameraChange(false);
        }
    }

    /**
     * Row count and view type come straight from models. Binding is left to each holder's onBind.
     */
    class SettingAdapter extends RecyclerView.Adapter<AbsSettingHolder> {

        @NonNull
        @Override
        public AbsSettingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new VhdSettingSwitchHolder(parent);
            }
            return new VhdSettingButtonHolder(parent);
        }

        @Override
        public void onBindViewHolder(@NonNull AbsSettingHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return models.size();
        }

        @Override
        public int getItemViewType(int position) {
            return models.get(position).type;
        }
    }

    /**
     * Row for the flip and mirror toggles. It shows the bit of flag that matches its position and
     * toggles that bit when clicked.
     */
    class VhdSettingSwitchHolder extends AbsSettingHolder implements View.OnClickListener {
        private View root;
        private TextView tvTitle;
        private TextView tvDesc;
        private SwitchView switchView;

        public VhdSettingSwitchHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_vhd_camera_switch, parent, false));
            root = itemView.findViewById(R.id.cl_root);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            switchView = itemView.findViewById(R.id.sv_select);
            // Scales the row on focus change and records its position in focusIndex.
            root.setOnFocusChangeListener((v, hasFocus) -> {
                ViewUtil.setViewSize(v, hasFocus, true);
                if (hasFocus) {
                    focusIndex = getAdapterPosition();
                }
            });
            root.setOnClickListener(this);
        }

        @Override
        public void onBind(int position) {
            SettingModel model = models.get(position);
            tvTitle.setText(model.title);
            tvDesc.setText(model.describe);
            if (position == 0) {
                switchView.select((flag & FLAG_FLIP) > 0);
            } else if (position == 1) {
                switchView.select((flag & FLAG_MIRROR) > 0);
            }
            if (position == focusIndex) {
                root.requestFocus();
            }
        }

        @Override
        public void onClick(View v) {
            // Example: with flag 0, clicking row 0 gives 1 and then clicking row 1 gives 3. The
            // manager gets the negated current switch state, which is read before select() flips
            // it.
            int pos = getAdapterPosition();
            if (pos == 0) {
                flag ^= FLAG_FLIP;
                VhdCameraSettingManager.getInstance().setInversion(!switchView.ismSelected());
            } else if (pos == 1) {
                flag ^= FLAG_MIRROR;
                VhdCameraSettingManager.getInstance().setMirror(!switchView.ismSelected());
            }
            switchView.select(!switchView.ismSelected());
            // 倒装和镜像直接修改属性
            TvUtil.setProp("persist.vhd.camera.flip_mode", String.valueOf(flag));
        }
    }

    /**
     * Row for the two actions: position 2 opens the camera's own menu and position 3 starts the
     * reset dialog.
     */
    class VhdSettingButtonHolder extends AbsSettingHolder implements View.OnClickListener {
        private View root;
        private TextView tvTitle;
        private View vRight;
        public VhdSettingButtonHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_vhd_camera_btn, parent, false));
            root = itemView.findViewById(R.id.ll_root);
            tvTitle = itemView.findViewById(R.id.tv_title);
            vRight = itemView.findViewById(R.id.iv_right);
            root.setOnFocusChangeListener((v, hasFocus) -> {
                ViewUtil.setViewSize(v, hasFocus, true);
                // The arrow's selected state follows focus, alongside the row scaling.
                vRight.setSelected(hasFocus);
                if (hasFocus) {
                    focusIndex = getAdapterPosition();
                }
            });
            root.setOnClickListener(this);
        }

        @Override
        public void onBind(int position) {
            SettingModel model = models.get(position);
            tvTitle.setText(model.title);
            if (position == focusIndex) {
                root.requestFocus();
            }
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == 2) {
                // Opens the camera's on-screen menu, gives the remote direct control of it and
                // hides the settings panel.
                VhdCamera.setParam("call_out_camera_menue", "true");
                VhdCamera.setParam("remote-control-role", "direct");
                clSetting.setVisibility(View.GONE);
            } else if (pos == 3) {
                // resetCamera() only shows the dialog. The property is cleared and re-read on
                // confirm, so both switches then show off.
                resetCamera();
            }

        }
    }
}

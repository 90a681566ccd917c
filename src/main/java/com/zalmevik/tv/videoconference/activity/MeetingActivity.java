package com.zalmevik.tv.videoconference.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.mingri.util.AudioPlayback;
import com.prilalio.doodle.api.PrilaLioKit;
import com.zalmevik.conference.board.WhiteBoardProxy;
import com.zalmevik.conference.engine.model.ControlApply;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.entity.SubtitleModel;
import com.zalmevik.conference.im.IMManager;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.QosShowHelper;
import com.zalmevik.conference.rtc.RenderHolder;
import com.zalmevik.conference.rtc.RtcErrorHandler;
import com.zalmevik.conference.rtc.RtcUserUtil;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.ConferenceChatMessage;
import com.zalmevik.conference.rtc.model.ConferenceModel;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.rtc.model.SignInModel;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.CustomTimer;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.FastClickChecker;
import com.zalmevik.conference.util.HdmiUtil;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NumberUtil;
import com.zalmevik.conference.util.PhotoBitmapUtils;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.meetingboard.JniLib;
import com.zalmevik.miaboard.BoardMain;
import com.zalmevik.miaboard.event.MBBtnEvent;
import com.zalmevik.miaboard.event.MBFoldEvent;
import com.zalmevik.miaboard.event.MBFoldTapEvent;
import com.zalmevik.miaboard.event.MBLoadingEvent;
import com.zalmevik.miaboard.event.MBNicknameEvent;
import com.zalmevik.miaboard.event.MBSaveBoardEvent;
import com.zalmevik.miaboard.event.MBStartEvent;
import com.zalmevik.miaboard.event.MBToastEvent;
import com.zalmevik.miaboard.event.MBTranslationEvent;
import com.zalmevik.miaboard.ui.JhkWbFragment;
import com.zalmevik.miaboard.ui.WbBaseFragment;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.api.strategy.StrategyFactory;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.IMeetingActivityBusiness;
import com.zalmevik.tv.videoconference.business.MeetingBusiness;
import com.zalmevik.tv.videoconference.business.PadController;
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
import com.zalmevik.tv.videoconference.dialog.BaseDialog;
import com.zalmevik.tv.videoconference.dialog.BeCallJoinDialog;
import com.zalmevik.tv.videoconference.dialog.ChatDialog;
import com.zalmevik.tv.videoconference.dialog.CustomerSelectDialog;
import com.zalmevik.tv.videoconference.dialog.DualScreenModeDialog;
import com.zalmevik.tv.videoconference.dialog.ImproveCapacityDialog;
import com.zalmevik.tv.videoconference.dialog.InnerSettingBaseDialog;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.MeetingFinishDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingInviteDialog2;
import com.zalmevik.tv.videoconference.dialog.MeetingInviteDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingManageDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingSecondDisplay;
import com.zalmevik.tv.videoconference.dialog.ModeSelectionDialog;
import com.zalmevik.tv.videoconference.dialog.ParticipantDialog;
import com.zalmevik.tv.videoconference.dialog.PermitsDialog;
import com.zalmevik.tv.videoconference.dialog.RecordModeSelectionDialog;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalmevik.tv.videoconference.dialog.SaveImageDialog;
import com.zalmevik.tv.videoconference.dialog.ScreenShareDialog;
import com.zalmevik.tv.videoconference.dialog.ServiceMenuDialog;
import com.zalmevik.tv.videoconference.dialog.SignInDetialDialog;
import com.zalmevik.tv.videoconference.dialog.UpdateConfirmDialog;
import com.zalmevik.tv.videoconference.dialog.VirtualGroupSelectDialog;
import com.zalmevik.tv.videoconference.dialog.VrSceneDialog;
import com.zalmevik.tv.videoconference.dialog.VrTipDialog;
import com.zalmevik.tv.videoconference.entity.ApplyShareCodeEvent;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.entity.PollSetting;
import com.zalmevik.tv.videoconference.entity.RemindEvent;
import com.zalmevik.tv.videoconference.entity.VrSceneData;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.layout.KeyTipLayout;
import com.zalmevik.tv.videoconference.layout.QrImageLayout;
import com.zalmevik.tv.videoconference.layout.VideoSettingPanel;
import com.zalmevik.tv.videoconference.media.ScreenRecorder;
import com.zalmevik.tv.videoconference.media.UsbDriveReceiver;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.service.ExternalProvider;
import com.zalmevik.tv.videoconference.service.FrontService;
import com.zalmevik.tv.videoconference.util.AnimationUtil;
import com.zalmevik.tv.videoconference.util.AppState;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.CheckUpdateUtil;
import com.zalmevik.tv.videoconference.util.CustomerDiffCallback;
import com.zalmevik.tv.videoconference.util.DahuaUtil;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.HdmiChangeEvent;
import com.zalmevik.tv.videoconference.util.LayoutPosHelper;
import com.zalmevik.tv.videoconference.util.OverlayPermissionHelper;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.ScreenCaptureManager;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.UsbHidUtil;
import com.zalmevik.tv.videoconference.util.VhdCameraUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.FloatParticipantLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import com.zalmevik.tv.videoconference.widget.PollEmptyWindow;
import com.zalmevik.tv.videoconference.widget.TouchRelativeLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;
import com.zalmevik.tv.videoconference.widget.recycler.TryLinearLayoutManager;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCCode;
import com.zalmevik.zalnovia.android.kit.engine.MultiVideoViewProxy;
import com.zalnovia.himtgsig.Parameter;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Meeting screen. initData registers it with ConferenceManager for conference, chat, user-change
 * and device-change callbacks, and with PadController for pad actions.
 *
 * Meeting screen: it keeps the windows in mWindows keyed by RTC user id, moves the meeting UI
 * between the main screen and a second display, and restores layout, sharing, recording and
 * pairing state when the meeting data is refreshed.
 *
 * Meeting screen that receives conference, user, chat and device callbacks and manages local
 * sharing. mWindows holds one window per RTC user id, sorted by key.
 *
 * Meeting screen that receives conference, chat, device and user-change callbacks and switches the
 * layout between video windows, remote screen share and the whiteboard.
 *
 * Meeting screen activity. It reacts to conference, user, chat and device callbacks as well as
 * dialog and button events, and keeps the window, layout and role state of the meeting in step
 * with them.
 *
 * Meeting screen that reacts to conference, chat, device and privilege callbacks.
 *
 * Meeting screen activity.
 */
public class MeetingActivity extends RtcBaseActivity implements ConferenceManager.ConferenceCallback,
        ConferenceManager.UserChangeEvent, ChatButtonLayout.ClickListener
        , ConferenceManager.ConferenceChatCallback, ConferenceManager.DeviceChangeCallback, DialogInterface.OnDismissListener, IMeetView, ScreenShareDialog.OnButtonClickListener, View.OnClickListener {



    /**
     * 10 * 1000 evaluates to 10000.
     */
    public static final long BUTTON_HIDE = 10 * 1000;


    /**
     * Fields annotated with this may only hold GRID (0), SPEAKER (1) or PIP (2). Both mLayoutMode
     * and mLastLayoutMode start at GRID.
     */
    @IntDef({LayoutMode.GRID, LayoutMode.SPEAKER, LayoutMode.PIP})
    public @interface LayoutMode {
        int GRID = 0;
        int SPEAKER = 1;
        int PIP = 2;
    }

    /**
     * The array has four entries, so an index into it must stay in 0..3. The first and third
     * entries are the same colour.
     */
    public static final int[] HEAD_COLORS = {R.color.color_76aaff, R.color.color_5fcb92, R.color.color_76aaff, R.color.color_7d63ee};

    private static final String TAG = "MeetingActivity";
    /**
     * 60 * 1000 evaluates to 60000.
     */
    private static final int COUNT_DOWN_TIME = 60 * 1000;

    /**
     * 60 * 60 * 1000 evaluates to 3600000, well within int range.
     */
    private static final int FINISH_TIME = 60 * 60 * 1000;


    /**
     * 会议主题
     */
    private TextView mMeetingThemeTv;

    /**
     * Camera reports keep the local video in step with the device. Nothing runs once the activity
     * is finishing. The UI work goes through runOnUiThread so it runs on the main thread whichever
     * thread reports.
     */
    private final DeviceStatusManager.CameraListener cameraListener = new DeviceStatusManager.CameraListener() {
        @Override
        protected void onStatus(boolean hasCamera) {
            LogUtil.w(TAG, "DeviceStatusManager, hasCamera:", hasCamera);
            if (isFinishing()) {
                return;
            }
            // The first status report only enables the local video; later ones reopen the camera
            boolean first = mCameraDisconnect == null;
            // This is set before branching, so every report after the first sees a non-null value
            // and takes the reopen path. It holds the inverse of hasCamera.
            mCameraDisconnect = hasCamera ? false : true;
            getConferenceManager().applyChangeUserInfo(hasCamera ? "031401" : "031400", "");
            if (first) {
                runOnUiThread(() -> enableLocalVideo());
            } else if (mConfig.openCamera) {
                // While a camera change is closing the camera, an immediate reopen is not started.
                // The flag records that a reopen is still owed.
                if (!mCameraChangeClosing) {
                    runOnUiThread(() -> reOpenCamera());
                } else {
                    mNeedReopenCameraAfterChange = true;
                }
            }
        }
    };

    private boolean mReconnectCamera = false;
    private boolean mReconnectMic = false;

    private final DeviceStatusManager.MicListener micListener = new DeviceStatusManager.MicListener() {
        @Override
        protected void onStatus(boolean hasMic) {
            // Mic reports are dropped while the settings dialog is open with a mic change under
            // way. Otherwise a device event could override the configuration being edited.
            if (mSettingDialog != null && mSettingDialog.isShowing() && mSettingDialog.micChanged()) {
                LogUtil.e(TAG, "DeviceStatusManager, hasMic:", hasMic, ", changing config ignore");
                return;
            }
            onMicChange(true, hasMic);
        }
    };

    private FrontService.NotificationBinder mNotificationBinder;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.i(TAG, "onServiceDisconnected:", name);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes the bound service hands back a FrontService.NotificationBinder. Any
            // other binder type throws ClassCastException here.
            mNotificationBinder = (FrontService.NotificationBinder) binder;
            LogUtil.i(TAG, "onServiceConnected:", name, ", notificationBinder:", mNotificationBinder);
            mNotificationBinder.startNotification();
        }
    };
    private boolean isFirst;

    private ControlReceiver mControlReceiver;
    private ControlMeetingWc mControlMeetingWc;

    /**
     * The activity request codes 0x01, 0x10, 0x11, 0x12 and 0x20 must stay distinct so each
     * returned result can be matched to the request that started it.
     */
    private static final int OVERLAY_REQUEST_CODE = 0x01;
    private static final long DELAY_REFRESH = 500;
    private ObjectAnimator mRotation;
    private static final int SMALL_WINDOWS_NUM = 6;
    /**
     * 本地窗口
     * local user's window
     * local user window
     */
    public ChatWindowLayout mLocal;
    private ChatWindowLayout mPip;
    /**
     * 当前的共享窗口
     */
    private ChatWindowLayout mShareWindow;

    /**
     * 聊天
     */
    private ChatDialog mChatDialog;
    private ParticipantDialog mParticipantDialog;
    /**
     * This list is copy-on-write, so it can be iterated while being modified without a
     * ConcurrentModificationException. The other customer lists are plain ArrayLists and lack this
     * property.
     * Copy-on-write lets readers iterate this list while it is rebuilt from another thread.
     * Iterators see a snapshot, so reading while callbacks change the list does not throw
     * ConcurrentModificationException.
     */
    private final List<Customer> mParticipantList = new CopyOnWriteArrayList<>();
    private final List<Customer> mHideAudioList = new ArrayList<>();
    public final List<Customer> mGuestList = new ArrayList<>();


    private final List<Customer> mAllList = new ArrayList<>();

    private final List<Customer> mVideoWallList = new ArrayList<>();
    /**
     * This holds uuids as a set, so each uuid appears at most once however often it is added.
     * Customers whose RTC user id is in this set are collected into mVideoWallList when the list
     * is rebuilt.
     * A set, so a uuid that is added twice is kept once. Empty uuids are never added.
     */
    private final Set<String> mVideoWallUuidPool = new ArraySet<>();


    /**
     * These window maps are TreeMaps keyed by string, so iterating them visits windows in
     * ascending key order rather than insertion order.
     * Windows are keyed by RTC user id and kept in sorted key order.
     * Keyed by string, so iteration follows key order, not join order.
     * 布局相关
     * 普通窗口
     * Keyed by RTC user id and sorted by key; guarded by its own monitor in getWindow.
     * Keyed by RTC user id (see the removal of mRtcUserId on leave).
     * Keyed by RTC user id; the dissolve branch removes the local entry by mRtcUserId.
     * Keyed by string, so iteration runs in sorted key order.
     * windows
     */
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();

    public final TreeMap<String, ChatWindowLayout> mReplicaWindows = new TreeMap<>();
    /**
     * 辅流窗口
     * 共享用户的子流预览窗
     * sub-windows
     */
    public final TreeMap<String, ChatWindowLayout> mSubStreamWindows = new TreeMap<>();

    public LayoutPosHelper mLayoutPosHelper = new LayoutPosHelper();

    /**
     * 布局模式
     * layout mode(grid/speaker/pip)
     */
    @LayoutMode
    private int mLayoutMode = LayoutMode.GRID;
    @LayoutMode
    private int mLastLayoutMode = LayoutMode.GRID;

    @ChatLayoutHelper.Flag
    private int mLastLayoutFlag = ChatLayoutHelper.getGridDefault();
    /**
     * 整体布局类型@ChatLayoutHelper.Flag
     * 布局
     * grid style
     */
    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();
    @ChatLayoutHelper.Flag
    public int mStoreFlag = ChatLayoutHelper.getGridDefault();
    @ChatLayoutHelper.Flag
    public int mPadLayoutFlag = -1;

    /**
     * This is derived from the same grid default as the initial layout flags, so the window limit
     * matches the starting layout. It must be recomputed whenever the flag changes.
     * 当前窗口最大个数
     */
    private int mMaxWindow = ChatLayoutHelper.getMaxCount(ChatLayoutHelper.getGridDefault());


    private boolean isFront = false;

    /**
     * This is read from SPUtil once, when the activity instance is created. A preference change
     * after that is not seen unless the field is reassigned.
     * Read once when the activity is created; later preference changes are not picked up by this
     * field.
     * Read once when the activity is built; later setting changes do not apply here.
     * 是否开启语音激励
     * Read once when the activity is created. Later changes to the setting do not reach this
     * instance.
     * Read once when the activity is created; later changes to the stored preference are not seen
     * here.
     * Starts from the stored preference.
     */
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    private ChatWindowLayout mFullScrWindow;
    /**
     * Parent and layout params of the full-screen window, saved on entry and cleared after it is
     * put back.
     */
    private RelativeLayout.LayoutParams mFullScrLp;
    private ViewGroup mFullScrParent;
    private int mCloudRecordLayout;
    private boolean mFullScrRefresh = false;
    private String mShareUser = "";
    /**
     * Speaker id passed back to handleVoiceActivate when VR ends.
     * Empty string means no speaker. This one holds the speaker skipped while voice activation was
     * off.
     */
    private String mIngoreActivated = "";
    /**
     * An empty string means no active speaker.
     * An empty string means no speaker; these fields are never null.
     * 当前激励的用户ID
     */
    private String mCurActivated = "";
    /**
     * An empty string means no speaker; these fields are never null.
     */
    private String mShowingActivated = "";
    /**
     * An empty string means no speaker; these fields are never null.
     * 上一次激励的用户ID
     */
    private String mLastActivated = "";

    private MBTranslationEvent mFoldTranslation;


    /**
     * 第二显示是否是桌面扩展模式，默认是
     * dual extend
     */
    private boolean mDualExtend = true;
    /**
     * 用户请求退出会议
     */
    public boolean mForceFinish;

    /**
     * 是否全屏模式
     * full screen mode
     */
    private boolean mFullScreen = false;

    /**
     * subtitle open or not
     */
    private boolean mOpenSubtitle = false;

    /**
     * True when the enlarged window and the pip swap slots.
     */
    private boolean mFlipPip = false;

    /**
     * camera closing
     */
    private boolean mCameraChangeClosing = false;
    private boolean mNeedReopenCameraAfterChange = false;

    /**
     * 是否vr设备
     * virtual scene enter or not
     */
    private boolean mIsVr = false;


    /**
     * 是否pair控制
     */
    private boolean mPairControl = true;
    boolean mDualModeActivate = true;


    int tryGetCameraTimes;
    private HiCloudRTCBase.NetworkQuality mNetStatus = HiCloudRTCBase.NetworkQuality.Excellent;

    private boolean mMicAvailable = true;

    /**
     * The boxed Boolean gives three states. Null means no camera status has arrived yet, and the
     * listener tests for this to detect its first report.
     * Boxed on purpose: null means no device report yet. Checks use Boolean.TRUE.equals, so null
     * counts as connected.
     * Null means the connection state is not yet known.
     * Has three states. Null means nothing has been recorded; onResume reopens the camera only on
     * FALSE.
     */
    private Boolean mCameraDisconnect;
    /**
     * Three states: null, TRUE, FALSE; only FALSE allows the mic-occupied toast.
     * Same null handling as mCameraDisconnect: only TRUE blocks a remote "open voice" broadcast.
     */
    Boolean mMicDisconnect;

    private boolean mIsReconnecting;

    private PermitsDialog mPermitsDialog;

    private long mCountDownTime;
    /**
     * 倒计时为负时使用的时长
     */
    private long mOverTime = 0;

    public boolean mIsTiming;

    /**
     * 签到是否已开启
     */
    public boolean mIsSigned;

    private View mFocusV;

    /**
     * view to engage button control clicking when buttons hiding && float customer list is invisible.
     */
    private View mHideFocusV;

    private String mJustClosedFocusId;

    private FastClickChecker mPcClickChecker = new FastClickChecker();


    /**
     * 当前采集类型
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

    /**
     * 录制目录
     */
    private String mRecorderDir;

    /**
     * Stays -1 until the pad sends a camera or mic command.
     * -1 is never a sent status, so the first notify always reaches the pad.
     */
    public int padStatusCamera = -1;

    public int padStatusMic = -1;

    private boolean mIsSharing;


    private long mCloudRecordTime;

    private String mCloudRecordApplyId;

    /**
     * 标记 我是否已经申请云录制
     */
    public boolean mHaveSendCloudRecordingApply = false;
    /**
     * 是否开启云录制
     * 是不是云录制状态
     */
    public boolean mRecordingCloud = false;
    /**
     * 是否暂停了云录制
     * 云录制文件是否暂停
     */
    public boolean mPauseCloudRecord = false;


    private CustomTimer mRecordTimer;


    private RemindDialog mCloudRecordRemindDialog;

    /**
     * 设置面板
     */
    private InnerSettingDialog2 mSettingDialog;

    private static final int SUB_COUNT = 4;

    /**
     * 是否有效已经成功加入第一页
     */
    private boolean mValidPage;

    private boolean mLayoutControl;

    /**
     * 双流相关
     * 是否共享屏幕
     */
    private boolean misShareScreen;

    private Intent mScreenCaptureIntent;

    private ServiceMenuDialog mMenuDialog;

    private MeetingManageDialog mManageDialog;

    private TextView mRecordCloudTv;

    private SignInDetialDialog mSignInDetialDialog;

    private ModeSelectionDialog mModeSelectionDialog;
    private DualScreenModeDialog mDualScreenModeDialog;


    private boolean mCustomerServiceBackTask;

    private static final int REQ_CAP_SHARE = 0x10;
    private static final int REQ_CAP_PIC = 0x11;
    private static final int REQ_CAP_RECORD = 0x12;

    private static final int REQ_PERMISSION_WINDOW = 0x20;

    /**
     * 是否开启了评论
     * Set when startComment found no share window, so a later caller can start comments once one
     * exists; cleared on start and on close.
     */
    private boolean mStartCommnet = false;

    private int mDistanceX;
    private int mDistanceY;
    private int mScrollDistanceX;
    private int mScrollDistanceY;


    /**
     * poll helper
     */
    private PollCtrlHelper mPollHelper = null;
    private PollCtrlHelper mPollShareHelper = null;

    /**
     * 轮询持续的时间
     * Holds the value 20 until a 021101 or 021102 broadcast replaces it with the parsed
     * "polling_duration".
     */
    private long mPollingDuration = 20L;
    /**
     * poll ongoing
     */
    private boolean mIsPolling;


    private boolean mIsCustomerService;


    private long mRefreshCustomerDelayTs;
    private long mRefreshLayoutDelayTs;


    /**
     * This is the zero-based grid page, and each page holds mMaxWindow windows.
     */
    private int mPageNum;
    private int mPollCursor;
    private int mPollNextCursor;
    /**
     * 演讲者区域
     */
    private RelativeLayout mPresenterLargeRl;
    private boolean mCustomPos;

    /**
     * 倒计时
     */
    private TextView mCountDownTv;
    private TextView mShowActivateTv;

    /**
     * These flags are static, so they are shared by every MeetingActivity instance and keep their
     * values across activity recreation within the same process.
     */
    public static boolean SHOW_ACTIVATE;
    public static boolean SHOW_RESOLUTION;


    private ImproveCapacityDialog mCapacityDialog;


    private boolean mSaveLastMode;

    private boolean mPollCtrl;


    private boolean mSpeechRecognize = false;
    /**
     * 当前共享用户
     */
    private Customer mMasterShareCustomer;
    private String mMasterShareRtcId;
    private String lastSignSender;

    private String mRtcUserId;
    private String mSignCreatorId;
    private String mLastInspire;


    private String mBoardEnlargeId = "";
    private String mLastJoinId = "";
    private boolean mPendingAssistApplyMic;


    private boolean mExit;


    private boolean mHideAudioWindow;

    private boolean mReportingInspire;

    private boolean mCommentStarter;
    private View mCommentIv;

    /**
     * 会议按钮
     */
    private ChatButtonLayout mChatButtonRl;
    private QrImageLayout mSignQl;
    private RelativeLayout mSignQrLayout;
    /**
     * prompt layout
     */
    private RelativeLayout mRecordCloudRl;
    private DragRelativeLayout mCommentRl;

    private DragRelativeLayout mPipSmallRl;
    private RelativeLayout mVirtualParent;
    /**
     * 全屏区域
     */
    private RelativeLayout mFullScreenRl;

    /**
     * 按钮布局主要用于显示、定时隐藏
     * button bar
     */
    private RelativeLayout mButtonRl;
    private TouchRelativeLayout mTouchRl;

    private RelativeLayout mMoreDialogBgRl;

    /**
     * 网格区域
     * grid mode
     * 非固定分屏的窗口
     */
    private GridRelativeLayout mGridRl;
    private RelativeLayout mPresenterLarge2Rl;

    /**
     * 白板界面
     * 白板窗口
     */
    private RelativeLayout mWhiteBoardRl;

    /**
     * 会议根布局
     * 所有布局共享的parent对象
     */
    private ConstraintLayout mRootCl;
    /**
     * 父布局
     */
    private RelativeLayout mParentRl;

    /**
     * hot key tip
     */
    private KeyTipLayout mKeyTipRl;

    private FocusKeepRecyclerView mWindowRv;

    private RelativeLayout mSubtitleRl;
    /**
     * 放大区域
     * enlarged window
     */
    private ChatWindowLayout mEnlarge;
    /**
     * 辅流聊天窗口
     */
    private ChatWindowLayout mEnlarge2;
    private RelativeLayout mSubtitleSpeakerRl;
    private FocusKeepRecyclerView mSubtitleGrilRv;

    boolean mSetSecondReplacing;
    private FocusKeepRecyclerView mSubtitleSpeakerRv;
    private LinearLayout mShareNameLl;
    private TextView mShareNameTv;

    private TextView tvToast;


    /**
     * pip/speaker mode sharer/speaker customer list.
     * Float button to show participant
     */
    protected FloatParticipantLayout mFloatParticipantV;

    private ImageView mNetStatusImg;
    private TextView mNetStatusTv;
    private TextView mMeetingIdTv;
    private TextView mDownTimerTv;
    private RelativeLayout mDownTimerLayout;

    private int mEnlargePos;
    private int mEnlarge2Pos;

    private MeetingFinishDialog mFinishDialog;

    /**
     * 迷你菜单
     */
    private MiniMenuLayout mMiniMenuML;

    private LinearLayout mNetStatusLayout;

    private View mGradientView;

    private ImageView mLeftImg;
    private ImageView mRightImg;


    private VrTipDialog mVrTipDialog;
    /**
     * 第二屏幕
     * 大屏幕数据展示界面
     */
    private MeetingSecondDisplay mMeetingSecondDisplay;

    private IMeetingActivityBusiness mBusiness;

    protected RelativeLayout mLoadingRl;
    protected ImageView mLoadingIv;
    private CustomTimer mCustomTimer;
    private boolean mCustomCapturing;

    private boolean mVideoWall;

    private SaveImageDialog mSaveBoardDialog;
    private VHDAudioCapture vhdAudioCapture;


    private BaseDialog mInviteDialog;

    private RecordModeSelectionDialog mReccordSelectDialog;
    private ScreenRecorder.RecorderConnection mRecorderConnection;

    /**
     * virtual data
     */
    private VirtualSceneData mVrData;
    private ScreenShareDialog mScreenShareDialog;

    private VrSceneDialog mVrSceneDialog;

    private VirtualGroupSelectDialog mVrGroupSelectDialog;

    /**
     * 会议的配置
     */
    public ConferenceConfig mConfig;
    /**
     * 白板fragment
     * 白板的fragment
     */
    private Fragment mWBFragment;
    private MediaProjectionManager mediaProjectionManager;
    private ScreenCaptureManager screenCaptureManager;
    private VHDHdmiCapture vhdCapture;

    /**
     * 从副屏移到主屏的单窗口布局
     */
    View mSecondDisplayWindow;

    private Map<Integer, RelativeLayout> posEmptyFillList;

    private WindowAdapter mWindowAdapter;

    private boolean mScrollMode = false;

    /**
     * This is read once when the instance is created, like the voice-activate setting.
     */
    private int mSpecialDevice = SPUtil.getInstance().getDigitalDevice();

    /**
     * The dual-screen mode starts as EXTEND, in line with mDualExtend starting as true.
     */
    private DualScreenModeDialog.DualScreenMode dualScreenMode = DualScreenModeDialog.DualScreenMode.EXTEND;

    private final int MAIN_STREAM_ENCODER_NUMBER = 2;

    private Runnable mHideSubtitleRunnable = new Runnable() {
        @Override
        public void run() {
            mSubtitleSpeakerRv.setVisibility(View.GONE);
        }
    };

    /**
     * Reporting repeats only while the last reported inspire user is the local user. Otherwise the
     * flag is cleared so a later report can start a new cycle.
     */
    Runnable mInspireRunnable = () -> {
        if (TextUtils.equals(mLastInspire, mRtcUserId)) {
            reportInspirePeriodic();
        } else {
            mReportingInspire = false;
        }
    };

    /**
     * Focus-video handling removes this from mGridRl before it lays out the focus window.
     */
    private final Runnable mRefreshRunnable = this::refreshLayout;

    /**
     * Picks the view to remember as focused: the first grid window, then the first large speaker
     * window, then whatever holds focus next to the hidden focus view. Focus moves to the hidden
     * view only if updateHideFocus agrees.
     */
    private Runnable mHideFocusRunnable = () -> {
        // cal focus view.
        if (isGridMode() && mGridRl != null && mGridRl.mOldWindows.size() != 0) {
            mFocusV = mGridRl.mOldWindows.get(0);
        } else if (isSpeakMode() && mPresenterLargeRl != null && mPresenterLargeRl.getChildCount() != 0) {
            mFocusV = mPresenterLargeRl.getChildAt(0);
        } else {
            // The hidden focus view's parent must be a ViewGroup for this cast to hold. findFocus
            // may return null when nothing in that parent has focus.
            mFocusV = ((ViewGroup) mHideFocusV.getParent()).findFocus();
        }
        if (updateHideFocus()) {
            mHideFocusV.requestFocus();
        }
    };

    private final Runnable mHideKeyTipRunnable = () -> {
        if (isTipShowing()) {
            showTipLayout(false);
        }
    };

    /**
     * Posted with a 10 s delay in initData to hide the button bar.
     */
    private final Runnable mHideButtonRunnable = () -> {
        if (isShowButtonRl()) {
            controlButton();
        } else {
            mHideFocusV.post(mHideFocusRunnable);
        }
    };

    private final Runnable mHideCommentButtonRunnable = () -> showCommentBtn(false);

    private final Runnable reOpenCameraRunnable = () -> {
        LogUtil.i("MeetingActivity", "reOpenCameraRunnable, try:", tryGetCameraTimes);
        if (getConferenceManager().getCameraCount() == BaseUtil.noCameraCount()) {
            LogUtil.i("MeetingActivity", "reopenCamera, no camera");
            // reOpenCamera is retried only while the counter is 0, 1 or 2, so at most three
            // retries. The counter keeps growing afterwards, which stops further retries until a
            // camera is found and it is reset.
            if (tryGetCameraTimes < 3) {
                reOpenCamera();
            }
            tryGetCameraTimes++;
            return;
        }
        // A camera is present, so the retry state is reset and any camera reminder is closed
        // before the camera is reopened.
        tryGetCameraTimes = 0;
        mReconnectCamera = false;
        Dialog dialog = getCameraRemindDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        openOrCloseLocalCamera(true);
        getConferenceManager().setCamera(true);
        LogUtil.i("MeetingActivity", "reOpenCameraRunnable stop");
    };

    Runnable mStartComment = () -> startComment();

    View.OnClickListener mWindowClickListener = view -> onOneClickWindow((ChatWindowLayout) view);

    View.OnFocusChangeListener mWindowFocusListener = (view, hasFocus) -> {
        if (!hasFocus) {
            return;
        }
        mHideFocusV.setFocusable(false);
        if (!mFullScreen) {
            if (isGridMode()) {
                // With one customer or fewer in grid mode, the key tip is left unchanged.
                if (getCustomerList().size() > 1) {
                    changeKeyTipSecond(KeyTipLayout.Type.ENTER);
                }
            } else if (view == mEnlarge) {
                changeKeyTipSecond(KeyTipLayout.Type.ENTER);
            } else if (isSpeakMode()) {
                changeKeyTipSecond(KeyTipLayout.Type.ENLARGE);
            } else if (isPipMode()) {
                changeKeyTipSecond(KeyTipLayout.Type.ENTER);
            }
        } else {
            changeKeyTipSecond(KeyTipLayout.Type.BACK);
        }
    };

    private final QosShowHelper.QosDesc mQosDesc = new QosShowHelper.QosDesc() {
        @Override
        public void onGeneral(String userId, String desc, boolean share) {
            // QoS callbacks are applied on the UI thread because they update window views.
            runOnUiThread(() -> {
                // For share streams, the main share window is preferred. The second display's
                // share window is used only while that display is showing; otherwise the update is
                // dropped.
                ChatWindowLayout window = share ? (mShareWindow != null ? mShareWindow
                        : (secondDisplayShowing() ? mMeetingSecondDisplay.getShareWindow() : null)) : mWindows.get(
                        userId);
                if (window != null) {
                    window.updateQosUser(desc);
                }
            });
        }

        @Override
        public void onVideo(String userId, String desc, boolean share) {
            runOnUiThread(() -> {
                ChatWindowLayout window = share ? (mShareWindow != null ? mShareWindow
                        : (secondDisplayShowing() ? mMeetingSecondDisplay.getShareWindow() : null)) : mWindows.get(
                        userId);
                if (window != null) {
                    window.updateQosVideo(desc);
                }
            });
        }

        @Override
        public void onAudio(String userId, String desc) {
            runOnUiThread(() -> {
                ChatWindowLayout window = mWindows.get(userId);
                if (window != null) {
                    window.updateQosAudio(desc);
                }
            });
        }
    };

    private boolean userChangeBackCamera = false;
    private boolean restoreVideo = false;
    private boolean restoreAudio = false;
    /**
     * Set at the end of onStop and cleared in onResume. While it is true, further onStop calls
     * return early.
     */
    private boolean stopSurface = false;

    private final Runnable changeHdmiRunnable = new Runnable() {
        @Override
        public void run() {
            // Extend mode waits until the dual display is actually up, checking again every 200 ms
            // with no retry limit. removeCallbacks keeps a single pending check.
            if (mDualExtend && !HdmiUtil.dualDisplay()) {
                mParentRl.removeCallbacks(changeHdmiRunnable);
                mParentRl.postDelayed(changeHdmiRunnable, 200L);
                LogUtil.i("MeetingActivity", "changeHdmiRunnable too early");
                return;
            }
            mChatButtonRl.setButtonAvailable("dual_screen_mode", mDualExtend);
            mMiniMenuML.refreshMenu();
            switchDualScreenMode(mDualExtend);
            if (mDualScreenModeDialog != null) {
                mDualScreenModeDialog.showExtendOption(mDualExtend, true);
            }
        }
    };

    private final Runnable mPollingRunnable = new Runnable() {
        @Override
        public void run() {
            // The page is advanced before the refresh, so each refresh shows the next page.
            mPageNum++;
            LogUtil.i("MeetingActivity", "mPollingRunnable:", mPageNum);
            refreshLayout();
            schedulePolling();
        }
    };

    private final Runnable mPollingCtrlRunnable = () -> {
        LogUtil.i("MeetingActivity", "mPollingCtrlRunnable");
        // The cursor takes the value prepared for the next round before the layout is refreshed.
        // Rescheduling continues only while mPollCtrl stays set.
        mPollCursor = mPollNextCursor;
        refreshLayout();
        if (mPollCtrl) {
            scheduleCtrlPolling(false);
        }
    };

    /**
     * notify.value is cast to int or String by key. A value of another type throws a
     * ClassCastException here.
     */
    private final Callback<PadController.Notify> mPadControl = notify -> {
        if ("action".equals(notify.method)) {
            String key = notify.key;
            showOptionDialog(false);
            if ("audioOutTest".equals(key)) {
                PadController.get().mSendVolume = (int) notify.value == 1;
                mSettingDialog.directTestSpeaker();
            } else if ("audioInTest".equals(key)) {
                PadController.get().mSendVolume = (int) notify.value == 1;
                mSettingDialog.directTestMic();
            } else if ("exitMeeting".equals(key)) {
                exit((int) notify.value == 1);
            } else if ("applyDialog".equals(key) || "invitedDialog".equals(key)) {
                // should close remind dialog
                Pair<Integer, Integer> pair = PairManager.getDialogPopVal(notify.value);
                // The pair's second value 1 means close. Command 4 maps to reminder "1" for both
                // keys. Other apply commands are shifted by 4, e.g. applyDialog with 2 closes "6",
                // while invitedDialog with 2 closes "2".
                if (pair != null && pair.second == 1) {
                    int cmd = pair.first;
                    if (cmd == 4) {
                        cmd = 1;
                    } else if ("applyDialog".equals(key)) {
                        cmd += 4;
                    }
                    dismissRemindDialog(String.valueOf(cmd));
                }
            } else if ("commonDialog".equals(key)) {
                // should close common dialog
                Pair<Integer, Integer> pair = PairManager.getDialogPopVal(notify.value);
                if (pair != null && pair.second == 1) {
                    dismissCommonDialog(pair.first);
                }
            } else if ("canSharing".equals(notify.key)) {
                getConferenceModel().forceAllowShare((int) notify.value == 2);
            }
        }
        if ("meeting.control".equals(notify.method)) {
            String key = notify.key;
            if ("dualScreen".equals(key)) {
                mDualExtend = (int) notify.value == 2;
                switchDualScreenMode(mDualExtend);
                if (mDualScreenModeDialog != null) {
                    mDualScreenModeDialog.showExtendOption(mDualExtend, true);
                }
            } else if ("dualSwitch".equals(key)) {
                if ((int) notify.value == 1) {
                    switchReplaceSecond();
                }
            } else if ("switchLayout".equals(key)) {
                runOnUiThread(() -> {
                    userSetLayoutFlag((int) notify.value, false, false);
                    if (mModeSelectionDialog != null && mModeSelectionDialog.isShowing()) {
                        mModeSelectionDialog.setData(mLayoutFlag, mHideAudioWindow, mCustomPos);
                    }
                });
            } else if ("camera".equals(key)) {
                boolean open = (int) notify.value == 1;
                // The toggle runs only when the requested state differs from the current one. This
                // keeps a repeated pad command from flipping the camera back.
                if (mConfig.openCamera ^ open) {
                    padStatusCamera = (int) notify.value;
                    onClick("camera", true);
                }
            } else if ("mic".equals(key)) {
                boolean open = (int) notify.value == 1;
                // Same rule as the camera: the mic is toggled only on a real state change.
                if (mConfig.openMic ^ open) {
                    padStatusMic = (int) notify.value;
                    onClick("mic", true);
                }
            } else if ("localFocus".equals(key)) {
                String userId = (String) notify.value;
                // An empty user id falls back to the current look-him user.
                if (TextUtils.isEmpty(userId)) {
                    userId = getLookHimRtcId();
                }
                showLookHim(findCustomer(userId));
            }
        } else if ("meeting.setting".equals(notify.method)) {
            String key = notify.key;
            if ("hdmiShare".equals(key)) {
                boolean isLocal = mMasterShareCustomer != null && mMasterShareCustomer.isLocalUser();
                LogUtil.i("MeetingActivity", "pair HdmiShare mCapType", mCapType, "isSharing:", isSharing(),
                        "islocal", isLocal);
                // While the local user shares from a non-HDMI source, the share is reopened with
                // the current capture type. Otherwise HDMI sharing is toggled only when it differs
                // from the requested state.
                if (isSharing() && !isHdmiSharing() && isLocal) {
                    openLocalShare(mCapType, false, true);
                } else {
                    boolean open = (int) notify.value == 1;
                    if (isHdmiSharing() ^ open) {
                        getConferenceModel().forceAllowShare(true);
                        onHdmiIn(true);
                    }
                }
                // HDMI share and volume return early, so they do not open the option dialog.
                return;
            } else if ("systemVolume".equals(key)) {
                TvUtil.setSystemVolume((int) notify.value, true);
                return;
            }
            showOptionDialog(false);
            if ("password".equals(key)) {
                String pw = String.valueOf(notify.value);
                // Only 4 to 6 digits are kept as a password. For example "1234" is set, while
                // "12ab" or "123" clears the password.
                if (!pw.matches("\\d{4,6}")) {
                    pw = "";
                }
                if (TextUtils.isEmpty(pw)) {
                    getConferenceManager().manageMeetingRight("010101", "");
                } else {
                    getConferenceManager().manageMeetingRight("010100", pw);
                }
            } else if ("subtitle".equals(key)) {
                try {
                    String subtitle = String.valueOf(notify.value);
                    // Subtitle values have the form "source>target", e.g. "1>3" enables subtitles
                    // with languages 1 and 3. Any other value turns subtitles off.
                    if (!TextUtils.isEmpty(subtitle) && subtitle.matches("\\d+>\\d+")) {
                        String[] language = subtitle.split(">");
                        mSettingDialog.setInnerSwitch("opensubtitle", 1, false);
                        mSettingDialog.setSubtitle(Integer.parseInt(language[0]), Integer.parseInt(language[1]));
                    } else {
                        mSettingDialog.setInnerSwitch("opensubtitle", 0, false);
                    }
                    refreshOptionDialog();
                } catch (Exception e) {
                    LogUtil.e("MeetingActivity", "pad control, get subtitle wrong:", notify.value, e);
                }
            } else {
                mSettingDialog.setInnerSwitch(PadController.padKey2Sp(key), (int) notify.value, false);
                refreshOptionDialog();
            }
        } else if ("meeting.av".equals(notify.method)) {
            String key = notify.key;
            showOptionDialog(false);
            if ("audioOut".equals(key)) {
                mSettingDialog.directSetSpeaker((int) notify.value);
            } else if ("audioIn".equals(key)) {
                mSettingDialog.directSetMic((int) notify.value);
            } else if ("videoSwitch".equals(key)) {
                // The chosen camera id is stored first so that setCamera reopens the new camera.
                // It stays closed if a camera change is closing it.
                SPUtil.getInstance().setCameraId(PadController.pairId2CameraId((int) notify.value));
                getConferenceManager().setCamera(!mCameraChangeClosing);
                mSettingDialog.directSetCamera((int) notify.value);
            } else if ("videoMirror".equals(key)) {
                SPUtil.getInstance().setMirrorImage((int) notify.value == 1);
                getConferenceManager().notifyLocalVideoMirror();
                refreshOptionDialog();
            } else if ("musicMode".equals(key)) {
                mSettingDialog.setInnerSwitch(PadController.padKey2Sp(key), (int) notify.value, false);
                refreshOptionDialog();
            } else if ("videoClarityFirst".equals(key)) {
                mSettingDialog.setInnerSwitch(PadController.padKey2Sp(key), (int) notify.value, false);
                refreshOptionDialog();
            }
        }
    };

    private final Runnable mRefreshListRunnable = () -> {
        // The timestamp records when the participant list was last rebuilt.
        mRefreshCustomerDelayTs = System.currentTimeMillis();
        ArrayList<Customer> adderList = new ArrayList<>();
        ArrayList<Customer> onlineList = new ArrayList<>();
        boolean hasAttendee = false;
        try {
            List<Customer> src = isVideoWall() ? mVideoWallList : getAdderList();
            // The source is copied before iteration so later changes to it do not affect this
            // pass.
            List<Customer> copyList = new ArrayList<>(src);
            for (Customer customer : copyList) {
                adderList.add(customer);
                if (customer.micOn()) {
                    onlineList.add(customer);
                }
                if (!hasAttendee && customer.isAttendee()) {
                    hasAttendee = true;
                }
            }
        } catch (Throwable t) {
            LogUtil.e("MeetingActivity", "refreshCustomer, err:", t);
        }
        // Sorting is done outside the lock so that the locked section stays short.
        LayoutPosHelper.sortParticipant(adderList);
        LayoutPosHelper.sortParticipant(onlineList);
        // Clearing, refilling and refreshing the dialog run under the list's monitor, so code
        // synchronized on it never sees the empty gap.
        synchronized (mParticipantList) {
            mParticipantList.clear();
            mParticipantList.addAll(adderList);
            if (mParticipantDialog != null) {
                mParticipantDialog.refreshCustomer(hasAttendee, onlineList);
            }
        }
        showParticipant();
    };

    private final Runnable mBoardCheck = () -> {
        String shareUserId = getConferenceModel().getBoardShareUserId();
        boolean boardSharing = isWBShareMode();
        LogUtil.i("MeetingActivity", "mBoardCheck:", shareUserId, ", boardSharing:", boardSharing);
        if (!TextUtils.isEmpty(shareUserId)) {
            // A non-empty share id starts the board, as local when the id is the local user's. An
            // empty id closes a board that is still shown.
            startBoard(mRtcUserId.equals(shareUserId), getConferenceModel().useV2Board);
        } else if (boardSharing) {
            closeShareBoard();
        }
    };

    private final Callback<byte[]> mUsbHidCallback = bytes -> {
        // This handler expects at least two bytes. It acts only with the USB mic type and this exact
        // two-byte prefix.
        if (SPUtil.getInstance().getMicType() == ConferenceManager.MicType.USB && bytes[0] == 1 && bytes[1] == 7) {
            RemindDialog dialog = getRemindDialog(String.valueOf(1));
            // A showing reminder "1" is confirmed. Otherwise the mic is toggled and the pending
            // flag marks the request for later handling.
            if (dialog != null && dialog.isShowing()) {
                dialog.findViewById(R.id.fb_confirm).performClick();
            } else {
                mPendingAssistApplyMic = true;
                onClick("mic");
            }
        }
    };

    private final Runnable mCheckMicRunnable = () -> {
        LogUtil.i("MeetingActivity", "mCheckMicRunnable");
        boolean assistMic = SPUtil.getInstance().getMicType() == ConferenceManager.MicType.USB;
        // built-in commercial mic, or a linked TV with a built-in mic and no assist mic: check recording conflict
        if (TvUtil.isCommercialBuiltInMic() || (TvUtil.isLinkTv() && !TvUtil.noBuiltInMic() && !assistMic)) {
            micErrorRemind(DeviceStatusManager.checkRecordingConflict());
        } else {
            // Other setups use the general mic check.
            DeviceStatusManager.get().checkMic();
        }
    };

    /**
     * Runs for 3600000 ms (one hour) and ticks each second.
     */
    private final CountDownTimer mFinishTimer = new CountDownTimer(3600000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The countdown shows only in the last minute. For example, 45000 ms left displays
            // "45" seconds.
            if (millisUntilFinished <= 60000) {
                String seconds = String.valueOf((int) (millisUntilFinished / 1000));
                mDownTimerTv.setText(getString(R.string.second, seconds));
                mDownTimerLayout.setVisibility(View.VISIBLE);
            } else {
                mDownTimerLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFinish() {
            // On expiry the reminder is posted and the finish event is sent before the activity
            // closes.
            EventBus.getDefault().post(new RemindEvent(getString(R.string.auto_finish_meeting_remind)));
            sendFinishRemindEvent(false);
            finish();
        }
    };


    public String getCurrentActivated() {
        return mCurActivated;
    }

    public boolean isVoiceActivating() {
        return mActivateEnabled;
    }

    public String getRtcUserId() {
        return mRtcUserId;
    }

    @Override
    public void onDeviceChange(String deviceId, HiCloudRTCBase.DeviceType deviceType,
            HiCloudRTCBase.DeviceState deviceState) {
        boolean isCamera =
                deviceType == HiCloudRTCBase.DeviceType.Camera ||
                        deviceType == HiCloudRTCBase.DeviceType.CameraMic;
        boolean isMic =
                deviceType == HiCloudRTCBase.DeviceType.Mic ||
                        deviceType == HiCloudRTCBase.DeviceType.CameraMic ||
                        deviceType == HiCloudRTCBase.DeviceType.SpeakerMic;
        LogUtil.i(TAG, "onDeviceChange:", deviceId, ", ", deviceType, ":", deviceState, ", camera:",
                isCamera, ", mic:", isMic);
        switch (deviceState) {
        case Add:
            if (isCamera) {
                LogUtil.w(TAG, "onDeviceChange, camera, camera change closing:",
                        mCameraChangeClosing);
                if (mConfig.openCamera) {
                    // A camera Add during a switch is only recorded; onCameraChange(false)
                    // performs the reopen once the switch has ended, so the two paths never both
                    // restart video.
                    if (!mCameraChangeClosing) {
                        reOpenCamera();
                    } else {
                        mNeedReopenCameraAfterChange = true;
                    }
                }
            }
            break;
        case Disconnect:
            if (isCamera) {
                if (BaseUtil.isRk3588()) {
                    int id = NumberUtil.str2Int(getConferenceManager().getCurrentCameraId());
                    if (id == 0) {
                        // camera 0 on rk3588 is the hdmi input, not a removable camera
                        LogUtil.w(TAG, "onDeviceChange, ignore rk3588 hdmi camera");
                        return;
                    }
                }
                String tip =
                        getString(R.string.device_type_camera) + getString(R.string.device_state_remove);
                // The camera is closed and mReconnectCamera set so a later Add brings it back; the
                // reminder dialog is only shown while in front.
                openOrCloseLocalCamera(false);
                mReconnectCamera = true;
                runOnUiThread(() -> {
                    if (isFront) {
                        showCameraRemindDialog(tip, false);
                    }
                });
            }
            break;
        default:
            break;
        }
    }

    public void reOpenCamera() {
        // Only a camera closed by a Disconnect is reopened, and only while the activity is in
        // front.
        if (mReconnectCamera) {
            if (!isFront) {
                return;
            }
            LogUtil.i(TAG, "reopenCamera, stack:", BaseUtil.getCallStack());
            // Removing the pending runnable before posting debounces bursts of Add events into one
            // reopen 500 ms after the last one.
            mGridRl.removeCallbacks(reOpenCameraRunnable);
            mGridRl.postDelayed(reOpenCameraRunnable, 500);
        }
    }

    public void reOpenMic() {
        // The flag makes this a one-shot reopen per mic loss; it is cleared so a second connect
        // event does not toggle the mic again.
        if (mReconnectMic) {
            openOrCloseLocalMic(true);
            mReconnectMic = false;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (!isTipShowing()) {
            // The tip layout is restored only for key or remote navigation and only if not already
            // showing.
            if (!mRootCl.isInTouchMode()) {
                showTipLayout(true);
            }
        }
    }

    private void startNotificationService() {
        if (BaseUtil.isMeetingBox()) {
            return;
        }
        LogUtil.i(TAG, "startNotificationService");
        bindService(new Intent(this, FrontService.class), mConnection,
                Context.BIND_AUTO_CREATE);
    }

    private void stopNotificationService() {
        // unbindService throws IllegalArgumentException when nothing is bound, as on a meeting box
        // where binding is skipped; the catch keeps teardown going.
        try {
            if (mNotificationBinder != null) {
                // The foreground notification is only closed on API 26 and above, before its
                // channel is deleted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mNotificationBinder.stopForegroundNotification();
                    mNotificationBinder.closeNotification();
                }
            }
            if (mConnection != null) {
                unbindService(mConnection);
                mNotificationBinder = null;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "stopNotificationService crash:", e.getMessage());
        }
    }

    public boolean canStopShare() {
        ChatWindowLayout shareWindow = getShareWindow();
        if (shareWindow == null) {
            return false;
        }
        // Only the sharer itself or an authorized local user may stop a share; with no share
        // window nothing can be stopped.
        return shareWindow.mCustomer.isLocalUser() ||
                mLocal.mCustomer.isAuthorized();
    }

    @Override
    public boolean canControlBoard() {
        return TextUtils.equals(getConferenceModel().getBoardShareUserId(), mRtcUserId) ||
                mLocal.mCustomer.isAuthorized();
    }

    @Override
    public void onStopBoardShare() {
        Customer shareUser = findCustomer(getConferenceModel().getBoardShareUserId());
        // A local sharer updates its own info; a remote sharer is stopped through a rights request
        // addressed to that user.
        if (shareUser.isLocalUser()) {
            getConferenceManager().applyChangeUserInfo("030700", "");
        } else {
            getConferenceManager().manageUserRight("020403", "",
                    shareUser.getCustomerId(), shareUser.getDeviceType(), shareUser.getDeviceId());
        }
    }

    @Override
    public void onNeedApplyShare() {
        Customer mCustomer = mLocal.mCustomer;
        showRemindDialog(RemindDialogType.APPLY_SHARE,
                getString(R.string.dialog_apply_share), confirm -> {
                    if (confirm) {
                        getConferenceManager().requestApply("040300",
                                "");
                        ToastUtil.showTV(R.string.share_request_send);
                    }
                    PairManager.get().sendAction("applyDialog",
                            "3_1");
                });
    }

    @Override
    public void onBoardShareClick() {
        LogUtil.i(TAG, "onBoardShareClick, id:", getConferenceModel().getBoardShareUserId());
        // Taking over while anything else is shared needs confirmation in a private conference and
        // is refused in a public one.
        if (isWBShareMode() || isSharing() || isShareOwnScreen()) {
            Customer shareUser = getConferenceModel().getShareUser();
            String shareTip =
                    shareUser == null ? getString(R.string.share_other) : shareUser.getMeetingNickName();
            if (getConferenceManager()
                    .isPrivate(getConferenceModel().getConferenceId())) {
                showRemindDialog(
                        getString(R.string.stop_other_share_to_start_share, shareTip),
                        positive -> {
                            if (positive) {
                                getConferenceModel().setBoardShareUserId(mRtcUserId);
                                getConferenceManager()
                                        .applyChangeUserInfo("030701", "");
                            }
                        });
            } else {
                ToastUtil.showTV(R.string.share_disable_tips);
            }
        } else {
            getConferenceModel().setBoardShareUserId(mRtcUserId);
            getConferenceManager().applyChangeUserInfo("030701", "");
        }
    }

    @Override
    public void onHdmiShareClick() {
        onHdmiIn();
    }

    @Override
    public void onScreenShareClick() {
        // Matching devices use the local share path instead of a MediaProjection capture request.
        if (TvUtil.isHisense()) {
            if (TvUtil.matchDevice("hi.+v811")) {
                openLocalShare(6, true);
                return;
            }
        }
        requestScreenCapture(true);
    }

    public void refreshBoardPage() {
        if (isMiaWBSharing()) {
            ((WbBaseFragment) mWBFragment).refreshCurrentPage();
        }
    }

    public static void launch(Context context, ConferenceConfig config) {
        LogUtil.w(TAG, "launch:", context);
        // HDMI display is left first so the meeting does not start underneath it.
        HdmiShowActivity.exitHdmi();
        Intent intent = new Intent(context, MeetingActivity.class);
        // Required because context may be a non-Activity context such as a service or the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_jump_meeting", config);
        intent.putExtra("inviter", config.inviter);
        context.startActivity(intent);
    }

    public static boolean exist() {
        return AppExitManager.getInstance().find(MeetingActivity.class) != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate:", savedInstanceState);

        // Keeps the display on for the whole meeting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // MediaProjectionManager exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjectionManager =
                    (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        setContentView(R.layout.activity_meeting);

        mBusiness = new MeetingBusiness(this);
        TvUtil.setMicDevice(null);

        // The UI is built before the restore check so finish() on a killed restore leaves a valid
        // content view.
        initUI();
        // A restore flagged "killed" cannot resume the meeting, so the user is sent back to
        // EnterActivity.
        if (savedInstanceState != null) {
            boolean killed = savedInstanceState.getBoolean("killed");
            if (killed) {
                LogUtil.e(TAG, "onCreate, finish killed");
                startActivity(new Intent(this, EnterActivity.class));
                finish();
                return;
            }
        }
        if (!parseIntent()) {
            return;
        }
        mRtcUserId =
                RtcUserUtil.getRtcUserId(BaseUtil.getDeviceId(), BaseUtil.getDeviceType(),
                        NumberUtil.str2Int(mConfig.userId));
        LogUtil.i(TAG, "initData, local rtcUserId:", mRtcUserId, " - ",
                getConferenceManager().getLocalRtcUserId());

        // An empty adder list means the activity was started without a joined meeting; mValidPage
        // stays false in that case and in the early returns above.
        if (getAdderList().size() == 0) {
            LogUtil.e(TAG, "onCreate, killed wrong start");
            startActivity(new Intent(this, EnterActivity.class));
            finish();
            return;
        }

        mValidPage = true;
        // The board is public exactly when the conference is not private.
        boolean publicBoard = !getConferenceManager().isPrivate(mConfig.conferenceId);
        BoardMain.init(BaseUtil.sApp, mRtcUserId, BaseUtil.getDeviceType(), BaseUtil.getDeviceId(),
                publicBoard);

        // mLocal must be set before initView and initData, which read the local window and
        // customer.
        mLocal = getWindow(mRtcUserId);
        mLocal.mCustomer = getConferenceManager().findCustomer(mRtcUserId);
        LogUtil.i(TAG, "initData, local:", mLocal.mCustomer);

        initView();

        initData();

        mBusiness.onCreate(this);

        EventBus.getDefault().register(this);

        startNotificationService();

        registerReceiver();

        TvUtil.onMeetingStart();
        refreshFinishTimer();
        ExternalProvider.notifyInMeeting();
        UsbHidUtil.get().setReadListener(mUsbHidCallback);
        UsbHidUtil.get().onJoinMeeting(SPUtil.getInstance().getMicType() == ConferenceManager.MicType.USB);

        if (mIsCustomerService) {
            checkPermissionRemind((granted) -> {
                if (mConfig.openCamera) {
                    openOrCloseLocalCamera(true);
                }
                if (mConfig.openMic) {
                    openOrCloseLocalMic(true);
                }
            }, RequestPermissionType.CustomerService);
        }
    }

    public void onMicChange(boolean connected, boolean hasMic) {
        onMicChange(connected, hasMic, true);
    }

    public void onStopMicAvoidConflict() {
        onMicChange(false, false, false);
    }

    /**
     * connected false means a local stop rather than a device event: no user-info update, no
     * toast, and no reopen. onStopMicAvoidConflict uses this to silence audio and mic detection
     * without a reminder.
     */
    private void onMicChange(boolean connected, boolean hasMic, boolean remindMic) {
        LogUtil.e(TAG, "onMicChange, onConnection:", connected, ", hasMic:", hasMic, ", remindMic:",
                remindMic);
        if (connected) {
            mMicDisconnect = !hasMic;
            getConferenceManager().applyChangeUserInfo(
                    hasMic ? "031301" : "031300", "");
        }
        if (!hasMic) {
            // An open mic is switched off and marked for reopen; local audio is stopped in every
            // no-mic case, even when the mic was already closed.
            if (mConfig.openMic) {
                realSwitchMic();
                mReconnectMic = true;
                if (connected) {
                    ToastUtil.showTV(R.string.device_err_mic_disconnect);
                }
            }
            getConferenceManager().stopLocalAudio();
        }

        if (remindMic) {
            micErrorRemind(!hasMic);
        }
        getConferenceManager().enableDetectMic(hasMic);
        // Reopen only once a real device is present again, after detection is re-enabled.
        if (connected && hasMic) {
            reOpenMic();
        }
    }

    public void onCameraChange(boolean change) {
        // While the settings dialog is open and a switch is already under way, repeated
        // notifications are ignored so restoreVideo is not overwritten with the already stopped
        // state.
        if (mSettingDialog != null && mSettingDialog.isShowing()) {
            if (mCameraChangeClosing) {
                LogUtil.i(TAG, "onCameraChange settingDialog is showing");
                return;
            }
        }
        LogUtil.e(TAG, "DeviceStatusManager, onCameraChange:", change,
                ", restoreVideo:", restoreVideo, ", needReopen:", mNeedReopenCameraAfterChange);
        // Entering a camera switch remembers whether video was on and stops it; leaving it either
        // runs a reopen deferred by a device Add or restarts video only if it was on before, then
        // clears restoreVideo so a later switch starts fresh.
        mCameraChangeClosing = change;
        if (mCameraChangeClosing) {
            restoreVideo = mConfig.openCamera;
            getConferenceManager().stopLocalVideo();
        } else {
            if (mNeedReopenCameraAfterChange) {
                reOpenCamera();
                mNeedReopenCameraAfterChange = false;
            } else {
                if (restoreVideo) {
                    startLocalVideo();
                }
            }
            restoreVideo = false;
        }
    }


    private void initUI() {
        mParentRl = findViewById(R.id.rl_root);
        mRootCl = findViewById(R.id.cl_meeting);
        mNetStatusTv = findViewById(R.id.tv_net_status);
        mNetStatusImg = findViewById(R.id.img_net_status);
        mNetStatusLayout = findViewById(R.id.layout_net_status);
        mDownTimerTv = findViewById(R.id.tv_down_timer);
        mDownTimerLayout = findViewById(R.id.layout_down_timer);
        mLeftImg = findViewById(R.id.image_left);
        mRightImg = findViewById(R.id.image_right);
        mGridRl = findViewById(R.id.rl_grid_parent);
        mPresenterLargeRl = findViewById(R.id.fl_presenter_large);
        mPresenterLarge2Rl = findViewById(R.id.fl_presenter_large2);
        mPipSmallRl = findViewById(R.id.rl_pip_small);
        mWindowRv = findViewById(R.id.rv_presenter_window);
        mSubtitleGrilRv = findViewById(R.id.rv_subtitle);
        mSubtitleSpeakerRv = findViewById(R.id.rv_subtitle_speaker);
        mFullScreenRl = findViewById(R.id.rl_full_screen_parent);
        mWhiteBoardRl = findViewById(R.id.rl_white_board);
        mShareNameLl = findViewById(R.id.ll_name_share);
        mShareNameTv = findViewById(R.id.tv_share_name);

        mTouchRl = findViewById(R.id.rl_touch);
        mChatButtonRl = findViewById(R.id.cl_chat_control);
        mButtonRl = findViewById(R.id.rl_chat_control);
        mMeetingIdTv = findViewById(R.id.tv_meeting_id);
        mMeetingThemeTv = findViewById(R.id.tv_meeting_theme);
        mGradientView = findViewById(R.id.view_gradient);
        mKeyTipRl = findViewById(R.id.kt_tip);
        mHideFocusV = findViewById(R.id.v_focus);
        mSubtitleRl = findViewById(R.id.rl_subtitle);
        mSubtitleSpeakerRl = findViewById(R.id.rl_subtitle_speaker);

        mMoreDialogBgRl = findViewById(R.id.rl_more);
        mLoadingIv = findViewById(R.id.img_loading);
        mLoadingRl = findViewById(R.id.layout_loading);

        mVirtualParent = findViewById(R.id.rl_virtual_parent);
        mFloatParticipantV = findViewById(R.id.rl_sub_participant);
        mCountDownTv = findViewById(R.id.tv_count_down);

        mRightImg.setOnClickListener(this);
        mLeftImg.setOnClickListener(this);

        mSubtitleGrilRv.setNestedScrollingEnabled(false);
        mSubtitleSpeakerRv.setNestedScrollingEnabled(false);
        mSubtitleSpeakerRv.setFocusable(false);
        tvToast = findViewById(R.id.tv_vr_toast);
        mSignQrLayout = findViewById(R.id.rl_qr_sign);
        mSignQl = findViewById(R.id.ql_sign_in);

        mRecordCloudRl = findViewById(R.id.rl_record_cloud);
        mRecordCloudTv = findViewById(R.id.tv_record_cloud);

        mCommentRl = findViewById(R.id.rl_comment);
        mCommentIv = findViewById(R.id.iv_comment);

        mMiniMenuML = findViewById(R.id.ml_mini);
        // Checks run in order: reconnecting, comment permission, share window present, share
        // window large. Each failure shows a message or logs, then returns before any state
        // changes.
        mCommentIv.setOnClickListener(v -> {
            if (mIsReconnecting) {
                ToastUtil.showTV(R.string.net_reconnect_tip);
                return;
            }
            int commentPermit = getConferenceModel().getCommentPermit();
            // Permit 3 blocks comments for everyone. Permit 0 blocks them only when the sharer is
            // not the local user.
            boolean noAllowShare = commentPermit == 3;
            ChatWindowLayout shareWindow = getShareWindow();
            if (shareWindow == null) {
                LogUtil.e("MeetingActivity", "shareWindow is empty");
                return;
            }
            boolean localUser = shareWindow.mCustomer.isLocalUser();
            if (noAllowShare || (!localUser && commentPermit == 0)) {
                String content = noAllowShare ? getString(R.string.share_not_allow_comment) :
                        getString(R.string.comment_edit_no_permit);
                showRemindDialog(content, false)
                        .setRemindBtnText(getString(R.string.iknow), null);
                return;
            }
            if (shareWindow != null) {
                // Comments can start only from a share window shown large. A small one gets a
                // reminder instead.
                if (!shareWindow.isLargeWindow()) {
                    showRemindDialog(getString(R.string.comment_in_small_window), false)
                            .setRemindBtnText(getString(R.string.iknow), null);
                    return;
                }
                // A board share is folded in place. Any other share sends a change request and
                // sets mCommentStarter so this device is known as the one that asked.
                if (shareWindow.isShareBoard()) {
                    shareWindow.fold(false, true);
                } else {
                    mCommentStarter = true;
                    getConferenceManager().applyChangeUserInfo("030721", "");
                }
                // SPEAKER_DUAL is switched to PIP mode and the non-full layout redrawn once a
                // comment is started.
                if (mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_DUAL) {
                    setLayoutMode(LayoutMode.PIP);
                    refreshNoFullLayout();
                }
            }
        });

        mMiniMenuML.setActivity(this);
        mMiniMenuML.setClickListener(this);

        mKeyTipRl.setHeightChangeCallBack(this::changeParticipantVTop);
        // In touch mode the button bar and the comment button are shown at once instead of waiting
        // for key input.
        if (mMiniMenuML.isInTouchMode()) {
            if (isShowButtonRl()) {
                controlButton();
            }
            showCommentBtn(true);
        }
    }

    /**
     * Callbacks are registered before refreshJoinMeetingData so updates it triggers reach this
     * activity. Capture starts here only if the RTC engine is already ready.
     */
    private void initData() {
        boolean dualScreen = showDualScreen();
        LogUtil.w("MeetingActivity", "initData, dualScreen:", dualScreen);
        ConferenceManager manager = getConferenceManager();
        PadController.get().addActionListener(mPadControl);

        manager.addChatCallback(this);
        manager.setConferenceCallback(this);
        manager.addUserChangeCallback(this);
        manager.setDeviceChangeCallback(this);
        manager.setSpeechRecognitionParam();
        showSecondDisplay();
        if (manager.isRtcReady()) initAVCapture();
        refreshJoinMeetingData(false);
        mKeyTipRl.changeFirst(KeyTipLayout.Type.MENU_HIDE);

        // Button bar hides on its own after 10 * 1000 ms, i.e. 10 s.
        mButtonRl.postDelayed(mHideButtonRunnable, 10 * 1000);

        // Only D-pad key-down events are consumed, and they bring focus back. Key-ups and all
        // other keys return false and pass on.
        mHideFocusV.setOnKeyListener((v, keyCode, event) -> {
            boolean ret = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        LogUtil.i("MeetingActivity", "hidefocus:", keyCode, ", keyCode -> ", event.getKeyCode());
                        ret = true;
                        resumeFocus();
                        break;
                }
            }
            return ret;
        });
        refreshLocalNetStatus(mNetStatus);
        mChatButtonRl.showButton(showDualScreen(), mIsVr && mVrData != null, canSwitchVr(), mIsCustomerService);
        showParticipant();
        manager.queryVRScenes(false);
        // Created last. onActivityResult checks it for null, so a capture result that arrives
        // earlier is dropped.
        screenCaptureManager = new ScreenCaptureManager(mVirtualParent);
    }

    private void initAVCapture() {
        LogUtil.i("MeetingActivity", "initAVCapture");
        // Posted to the UI thread so callers on any thread can start audio and the mic and camera
        // listeners.
        runOnUiThread(() -> {
            enableLocalAudio();
            DeviceStatusManager.get().listen(micListener, true);
            DeviceStatusManager.get().listen(cameraListener, true);
        });
    }

    /**
     * Needs both the activation flag and a second display. Either being false hides dual-screen
     * features.
     */
    public boolean showDualScreen() {
        return mDualModeActivate && HdmiUtil.hasMultiDisplay();
    }

    private void showVrTipDialog() {
        // Shown at most once at a time: skipped when the tip or the VR group dialog already
        // exists, or when pan-tilt is open.
        if (mIsVr && !TvUtil.openPanTilt() && mVrTipDialog == null && mVrGroupSelectDialog == null) {
            mVrTipDialog = new VrTipDialog(this);
            mVrTipDialog.show();
        }
    }

    public boolean canSwitchVr() {
        // Only the meeting creator may switch VR. The local id is compared as a string with the
        // creator id, rightVrSwitch must be 1, and the device must support VR.
        return TextUtils.equals(mConfig.userId, String.valueOf(getConferenceModel().mCreateCustomerId)) &&
                getConferenceModel().rightVrSwitch == 1 && BaseUtil.supportVR();
    }

    /**
     * refreshLayout is true when the VR state actually changed. Only then are windows updated, the
     * current layout remembered, and the second display reset.
     */
    private void refreshVrMode(boolean refreshLayout) {
        LogUtil.i("MeetingActivity", "refreshVrMode:", mIsVr, ", changed:", refreshLayout);
        mChatButtonRl.showButton(showDualScreen(), mIsVr && mVrData != null, canSwitchVr(), mIsCustomerService);
        refreshMenuDialog();
        if (refreshLayout) {
            for (ChatWindowLayout win : mWindows.values()) {
                win.setIsVr(mIsVr);
                win.setTransparent(mIsVr);
                if (mIsVr) {
                    // In VR each window is detached from its parent so it can be placed again.
                    ViewUtil.removeParent(win);
                }
            }
        }
        if (isShareMode()) {
            if (mIsVr) {
                // Remembering only on a real change keeps repeated calls from saving the VR layout
                // over the one to restore.
                if (refreshLayout) rememberLayoutMode();
                setLayoutMode(LayoutMode.PIP);
                mLayoutFlag = ChatLayoutHelper.Flag.PIP_DOWN;
            } else {
                recoverLayoutMode();
                if (isGridMode()) {
                    // Leaving VR while sharing and landing in grid: a positive capture type gives
                    // SPEAKER mode with SPEAKER_DOWN, otherwise PIP mode.
                    if (mCapType > 0) {
                        setLayoutMode(LayoutMode.SPEAKER);
                        setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_DOWN);
                    } else {
                        setLayoutMode(LayoutMode.PIP);
                    }
                }
            }
        } else {
            if (mIsVr) {
                if (refreshLayout) {
                    rememberLayoutMode();
                }
                setLayoutMode(LayoutMode.GRID);
            } else if (isFocusMode() || isLookHimMode()) {
                recoverLayoutMode();
                if (isGridMode() || isDualMode() || isPipMode()) {
                    rememberLayoutMode();
                    if (isDualMode()) {//dual要去掉flag
                        this.setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_RIGHT);
                    }
                    setLayoutMode(LayoutMode.SPEAKER);
                    refreshLayout();
                }
            } else {
                recoverLayoutMode();
            }
        }
        // VR clears the voice-activated speaker. Non-VR restores mIngoreActivated, releases the
        // virtual scene and hides the VR toast.
        if (mIsVr) {
            handleVoiceActivate(null, false);
            refreshCustomerList(false);
        } else {
            handleVoiceActivate(mIngoreActivated, true);
            VirtualSceneManager.get().release();
            tvToast.setVisibility(View.GONE);
        }
        showParticipant();
        // Local video fills its window in VR and fits it otherwise.
        mLocal.mRender.getRender().setScalingMode(mIsVr ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit);
        refreshLayout();
        // Extend mode only. While sharing, the second display is shown again with the share
        // layout. Without sharing it returns to single layout outside VR and is dismissed in VR.
        if (refreshLayout && isDualScreenExtending()) {
            LogUtil.i("MeetingActivity", "refreshVrMode, reset secondDisplay, share:", isSharing(), ", vr:", mIsVr);
            if (isSharing()) {
                _showSecondDisplay();
                if (secondDisplayShowing()) {
                    mMeetingSecondDisplay.refreshShareLayout();
                }
            } else {
                if (!mIsVr) {
                    _showSecondDisplay();
                    if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.changeSingleLayout();
                    }
                } else {
                    dismissSecondDisplay();
                }
            }
        }
        updateHideFocus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("MeetingActivity", "onActivityResult:", requestCode, " -> ", resultCode, ", ", data);
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (OverlayPermissionHelper.isOverlayPermissionEnable(this)) {
                showSecondDisplay();
            }
        } else if (requestCode == REQ_CAP_SHARE) {
            if (resultCode == RESULT_OK) {
                mRecorderConnection = new ScreenRecorder.RecorderConnection();
                ScreenRecorder.startRecord(this, mRecorderConnection, resultCode, data, null);
                mScreenCaptureIntent = data;
            }
        } else if (requestCode == REQ_CAP_PIC) {
            if (resultCode == RESULT_OK) {
                if (mediaProjectionManager != null && screenCaptureManager != null) {
                    MediaProjection mediaProjection = mediaProjectionManager.getMediaProjection(resultCode, data);
                    screenCaptureManager.screenCapture(mediaProjection);
                }
            }
        } else if (requestCode == REQ_CAP_RECORD) {
            if (resultCode == RESULT_OK) {
                mRecorderConnection = new ScreenRecorder.RecorderConnection();
                // Recording directory is worked out once and reused by later recordings. An empty
                // theme falls back to the local nickname plus the launch_meeting text.
                if (mRecorderDir == null) {
                    String ongoingTheme = getConferenceManager().meetingInfo.ongoingTheme;
                    mRecorderDir = ScreenRecorder.getRecordName(TextUtils.isEmpty(ongoingTheme) ?
                            mLocal.mCustomer.getMeetingNickName() + getString(R.string.launch_meeting) : ongoingTheme);
                }
                ScreenRecorder.startRecord(this, mRecorderConnection, resultCode, data, mRecorderDir);
            }

        } else if (requestCode == REQ_PERMISSION_WINDOW) {
            if (OverlayPermissionHelper.isOverlayPermissionEnable(this)) {
                onScreenShareClick();
            }
        }
    }

    /**
     * Returns early when the mode is unchanged. The one exception is extend mode with the second
     * display not showing, so extend can show it again.
     */
    public void switchDualScreenMode(boolean isExtend) {
        DualScreenModeDialog.DualScreenMode changeMode = isExtend ? DualScreenModeDialog.DualScreenMode.EXTEND
                : DualScreenModeDialog.DualScreenMode.COPY;
        if (dualScreenMode == changeMode && (!isDualScreenExtending() || secondDisplayShowing())) {
            return;
        }
        LogUtil.i("MeetingActivity", "switchDualScreenMode:", changeMode);
        if (changeMode == DualScreenModeDialog.DualScreenMode.COPY) {
            // Share user and window are read before the second display is dismissed. The share is
            // then reopened on the main display.
            String shareUserId = mMeetingSecondDisplay == null ? null : mMeetingSecondDisplay.getShareUser();
            ChatWindowLayout shareWindow = getShareWindow();
            dismissSecondDisplay();
            dualScreenMode = changeMode;
            if (!TextUtils.isEmpty(shareUserId)) {
                setEnlarge(null);
                recoverLayoutMode();
                openShareScreen(shareUserId, true, false);
                if (shareWindow != null && shareWindow.isShareBoard()) {
                    mShareWindow.addCommentLayout(shareWindow);
                }
                mShareWindow.setShareStatus(getConferenceModel().windowShareStatus);
            }
        } else if (changeMode == DualScreenModeDialog.DualScreenMode.EXTEND) {
            String shareUserId = mShareUser;
            // Capture type is saved and set to -1 while the share is closed. It is restored before
            // reopening, so the reopened share keeps the original type.
            int capType = mCapType;
            ChatWindowLayout shareWindow = getShareWindow();
            if (!TextUtils.isEmpty(shareUserId)) {
                setCapType(-1);
                openShareScreen(shareUserId, false, false, false, false);
            }
            dismissSecondDisplay();
            dualScreenMode = changeMode;
            showSecondDisplay();
            checkShowSecondSharing();
            if (!TextUtils.isEmpty(shareUserId)) {
                setCapType(capType);
                openShareScreen(shareUserId, true, false);
                if (shareWindow != null && shareWindow.isShareBoard()) {
                    getShareWindow().addCommentLayout(shareWindow);
                }
                getShareWindow().setShareStatus(getConferenceModel().windowShareStatus);
            }
        }
        // 0: single display, 1: copy, 2: extend
        PairManager.get().sendMeetingControl("dualScreen",
                HdmiUtil.hasMultiDisplay() ? isExtend ? 2 : 1 : 0);
        // Reports whether the second display is really showing after the switch, not which mode
        // was asked for.
        reportSecondDisplay(secondDisplayShowing());
    }

    private void checkShowSecondSharing() {
        // Skipped while a second-display replacement is already running. A substream share passes
        // true and a board-only share passes false.
        if (!secondReplacing()) {
            boolean isSub = !TextUtils.isEmpty(getConferenceModel().getSubStreamUserId());
            boolean isBoard = !TextUtils.isEmpty(getConferenceModel().getBoardShareUserId());
            if (isSub || isBoard) {
                replaceSecondDisplay(true, isSub);
            }
        }
    }

    public boolean isDualScreenExtending() {
        return dualScreenMode == DualScreenModeDialog.DualScreenMode.EXTEND;
    }


    private void dismissSecondDisplay() {
        if (secondDisplayShowing()) {
            mMeetingSecondDisplay.dismiss();
        }
        // Nulled so that ensureSecondDisplay builds a fresh instance next time.
        mMeetingSecondDisplay = null;
        // Polling stops whenever the second display goes away.
        if (isPolling()) {
            startPolling(false);
            getConferenceManager().applyChangeUserInfo("031800", null);
        }
        reportSecondDisplay(false);
        // Focus and look-him layouts are rebuilt for the main screen only, in SPEAKER layout mode.
        if (isFocusMode() || isLookHimMode()) {
            if (isDualMode()) {
                setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_RIGHT);
            }
            if (isFocusMode()) {
                ChatWindowLayout window = getWindow(getFocusRtcId());
                window.setIdentification(getString(R.string.rights_focus_video));
                showIdentification(window,true);
            }
            setLayoutMode(LayoutMode.SPEAKER);
            refreshLayout();
        }
    }

    private void showIdentification(ChatWindowLayout layout, boolean visibility) {
        layout.showIdentification(visibility);
        if (visibility) {
            setIdentificationTop(layout);
        }
    }

    /** 云录制时，认证信息需要下移 */
    private void setIdentificationTop(ChatWindowLayout window) {
        // The label is moved down only while cloud recording and the layout flag is not SPEAKER_UP.
        window.setIdentificationTop(mRecordingCloud && mLayoutFlag != ChatLayoutHelper.Flag.SPEAKER_UP);
    }

    /**
     * 显示用于扩展的第二显示屏
     */
    private void showSecondDisplay() {
        LogUtil.i(TAG, "showSecondDisplay:",mIsVr,", ",isShareMode());
        if (!mIsVr || isShareMode()) {
            _showSecondDisplay();
        }
    }

    private void _showSecondDisplay() {
        // A dialog must not be attached to a finishing or destroyed activity, so nothing is shown
        // or dismissed then.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (showDualScreen()) {
            if (OverlayPermissionHelper.isOverlayPermissionEnable(this)) {
                try {
                    ensureSecondDisplay();
                    if (mMeetingSecondDisplay != null) {
                        mMeetingSecondDisplay.show();
                        reportSecondDisplay(true);
                    }
                } catch (Throwable e) {
                    LogUtil.e(TAG, "showSecondDisplay error:", e.getMessage());
                }
            } else {
                // Without overlay permission nothing is shown now; the user is sent to the
                // settings screen with request code 1.
                OverlayPermissionHelper.requestSettingCanDrawOverlays(this, OVERLAY_REQUEST_CODE);
            }
        } else {
            dismissSecondDisplay();
        }
    }

    /**
     * 主动告知服务器当前的双屏状态
     * @param dual 第二屏幕是否正在显示
     */
    private void reportSecondDisplay(boolean dual) {
        String cmd;
        // When extension is off or there is only one display, the same command is sent whatever
        // dual is.
        if (!mDualExtend || !HdmiUtil.hasMultiDisplay()) {
            cmd = "031700";
        } else if (dual) {
            cmd = "031702";
        } else {
            cmd = "031701";
        }
        getConferenceManager().applyChangeUserInfo(cmd, null);
    }

    /** 副屏幕是否正在显示 */
    public boolean secondDisplayShowing() {
        return mMeetingSecondDisplay != null && mMeetingSecondDisplay.isShowing();
    }

    /**
     * 会议界面是否已从主屏父布局移走(在副屏显示)
     */
    public boolean secondReplacing() {
        // The UI counts as moved out when cl_meeting is no longer found under mParentRl.
        boolean replacing = mParentRl.findViewById(R.id.cl_meeting) == null;
        LogUtil.i(TAG,"secondReplacing:",replacing);
        return replacing;
    }

    /**
     * 共享场景下第二屏幕是否显示白板
     */
    public boolean secondBoardShowing() {
        return secondDisplayShowing() && isWBShareMode();
    }

    /**
     * 在主屏和副屏之间交换会议界面与白板或共享UI
     * @param replace 是否把会议界面放到副屏
     * @param showWB 是否显示白板
     */
    public void replaceSecondDisplay(boolean replace, boolean showWB) {
        // Acts only while the second display is showing. Moving the UI back to the main screen is
        // always allowed; moving it out needs extending mode or the UI already being on the second
        // screen.
        if (secondDisplayShowing() && (!replace || isDualScreenExtending() || secondReplacing())) {
            LogUtil.i(TAG,"replaceSecondDisplay, replace:",replace,", flag:",showWB);
            // When moving out, showWB decides what comes to the main screen. When moving back, it
            // depends on whether a window was earlier taken from the second screen, which leaves
            // mSecondDisplayWindow non-null.
            boolean wbPlacing = replace ? showWB : mSecondDisplayWindow != null;
            // Both views are detached before being re-added to a new parent, because Android
            // refuses to add a view that still has a parent.
            ViewUtil.removeParent(mRootCl);
            ViewUtil.removeParent(mCountDownTv);
            // In VR sign mode the whiteboard view is never moved between screens; only the layout
            // mode changes.
            final boolean vr = isVr() && VirtualSceneManager.get().inSignMode();
            if (replace) {
                if (wbPlacing) {
                    // 把副屏的共享UI移到主屏
                    RelativeLayout wbUi = (RelativeLayout) mMeetingSecondDisplay.mParent.findViewById(R.id.layout_single_window);
                    if (wbUi != null) {
                        mSecondDisplayWindow = wbUi;
                        ViewUtil.removeParent(wbUi);
                        mParentRl.addView(wbUi, 0, getMatchParentLp());
                        wbUi.setOnClickListener((v) -> {
                            if (mMiniMenuML.isInTouchMode()) {
                                showCommentBtn(true);
                            } else {
                                controlButton();
                            }
                        });
                        LogUtil.w(TAG,"replaceSecondDisplay, sharing ui:",mFullScreenRl.getChildCount()," ", mGridRl.getChildCount()," ", mPresenterLargeRl.getChildCount());
                        // If the meeting containers are all empty, a refresh is posted so it runs
                        // after the view move, not during it.
                        if (mFullScreenRl.getChildCount() == 0 && mGridRl.getChildCount() == 0 && mPresenterLargeRl.getChildCount() == 0) {
                            LogUtil.e(TAG,"replaceSecondDisplay, empty main screen force refresh");
                            mParentRl.post(() -> refreshLayout());
                        }
                        // Uses RelativeLayout params here because wbUi is a RelativeLayout; the
                        // main-screen path below uses ConstraintLayout params for mRootCl.
                        wbUi.addView(mCountDownTv, getCountDownLp());
                        changeKeyTipSecond(KeyTipLayout.Type.HIDE);
                    } else {
                        LogUtil.e(TAG,"replaceSecondDisplay, no sharing ui");
                    }
                } else {
                    // 将白板放到主屏幕
                    if (!vr) {
                        ViewUtil.removeParent(mWhiteBoardRl);
                        mParentRl.addView(mWhiteBoardRl, 0, getMatchParentLp());
                        mWhiteBoardRl.addView(mCountDownTv, getCountDownLp());
                    }
                    // 切换为网格布局并刷新
                    rememberLayoutMode();
                    setLayoutMode(LayoutMode.GRID);
                    setLayoutFlag(isPolling() ? 4 : ChatLayoutHelper.getGridDefault());
                    refreshLayout();
                    mChatButtonRl.setButtonAvailable("switchLayout", false);
                }
                // 会议界面放到副屏
                mMeetingSecondDisplay.mParent.addView(mRootCl, getMatchParentLp());
            } else {
                // 主屏幕添加会议界面
                mParentRl.addView(mRootCl, 0, getMatchParentLp());
                mRootCl.addView(mCountDownTv, getCountDownConsLp());
                if (wbPlacing) {
                    View view = mSecondDisplayWindow;
                    // Cleared before the move, so a later return sees no window borrowed from the
                    // second screen.
                    mSecondDisplayWindow = null;
                    if (view != null) {
                        ViewUtil.removeParent(view);
                        mMeetingSecondDisplay.mParent.addView(view, getMatchParentLp());
                    }
                } else {
                    if (!vr) {
                        ViewUtil.removeParent(mWhiteBoardRl);
                    }
                    if (showWB) {
                        if (!vr) {
                            if (getConferenceModel().isMiaBoard) {
                                mFullScreenRl.addView(mWhiteBoardRl,getMatchParentLp());
                            } else {
                                // Index plus one puts the whiteboard just above mFullScreenRl in
                                // drawing order.
                                mRootCl.addView(mWhiteBoardRl, mRootCl.indexOfChild(mFullScreenRl) + 1);
                            }
                        }
                        setLayoutMode(LayoutMode.PIP);
                        refreshLayout();
                        mChatButtonRl.setButtonAvailable("switchLayout", true);
                    } else {
                        if (!vr) {
                            mMeetingSecondDisplay.mParent.addView(mWhiteBoardRl, getMatchParentLp());
                        }
                        mChatButtonRl.setButtonAvailable("switchLayout", false);
                    }
                }
            }
        }
    }

    private RelativeLayout.LayoutParams getCountDownLp() {
        // While the countdown is negative, the width comes from mOverTime instead of
        // mCountDownTime.
        RelativeLayout.LayoutParams countDownLp = new RelativeLayout.LayoutParams(getCountDownWidth(mCountDownTime < 0 ? mOverTime : mCountDownTime),
                getResources().getDimensionPixelOffset(R.dimen.px_68));
        countDownLp.topMargin = getResources().getDimensionPixelOffset(R.dimen.px_11);
        countDownLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return countDownLp;
    }

    private ConstraintLayout.LayoutParams getCountDownConsLp() {
        ConstraintLayout.LayoutParams countDownLp = new ConstraintLayout.LayoutParams(getCountDownWidth(mCountDownTime < 0 ? mOverTime : mCountDownTime),
                getResources().getDimensionPixelOffset(R.dimen.px_68));
        countDownLp.topMargin = getResources().getDimensionPixelOffset(R.dimen.px_11);
        // Constrained to top, left and right of the root, so it is centred horizontally, like
        // CENTER_HORIZONTAL in getCountDownLp.
        countDownLp.topToTop = mRootCl.getId();
        countDownLp.rightToRight = mRootCl.getId();
        countDownLp.leftToLeft = mRootCl.getId();
        return countDownLp;
    }

    /**
     * 在主屏和副屏之间切换会议界面
     */
    public void switchReplaceSecond() {
        if (secondDisplayShowing() && isDualScreenExtending()) {
            LogUtil.i(TAG, "switchReplaceSecond， secondReplacing：", secondReplacing());
            if (secondReplacing()) {
                // 会议界面移回主屏
                replaceSecondDisplay(false,false);
            } else {
                // 会议界面移到副屏
                ConferenceModel model = getConferenceModel();
                // The whiteboard goes to the main screen when nobody shares a board, or when a sub
                // stream exists.
                replaceSecondDisplay(true, TextUtils.isEmpty(model.getBoardShareUserId()) || !TextUtils.isEmpty(model.getSubStreamUserId()));
            }
        }
    }

    /**
     * Reuses an existing instance. Otherwise it uses displays[1] and needs at least two displays;
     * with one it leaves the field null and the caller skips show().
     */
    private void ensureSecondDisplay() {
        if (mMeetingSecondDisplay != null) {
            return;
        }
        DisplayManager dm = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = dm.getDisplays();
        if (displays.length <= 1) {
            LogUtil.e(TAG, "ensureSecondDisplay with no second display");
            return;
        }
        mMeetingSecondDisplay = new MeetingSecondDisplay(this, displays[1]);
        // Below API 28 the dialog window gets TYPE_SYSTEM_OVERLAY; newer levels keep the dialog's
        // own window type.
        if (Build.VERSION.SDK_INT < 28) {
            mMeetingSecondDisplay.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY);
        }
    }

    private void refreshJoinMeetingData(boolean selfJoin) {
        // Windows created before the join carry no customer or an empty RTC id; they get theirs
        // filled here, and one delayed refresh covers all of them.
        mLocal.mCustomer = getConferenceManager().findCustomer(mRtcUserId);
        LogUtil.i(TAG, "refreshJoinMeetingData:", mLocal.mCustomer, ", rec:", selfJoin);
        // 补全加入会议前创建的窗口的用户信息
        boolean refreshGrid = false;
        for (Map.Entry<String, ChatWindowLayout> entry : mWindows.entrySet()) {
            Customer customer = entry.getValue().mCustomer;
            if (customer == null || TextUtils.isEmpty(customer.getRtcUserId())) {
                LogUtil.e(TAG, "getWindow before signal join meeting:", entry);
                entry.getValue().mCustomer = findCustomer(entry.getKey());
                refreshGrid = true;
            }
        }
        if (refreshGrid) {
            delayRefresh();
        }
        if (selfJoin) {
            if (mIsSigned) {
                closeSignIn();
            }
            startCountDown(0L, 0L, false);
            // The config flags mean "open", so they are inverted for the mute calls.
            getConferenceManager().muteLocalVideo(!mConfig.openCamera);
            getConferenceManager().muteLocalAudio(!mConfig.openMic);
            if (isComment()) {
                String roomId = getShareWindow().getRoomId();
                // 可能不在一个房间里面
                if (TextUtils.isEmpty(getConferenceModel().getBoardShareUserId()) || !TextUtils.equals(roomId, getConferenceModel().boardRoomCode)) {
                    closeComment(true);
                }
            }
        }
        String subStreamUserId = getConferenceModel().getSubStreamUserId();
        String focusUserId = getFocusRtcId();
        boolean isFocus = !TextUtils.isEmpty(focusUserId);

        if (!TextUtils.isEmpty(subStreamUserId)) {
            // 存在双流
            if (mWBFragment != null) {
                LogUtil.w(TAG, "refreshJoinMeetingData, share close board");
                closeShareBoard();
            }
            mIsSharing = getConferenceModel().isSharing;
            misShareScreen = getConferenceModel().isShareScreen;
            mMasterShareRtcId = getConferenceModel().masterShareUserId;
            if (!selfJoin) {
                // The saved layout is restored only on a refresh, not on the user's own join.
                restoreSavedFlag(true);
            }
            // Only the default grid on the main screen is switched to SPEAKER with SPEAKER_DOWN;
            // other modes are kept.
            if (!secondDisplayShowing() && mLayoutMode == LayoutMode.GRID) {
                setLayoutMode(LayoutMode.SPEAKER);
                setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_DOWN);
            }
            if (mRtcUserId.equals(subStreamUserId)) {
                LogUtil.i(TAG, "refreshJoinMeetingData, restart local share:", mCapType, ", last:", mLastCapType);
                // Local capture is restarted with the last type only when none is active, where
                // mCapType is below zero.
                if (mCapType < 0) {
                    openLocalShare(mLastCapType, false);
                }
            } else {
                openShareScreen(subStreamUserId, true,false, true, true);
            }
            if (isFocus) {
                ChatWindowLayout window = getWindow(focusUserId);
                window.setIdentification(getString(R.string.rights_focus_video));
                showIdentification(window,true);
            }
            String boardShareUserId = getConferenceModel().getBoardShareUserId();
            if (mIsSharing && (mStartCommnet || !TextUtils.isEmpty(boardShareUserId))) {
                startComment();
            }
        } else {
            boolean restoreSharing = isSharing();
            if (restoreSharing) {
                if (!TextUtils.isEmpty(getConferenceModel().getBoardShareUserId())) {
                    closeComment(true);
                }
                openShareScreen(subStreamUserId,false, false, true, true);
            }
            if (!selfJoin) {
                restoreSavedFlag(restoreSharing);
            }
            if (isFocus) {
                setEnlarge(getWindow(focusUserId));
                mEnlarge.mCustomer = findCustomer(focusUserId);
                mEnlarge.setIdentification(getString(R.string.rights_focus_video));
                showIdentification(mEnlarge,true);
                setLayoutMode(LayoutMode.SPEAKER);
                refreshLayout();
            } else {
                refreshLayout();
            }
            if (secondDisplayShowing()) {
                mMeetingSecondDisplay.changeSingleLayout();
            }
        }
        if (!mIsSharing) {
            checkBoard();
        }
        if (getConferenceModel().openRecognition) {
            openSubtitleRecognize(true);
        }
        
        refreshMicBtn();
        refreshCameraBtn();
        mPollingDuration = mLocal.mCustomer.pollingDuration;

        boolean polling = mLocal.mCustomer.polling == 1;
        // XOR: polling is toggled only when the local state differs from the server's.
        if (isPolling() ^ polling) {
            startPolling(polling);
        }

        if (mLocal.mCustomer.isAttendee()) {
            LogUtil.i(TAG,"refreshJoinMeetingData, refresh attendee");
            // An attendee whose mic is reported on gets the local mic closed.
            if (mLocal.mCustomer.micOn()) {
                openOrCloseLocalMic(false);
            }
        }

        mChatButtonRl.setButtonAvailable("meeting_manage", mLocal.mCustomer.isAuthorized());
        mChatButtonRl.setButtonAvailable("sign_in", hasPermissionSignIn());
        mMiniMenuML.refreshMenu();
        // 显示会议主题
        if (BaseUtil.isRmrb()) {
            LogUtil.i(TAG,"show theme:", mConfig.theme);
            mMeetingThemeTv.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mConfig.theme)) {
                List<Customer> copyAdder = getAdderList();
                // Iterates while holding the returned list's lock. With several hosts the last one
                // sets the text; with none the text is left unchanged.
                synchronized (copyAdder) {
                    for (Customer customer : copyAdder) {
                        if (customer.isHost()) {
                            mMeetingThemeTv.setText(getString(R.string.meeting_theme_placer, customer.getName()));
                        }
                    }
                }
            } else {
                mMeetingThemeTv.setText(mConfig.theme);
            }
        }

        // 同步会议状态给配对设备
        if (mPairControl) {
            packSendMeetingStatus();
            PadController.get().packSendMeetingControl();
            packSendMeetingSetting();
            PadController.get().packSendAv(true);
        }

        int cloudRecordStatus = getConferenceModel().cloudRecordStatus;
        // Status 0 means not recording. Status 1 counts as recording and paused; any other value
        // means recording.
        mRecordingCloud = cloudRecordStatus != 0;
        mPauseCloudRecord = cloudRecordStatus == 1;
        if (mRecordingCloud) {
            mCloudRecordTime = getConferenceModel().cloudRecordDuration;
        }
        openCloudRecord();

        if (!selfJoin) {
            // A missing setting reads as false, so the music tip is then not shown.
            if ((boolean) SPUtil.getInstance().get("music_mode", false)) {
                showRemindDialog(getCommonDialogId(CommonDialogType.MUSIC_MODE_FINISH), getString(R.string.music_meeting_tip),
                        confirm -> {
                            if (confirm) {
                                showOptionDialog(true);
                                mSettingDialog.selectTab("audio");
                            }
                        }, true, RemindDialog.Button.MUSIC).cType = CommonDialogType.MUSIC_MODE_FINISH;
            }
        } else {
            ChatWindowLayout shareWindow = getShareWindow();
            if (shareWindow != null && shareWindow.mCustomer.isLocalUser()) {
                getConferenceManager().applyChangeUserInfo("030730", JsonUtil.getModifyCommentParam());
            }
        }

        // Runs for both own join and refresh, after the share window may have been reopened above.
        if (getShareWindow()!= null) { // 同步共享窗口的状态
            getShareWindow().setShareStatus(getConferenceModel().windowShareStatus);
            getShareWindow().setEditName(getConferenceModel().showBoardEditName);
        }
    }

    public void packSendMeetingStatus() {
        ConferenceModel model = getConferenceModel();
        // The status value 1 is sent together with id, password and the create flag to the paired
        // device.
        Map<String, Object> params = new ArrayMap<>();
        params.put("status",1);
        params.put("conferenceId", model.getConferenceId());
        params.put("password", model.getConferencePassword());
        params.put("isCreate", mConfig.isCreate);
        PairManager.get().send("set", "meeting.status", params);
    }

    public void packSendMeetingSetting() {
        // Must run before mSettingDialog is used on the next line.
        showOptionDialog(false);
        mSettingDialog.packSendMeetingSetting();
    }

    /** 是否已经保存了布局 */
    private boolean hasSavedLayoutFlag() {
        // Any flag above zero counts as saved.
        return SPUtil.getInstance().getLayoutFlag() > 0;
    }

    /**
     * 恢复布局，如果没有保存，则使用默认的
     */
    private void restoreSavedFlag(boolean needArrange) {
        int savedFlag = SPUtil.getInstance().getLayoutFlag();
        // Zero means nothing is saved. SPEAKER with SPEAKER_RIGHT is chosen only for an extending
        // second display when arranging is asked; otherwise the default grid.
        if (savedFlag == 0) {
            if (secondDisplayShowing() && isDualScreenExtending() && needArrange) {
                setLayoutMode(LayoutMode.SPEAKER);
                savedFlag = ChatLayoutHelper.Flag.SPEAKER_RIGHT;
            } else {
                setLayoutMode(LayoutMode.GRID);
                savedFlag = ChatLayoutHelper.getGridDefault();
            }
            LogUtil.i(TAG, "restoreSavedFlag, no store, choose:", savedFlag);
        } else {
            LogUtil.i(TAG, "restoreSavedFlag, restore flag:", savedFlag);
        }
        // The flag is applied first, then the resulting mode is remembered.
        setLayoutFlagMode(savedFlag);
        rememberLayoutMode();
    }

    private void registerReceiver() {
        // A new receiver is made on each call and kept in mControlReceiver; it listens for the
        // tvbox entry and exit-meeting actions.
        mControlReceiver = new ControlReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalmevik.tvbox_entry");
        filter.addAction("com.zalmevik.tv.videoconference.EXIT_MEETING");
        registerReceiver(mControlReceiver, filter);
    }

    private void refreshCameraBtn() {
        refreshCameraBtn(null);
    }

    private void refreshCameraBtn(Boolean cameraOpen) {
        Customer self = mLocal.mCustomer;

        boolean isGuest = self.isGuest();
        boolean notAllow = isGuest && !getConferenceModel().isAllowOpenCamera();
        // A null argument means "use the local customer's current state".
        boolean openCamera = cameraOpen != null ? cameraOpen : self.cameraOn();

        LogUtil.i("MeetingActivity", "refreshCameraBtn, isGuest:", isGuest, ", notAllow:", notAllow, ", openMic:", openCamera);

        mChatButtonRl.setButtonSwitch("camera", openCamera);
        mMiniMenuML.refreshCameraStatus(openCamera);

        if (mControlMeetingWc != null) {
            mControlMeetingWc.refreshCameraStatus(openCamera);
        }
        notifyPadCamera(openCamera ? 1 : 0);

        if (isWBShareMode()) {
            refreshMediaButtonStatus(false, openCamera);
        }
        refreshCustomerList(false);
    }
    void refreshMicBtn() {
        refreshMicBtn(null);
    }

    private void refreshMicBtn(Boolean micOpen) {
        // Posted to the UI thread, so callers on any thread may use it.
        runOnUiThread(() -> {
            Customer self = mLocal.mCustomer;

            boolean isAttendee = self.isAttendee();
            boolean notAllow = !self.isAuthorized() && !getConferenceModel().allowOpenMic();
            boolean openMic = micOpen != null ? micOpen : self.micOn();

            LogUtil.i("MeetingActivity", "refreshMicBtn, isAttendee:", isAttendee, ", notAllow:", notAllow, ", openMic:", openMic);

            // With no mic present the mic button, menu and pad are left as they were; only the
            // whiteboard share state gets "closed".
            if (checkNoMic()) {
                openMic = false;
            } else {
                mChatButtonRl.setButtonText("mic",
                        getString(!openMic && notAllow? R.string.apply_type_audio : R.string.btn_mic));

                mChatButtonRl.setButtonSwitch("mic", openMic, mMicAvailable);
                refreshMenuMic(openMic);
                notifyPadMic(openMic ? 1 : 0);
            }
            if (isWBShareMode()) {
                refreshMediaButtonStatus(true, openMic);
            }

            refreshCustomerList(false);
        });
    }

    private void refreshMenuMic(boolean openMic) {
        mMiniMenuML.refreshMicStatus(openMic, mMicAvailable);

        if (mControlMeetingWc != null) {
            mControlMeetingWc.refreshMicStatus(openMic);
        }
    }

    private void notifyPadCamera(int statusCamera) {
        // A disconnected camera always reports 2 and overrides the open/closed value; as with the
        // mic, an unchanged status is not sent again.
        if (Boolean.TRUE.equals(mCameraDisconnect)) {
            statusCamera = 2;
        }
        if (statusCamera != padStatusCamera) {
            padStatusCamera = statusCamera;
            PairManager.get().sendMeetingControl("camera", padStatusCamera);
        }
    }

    private void notifyPadMic(int statusMic) {
        int status = statusMic;
        if (Boolean.TRUE.equals(mMicDisconnect)) {
            status = 2;
        }
        // The pad gets a message only when the status changes; starting from -1 makes the first
        // call always send. A disconnected mic is sent as 2 whatever was requested.
        if (status != padStatusMic) {
            padStatusMic = status;
            PairManager.get().sendMeetingControl("mic", padStatusMic);
        }

        // the USB HID state follows the requested mic state, not the disconnect state
        boolean micOpen = (mSettingDialog != null && mSettingDialog.mTestingMic) || statusMic == 1;
        onUsbMicHid(micOpen);
    }

    private void onUsbMicHid(boolean micOpen) {
        // Only the USB mic type follows the mute state; any other type always gets onJoinMeeting(false).
        if (SPUtil.getInstance().getMicType() == ConferenceManager.MicType.USB) {
            UsbHidUtil.get().onMute(!micOpen);
        } else {
            UsbHidUtil.get().onJoinMeeting(false);
        }
    }


    private void refreshCustomerList(boolean force) {
        if (force) {
            long diff = System.currentTimeMillis() - mRefreshCustomerDelayTs;
            LogUtil.i("MeetingActivity", "refreshCustomerList:", diff);
            mRootCl.removeCallbacks(mRefreshListRunnable);
            // A forced refresh cancels any pending run, so bursts collapse into one. It runs at
            // once if more than 2000 ms have passed since mRefreshCustomerDelayTs, otherwise after
            // 500 ms.
            mRootCl.postDelayed(mRefreshListRunnable, diff > 2000L ? 0L : 500L);
        } else {
            LogUtil.i("MeetingActivity", "refreshCustomerList");
            // A non-forced refresh does not cancel pending runs; it only moves the refresh after
            // the current UI work.
            mRootCl.post(mRefreshListRunnable);
        }
    }
    private void showParticipant() {
        // The list shows only in touch mode and never in VR with scene data loaded.
        boolean show = mRootCl.isInTouchMode() && (!mIsVr || mVrData == null);
        boolean showing = mFloatParticipantV.getVisibility() == View.VISIBLE;
        LogUtil.i("MeetingActivity", "showParticipant:", show, ", showing:", showing);

        // With no visibility change, a visible list is only refreshed.
        if (showing == show) {
            if (showing) {
                mFloatParticipantV.refresh();
            }
            return;
        }

        if (show) {
            mFloatParticipantV.setVisibility(View.VISIBLE);
            // The shared participant list is bound once, on first show.
            if (mFloatParticipantV.getList() == null) {
                mFloatParticipantV.setList(mParticipantList);
            }
            mFloatParticipantV.refresh();
        } else {
            mFloatParticipantV.setVisibility(View.GONE);
        }
        updateHideFocus();
    }

    private boolean updateHideFocus() {
        // The hidden focus view takes focus only when the buttons are hidden and the participant
        // list is not visible.
        boolean focusable = !isShowButtonRl() && (mFloatParticipantV.getVisibility() != View.VISIBLE);
        mHideFocusV.setFocusable(focusable);
        return focusable;
    }

    public List<Customer> getParticipantList() {
        return mParticipantList;
    }

    private void setLayoutFlag(@ChatLayoutHelper.Flag int flag) {
        if (mLayoutFlag != flag) {
            mLayoutFlag = flag;
        }
    }

    private void setLayoutFlagMode(@ChatLayoutHelper.Flag int flag) {
        mLayoutFlag = flag;
        // Each mode owns one nibble: grid 0xF, speaker 0xF0, pip 0xF00. They are tested low to
        // high, so 0x110 gives SPEAKER; a flag of 0 leaves the mode unchanged.
        if ((mLayoutFlag & ChatLayoutHelper.Flag.GRID_MASK) != 0) {
            mLayoutMode = LayoutMode.GRID;
        } else if ((mLayoutFlag & ChatLayoutHelper.Flag.SPEAKER_MASK) != 0) {
            mLayoutMode = LayoutMode.SPEAKER;
        } else if ((mLayoutFlag & ChatLayoutHelper.Flag.PIP_MASK) != 0) {
            mLayoutMode = LayoutMode.PIP;
        }

        LogUtil.i("MeetingActivity", "setLayoutFlagMode:", flag, ", mode:", mLayoutMode);
    }

    /**
     * Stores a changed layout flag and reports the matching view type.
     *
     * @param flag the new layout flag
     */
    private void reportViewMode(@ChatLayoutHelper.Flag int flag) {
        LogUtil.i("MeetingActivity", "reportViewMode setModeSelectedCallback mLayoutFlag:", mLayoutFlag, " ,flag:", flag);
        // An unchanged flag is neither persisted nor reported.
        if (mLayoutFlag == flag) {
            return;
        }

        mLayoutFlag = flag;
        mStoreFlag = mLayoutFlag;
        LogUtil.i("MeetingActivity", "storeLayoutFlag:", mStoreFlag);
        SPUtil.getInstance().setLayoutFlag(mStoreFlag);

        // Maps the flag to the reported viewtype, e.g. SPEAKER_DOWN gives "7" and PIP_UP gives "4";
        // any unlisted flag reports "1".
        String viewMode = "1";
        if (flag == ChatLayoutHelper.Flag.GRID_SIX_SEG) {
            viewMode = "2";
        } else if (flag == ChatLayoutHelper.Flag.GRID_EIGHT_SEG) {
            viewMode = "3";
        } else if (flag == ChatLayoutHelper.Flag.SPEAKER_RIGHT) {
            viewMode = "6";
        } else if (flag == ChatLayoutHelper.Flag.SPEAKER_UP) {
            viewMode = "8";
        } else if (flag == ChatLayoutHelper.Flag.SPEAKER_DOWN) {
            viewMode = "7";
        } else if (flag == ChatLayoutHelper.Flag.SPEAKER_DUAL) {
            viewMode = "9";
        } else if (flag == ChatLayoutHelper.Flag.PIP_UP) {
            viewMode = "4";
        } else if (flag == ChatLayoutHelper.Flag.PIP_DOWN) {
            viewMode = "5";
        }

        Map<String, String> map = new android.util.ArrayMap<>();
        map.put("eventresult", "1");
        map.put("errorcode", "");
        map.put("errormessage", "");
        map.put("globalmeetingid", getConferenceModel().getGlobalMeetingId());
        map.put("meetingid", getConferenceModel().getConferenceId());
        map.put("viewtype", viewMode);
        ReportExecutor.getInstance().reportViewMode(map);
    }

    private void setLayoutMode(@LayoutMode int newMode) {
        LogUtil.i("MeetingActivity", "setLayoutMode:", newMode, ", flag:", mLayoutFlag);

        // In VR, speaker mode becomes pip while sharing, otherwise grid.
        if (mIsVr && newMode == LayoutMode.SPEAKER) {
            newMode = isShareMode() ? LayoutMode.PIP : LayoutMode.GRID;
        }

        // Polling always forces grid with GRID_4x4 and ignores the requested mode.
        if (isPolling()) {
            mLayoutMode = LayoutMode.GRID;
            setLayoutFlag(ChatLayoutHelper.Flag.GRID_4x4);
            return;
        }

        // The current flag is kept if it already lies in the new mode's nibble; only otherwise is
        // that mode's default set.
        if (newMode == LayoutMode.GRID) {
            if ((mLayoutFlag & ChatLayoutHelper.Flag.GRID_MASK) == 0) {
                setLayoutFlag(ChatLayoutHelper.getGridDefault());
            }
        } else if (LayoutMode.SPEAKER == newMode) {
            if ((mLayoutFlag & ChatLayoutHelper.Flag.SPEAKER_MASK) == 0) {
                setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_RIGHT);
            }
        } else if (LayoutMode.PIP <= newMode) {
            if ((mLayoutFlag & ChatLayoutHelper.Flag.PIP_MASK) == 0) {
                setLayoutFlag(ChatLayoutHelper.Flag.PIP_UP);
            }
        }
        mLayoutMode = newMode;
    }

    private void setEnlarge(ChatWindowLayout win) {
        LogUtil.i("MeetingActivity", "setEnlarge:", win, " <- ", BaseUtil.getCallStack());
        mEnlarge = win;

        // Not applied on link TV.
        if (!TvUtil.isLinkTv() && win != null) {
            win.activate(false);
        }
    }

    private void rememberLayoutMode() {
        LogUtil.i("MeetingActivity", "rememberLayoutMode:", mLayoutMode, ", flag:", mLayoutFlag);
        mLastLayoutMode = mLayoutMode;
        mLastLayoutFlag = mLayoutFlag;
    }

    private void recoverLayoutMode() {
        LogUtil.i("MeetingActivity", "recoverLayoutMode:", mLastLayoutMode, ", flag:", mLastLayoutFlag);
        // The flag must be restored before the mode, so setLayoutMode keeps it instead of falling
        // back to the mode default.
        setLayoutFlag(mLastLayoutFlag);
        setLayoutMode(mLastLayoutMode);
    }

    private void checkBoard() {
        mGridRl.removeCallbacks(mBoardCheck);
        // Debounced: the board check runs 2000 ms after the last call only.
        mGridRl.postDelayed(mBoardCheck, 2000);
    }

    private int getWindowPos(ChatWindowLayout win) {
        // -1 when the window or its customer is null, or the customer is not in the list.
        return win != null && win.mCustomer != null ? getCustomerList().indexOf(win.mCustomer) : -1;
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        // Without an intent or a ConferenceConfig extra the activity finishes and the caller must
        // stop setup.
        if (intent == null) {
            LogUtil.e("MeetingActivity", "****** parseIntent Param_Print——————> intent is null");
            finish();
            return false;
        }

        Object param = intent.getSerializableExtra("key_jump_meeting");
        if (param instanceof ConferenceConfig) {
            mConfig = (ConferenceConfig) param;
        } else {
            finish();
            return false;
        }
        LogUtil.i("MeetingActivity", "****** parseIntent Param_Print——————>", mConfig);

        // An empty user id is replaced by "0".
        if (TextUtils.isEmpty(mConfig.userId)) {
            mConfig.userId = "0";
        }
        mIsCustomerService = mConfig.meetingType == 2;

        if (!TextUtils.isEmpty(intent.getStringExtra("inviter"))) {
            new BeCallJoinDialog(this).show();
        }

        return true;
    }
    public boolean isCustomerService() {
        return mIsCustomerService;
    }
    public boolean noAutoFront() {
        return mCustomerServiceBackTask || showingFloatMenu();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        LogUtil.i("MeetingActivity", "onSaveInstanceState:", getIntent());
        // Clearing the intent makes any later parseIntent on this instance finish the activity.
        setIntent(null);

        savedInstanceState.putBoolean("killed", true);
        super.onSaveInstanceState(savedInstanceState);
    }


    private void initView() {
        LogUtil.e("MeetingActivity", "initView");
        mMeetingIdTv.setText(getString(R.string.meeting_code, mConfig.conferenceId));
        mWindowRv.setLayoutManager(new TryLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mWindowAdapter = new WindowAdapter();
        mWindowRv.setAdapter(mWindowAdapter);
        //根据状态设置展会图片
        mWindowRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE){
                    flipImageShow();
                }
            }
        });

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mPipSmallRl.getLayoutParams();
        Resources resources = getResources();
        // The PiP's top margin is smaller in touch mode (px_28) than with a remote (px_100).
        params.setMargins(
                0,
                resources.getDimensionPixelOffset(mRootCl.isInTouchMode() ? R.dimen.px_28 : R.dimen.px_100),
                resources.getDimensionPixelOffset(R.dimen.px_28),
                resources.getDimensionPixelOffset(R.dimen.px_28)
        );
        mPipSmallRl.setLayoutParams(params);
        mChatButtonRl.setClickListener(this);
        mChatButtonRl.resumeFocus();

        mTouchRl.setClickAndScrollListener(new TouchRelativeLayout.OnClickAndScrollListener() {

            @Override
            public void onUp(MotionEvent ev) {
                if (!isSpeakMode()){
                    return;
                }
                // Snapping applies only in speak mode and only when there are more customers than
                // the current layout shows at once.
                if (getCustomerList().size() > ChatLayoutHelper.getMaxCount(mLayoutFlag)) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mWindowRv.getLayoutManager();
                    boolean bw;
                    // SPEAKER_RIGHT scrolls vertically, so direction comes from Y. Every other
                    // flag uses X.
                    if (mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_RIGHT) {
                        bw = mScrollDistanceY - ev.getY() > 0;
                    } else {
                        bw = mScrollDistanceX  - ev.getX() > 0;
                    }
                    int pos;
                    // If the finger moved toward the start, the snap goes to the last visible
                    // item, otherwise to the first. A pos of -1 means nothing is visible, so no
                    // snap happens.
                    if (bw) {
                        pos = layoutManager.findLastVisibleItemPosition();
                    } else {
                        pos = layoutManager.findFirstVisibleItemPosition();
                    }
                    LogUtil.i("MeetingActivity", "mTouchRl ACTION_UP, flag:", mLayoutFlag, ", bw:", bw, ", pos:", pos);
                    if ( pos >= 0) mWindowRv.smoothScrollToPosition(pos);
                }
            }

            @Override
            public void onDown(MotionEvent ev) {
                // The start point feeds both the incremental drag (mDistance*) and the release
                // direction (mScrollDistance*). isFirst allows only one page turn per gesture.
                mDistanceY = (int) ev.getY();
                mDistanceX = (int) ev.getX();
                mScrollDistanceY = (int) ev.getY();
                mScrollDistanceX = (int) ev.getX();
                isFirst = true;
            }

            @Override
            public boolean onClick(MotionEvent ev) {
                if(!isWBShareMode()){
                    isShowButtonRl();
                }
                showCommentBtn(true);

                // Returning false leaves the tap unconsumed.
                return false;
            }

            @Override
            public void onDoubleClick(MotionEvent ev) {
                // In share mode the sub-stream windows are tested first, and the first hit
                // returns. A normal window under the same point is then not clicked.
                if (isShareMode()) {
                    for (ChatWindowLayout wl : mSubStreamWindows.values()) {
                        if (wl.contains(ev)) {
                            wl.performClick();
                            return;
                        }
                    }
                }
                // TreeMap iterates in key order, so the first window in key order that contains
                // the point gets the click.
                for (ChatWindowLayout wl : mWindows.values()) {
                    if (wl.contains(ev)) {
                        wl.performClick();
                        break;
                    }
                }
            }

            @Override
            public void onScroll(MotionEvent e1, MotionEvent e2) {
                //全屏之后 不允许用户滑动
                if (mFullScreen) {
                    return;
                }
                // The double-tap slop is the minimum travel before a swipe turns a page.
                int touchSlop = ViewConfiguration.get(MeetingActivity.this).getScaledDoubleTapSlop();
                if(isGridBase()){
                    float d = e1.getX() - e2.getX();
                    if (isFirst && Math.abs(d) > touchSlop) {
                        // A finger moving right pages with FOCUS_LEFT, and a finger moving left
                        // pages with FOCUS_RIGHT.
                        if (e1.getX() < e2.getX()) {
                            goNextPagerByScroll(View.FOCUS_LEFT);
                        } else {
                            goNextPagerByScroll(View.FOCUS_RIGHT);
                        }
                        isFirst = false;
                    }
                }else if(isSpeakMode()){
                    if (mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_RIGHT) {
                        // With SPEAKER_RIGHT, swipes count only to the right of px_1600.
                        if (e2.getX() > getResources().getDimensionPixelOffset(R.dimen.px_1600)) {
                            float d = e1.getY() - e2.getY();
                            LogUtil.i("MeetingActivity", "onScroll:isSpeakMode distance", d);
                            // In scroll mode the list follows the finger by the step since the
                            // last event. Otherwise one page turn is made per gesture.
                            if(mScrollMode){
                                mWindowRv.scrollBy(0, mDistanceY == 0 ? 0 : mDistanceY - (int) e2.getY());
                                mDistanceY = (int) e2.getY();
                            }else {
                                if (isFirst && Math.abs(d) > touchSlop) {
                                    scrollToNextPager(d > 0);
                                    isFirst = false;
                                }
                            }
                        }
                    }else if(mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_UP ?
                            e2.getY() < getResources().getDimensionPixelOffset(R.dimen.px_180) :mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_DOWN ?
                            e2.getY() > getResources().getDimensionPixelOffset(R.dimen.px_900) :
                            // 没按键显示的时候的范围区域,(810,990)可绘制
                            e2.getY() > getResources().getDimensionPixelOffset(R.dimen.px_810) &&
                            e2.getY() < getResources().getDimensionPixelOffset(R.dimen.px_990) ) {
                        if(mScrollMode){
                            mWindowRv.scrollBy(mDistanceX == 0 ? 0 : mDistanceX - (int) e2.getX(), 0);
                            mDistanceX = (int) e2.getX();
                        }else {
                            float d = e1.getX() - e2.getX();
                            LogUtil.i("MeetingActivity", "onScroll:isSpeakMode distance", d);
                            if (isFirst && Math.abs(d) > touchSlop) {
                                scrollToNextPager(d > 0);
                                isFirst = false;
                            }
                        }
                    }
                    if (isShowButtonRl()) {
                        controlButton();
                    }
                }
            }

            @Override
            public void onLongPress(MotionEvent ev) {

            }
        });

        // Focus landing on this view resets the second key tip to HIDE.
        mHideFocusV.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                changeKeyTipSecond(KeyTipLayout.Type.HIDE);
            }
        });
    }

    private void changeKeyTipSecond(@KeyTipLayout.Type int type) {
        int second;
        // While sharing with secondReplacing() true, the second tip is always HIDE whatever type is
        // passed.
        if (secondReplacing() && isSharing()) {
            second = KeyTipLayout.Type.HIDE;
        } else {
            second = type;
        }
        mKeyTipRl.changeSecond(second);
    }

    private void scrollToNextPager(boolean isUp) {
        LogUtil.i("MeetingActivity", "scrollToNextPager  isUp: ", isUp);
        LinearLayoutManager layoutManager = (LinearLayoutManager) mWindowRv.getLayoutManager();
        if (isUp) {
            // This jumps six items past the edge in view, clamped to the list. For example, last
            // visible 3 with 8 items gives min(9, 7) = 7, and first visible 4 backwards gives
            // max(-2, 0) = 0.
            int min = Math.min(layoutManager.findLastVisibleItemPosition() + 6, mWindowAdapter.mCustomerList.size() - 1);
            LogUtil.i("MeetingActivity", "scrollToNextPager  min: ", min);
            mWindowRv.scrollToPosition(min);
        } else {
            int max = Math.max(layoutManager.findFirstVisibleItemPosition() - 6, 0);
            LogUtil.i("MeetingActivity", "scrollToNextPager  max: ", max);
            mWindowRv.scrollToPosition(max);
        }
    }

    /**
     * 无条件退出
     */
    public void forceFinish() {
        // This is set before finish() so that finish() skips reopening EnterActivity.
        mForceFinish = true;
        finish();
    }

    @Override
    public void finish() {
        LogUtil.i("MeetingActivity", "finish called from:", BaseUtil.getCallStack());
        PadController.get().removeActionListener(mPadControl);
        if (isMiaWBSharing()) {//白板分享mia停止
            WhiteBoardProxy.closeBoard();
        }
        if (mCapType >= 0) {
            openLocalShare(mCapType, false);//停止共享本地
        }
        if (vhdCapture != null) {
            vhdCapture.stopCapture(true);
        }
        dismissAllDialog();
        mHaveSendCloudRecordingApply = false;
        releaseRtc();

        // EnterActivity is brought back only when it is still tracked, a config exists and the
        // user did not force the exit. It also needs either no first page to have been joined or a
        // session that is not customer service.
        if ((!mValidPage || !isCustomerService())
                && AppExitManager.getInstance().find(EnterActivity.class) != null && !mForceFinish && null != mConfig) {
            // It starts from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
            // REORDER_TO_FRONT reuses the existing EnterActivity instance. Any Throwable is
            // swallowed so that finish() still reaches super.finish().
            try {
                Context app = BaseUtil.sApp;
                app.startActivity(new Intent(app, EnterActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                );
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        dismissFloatMenu();
        cancelVideoWallPool();
        super.finish();
    }

    private void releaseRtc() {
        // The public parameters are reset right after leaving the meeting. Pending camera-reopen
        // and inspire runnables are removed so they cannot run after leaving.
        getConferenceManager().leaveMeeting();
        getConferenceManager().setPublicParameter(TvUtil.getLicense(),
                !PairManager.isPublicEnv(), SPUtil.getInstance().getToken(), SPUtil.getInstance().getCustomerId());
        mGridRl.removeCallbacks(reOpenCameraRunnable);
        mRootCl.removeCallbacks(mInspireRunnable);
        getConferenceManager().removeDeviceChangeCallback(this);
        getConferenceManager().setConferenceCallback(null);
        getConferenceManager().removeUserChangeCallback(this);

        getConferenceManager().removeTranslateLang(-1);
        // Speech recognition is stopped only if this activity started it.
        if (mSpeechRecognize) {
            getConferenceManager().stopSpeechRecognize();
        }
    }

    /**
     * 客户踢出提醒
     */
    private void customerServiceKickTip() {
        // The dialog is built on the application context, not the activity.
        RemindDialog remindDialog = new RemindDialog(BaseUtil.sApp);
        remindDialog.show();
        remindDialog.setRemind(getString(R.string.meeting_fw_close_tip), null, false, 0);
    }


    /**
     * 获取所有操作事件
     *
     * @param event 事件源
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key press pushes back the 10 s hide timers for the button bar and the key tip.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            mButtonRl.removeCallbacks(mHideButtonRunnable);
            mButtonRl.removeCallbacks(mHideFocusRunnable);
            mButtonRl.postDelayed(mHideButtonRunnable, 10000L);//10秒后隐藏按钮
            mKeyTipRl.removeCallbacks(mHideKeyTipRunnable);
            mKeyTipRl.postDelayed(mHideKeyTipRunnable, 10000L);//10秒后隐藏按键提醒
            if (mShareWindow != null) {
                mShareWindow.showShareName();
            }
            refreshFinishTimer();
            if (!isTipShowing() && event.getKeyCode() != KeyEvent.KEYCODE_BACK) {//没有显示过
                showTipLayout(true);
            }
            int keyCode = event.getKeyCode();
            boolean showButtonRl = isShowButtonRl();
            // This is true when the PiP holds a child, is visible and does not have focus yet. UP,
            // DOWN, LEFT and RIGHT then move focus into it.
            boolean bottomFocus = mPipSmallRl.getChildAt(0) != null && !mPipSmallRl.hasFocus() && mPipSmallRl.getVisibility() == View.VISIBLE;
            LogUtil.i("MeetingActivity", "dispatchKeyEvent, keyCode:", keyCode, ", focus:", mFocusV);
            // On these devices the listed keys are consumed here and never reach the generic
            // handling below.
            if (TvUtil.isVhd()
                    || BaseUtil.isRk3588()
            ) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENDCALL:
                        showMeetingFinishDialog();
                        return true;
                    case KeyEvent.KEYCODE_MUTE:
                    case KeyEvent.KEYCODE_VOLUME_MUTE:
                    case 276:
                        onClick("mic");
                        return true;
                    case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
                    case 277:
                    case 287:
                        // This debounces the HDMI toggle. A second press within 1000 ms is
                        // consumed but ignored.
                        if (!mPcClickChecker.isFastClick(1000L)) {
                            onHdmiIn();
                        }
                        return true;
                    case KeyEvent.KEYCODE_PAIRING:
                    case 279:
                    case 289:
                        if (!mIsVr) {
                            onClick("switchLayout");
                        }
                        return true;
                    case KeyEvent.KEYCODE_SLEEP:
                    case 278:
                    case 288:
                        onVhdCustomCam();
                        // Only key 278 on these devices also sends the built-in camera type to the
                        // pad, after a 1000 ms delay on the main thread.
                        if (BaseUtil.isC8C9() && event.getKeyCode() == 278) {
                            TaskService.getInstance().postTaskInMain(() -> PairManager.get().sendSet("setting.av",
                                    "builtCameraType", VideoSettingPanel.getPadBuiltCameraType()), 1000L);
                        }
                        return true;
                    default:
                        break;
                }
            } else if (BaseUtil.isUT()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DEL:
                        onClick("camera");
                        return true;
                    case KeyEvent.KEYCODE_F2:
                        controlButton();
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_MUTE:
                        onClick("mic");
                        return true;
                    case KeyEvent.KEYCODE_F4:
                        if (!mPcClickChecker.isFastClick(1000L)) {
                            onHdmiIn();
                        }
                        return true;
                    case KeyEvent.KEYCODE_F5:
                        controlButton();
                        return true;
                    case KeyEvent.KEYCODE_F6:
                        // On this model F6 returns false at once. The key is not consumed and
                        // skips both the generic handling and super.
                        if (BaseUtil.isUT30()) {
                            return false;
                        }
                        showMeetingFinishDialog();
                        return true;
                    case KeyEvent.KEYCODE_F7:
                        showMeetingFinishDialog();
                        return true;
                    default:
                        break;
                }
            }
            if (keyCode != KeyEvent.KEYCODE_UNKNOWN && keyCode != KeyEvent.KEYCODE_SOFT_LEFT) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    controlButton();
                    return true;
                }

                // LEFT, RIGHT and all other keys return inside this switch. Only UP and DOWN fall
                // through to switchFocusView().
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        if (!isVr() && !showButtonRl && bottomFocus) {//如果在底部View
                            mPipSmallRl.requestFocus();
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (showButtonRl) {
                            return false;
                        }
                        if (bottomFocus) {
                            mPipSmallRl.requestFocus();
                            return true;
                        }
                        return goNextPager(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : View.FOCUS_RIGHT);
                    default:
                        return super.dispatchKeyEvent(event);
                }
            }
            if (switchFocusView()) {
                return true;
            }

        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // On key release the button bar takes focus back if it is shown but lost focus.
            if (isShowButtonRl() && !mButtonRl.hasFocus()) {
                mButtonRl.requestFocus();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean isHdmiSharing() {//正在分享Hdmi
        // mCapType is -1 when nothing is shared. The >= 0 check keeps a negative HDMI cap type
        // from counting as an active HDMI share.
        return (mCapType >= 0 && mCapType == TvUtil.getHdmiCapType());
    }

    public void onHdmiIn() {
        onHdmiIn(false);
    }

    public void onHdmiIn(boolean notShareMeetingRoom) {
        int capType = TvUtil.getHdmiCapType();
        LogUtil.i("MeetingActivity", "onHdmiIn:", capType, " -> ", mCapType);
        // A negative cap type means there is no HDMI capture, so nothing happens.
        if (capType < 0) {
            return;
        }
        // Without a plugged HDMI input, only the guide is shown, except on devices excluded by the
        // device check.
        if (!TvConst.HDMI_IN_PLUGGED && !BaseUtil.isDahua()) {
            showHdmiGuide(true);
            return;
        }
        // Pressing again with the same source already shared stops the share, so the key acts as a
        // toggle.
        if (mCapType == capType) {
            openLocalShare(capType, false, notShareMeetingRoom);//停止
        } else {
            showHdmiGuide(false);
            openLocalShare(capType, true, notShareMeetingRoom);
        }
    }

    /**
     * VHD快捷键切换摄像头
     */
    public void onVhdCustomCam() {
        if (!BaseUtil.isVhd()) {
            LogUtil.e("MeetingActivity", "onVhdCustomCam, device not supported");
            return;
        }
        // Only this VHD variant switches cameras. Other VHD devices pass the check and do nothing.
        if (BaseUtil.isVhdT()) {
            getConferenceManager().switchCamera();
        }
    }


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
        mKeyTipRl.changeFirst(buttonVisible ? KeyTipLayout.Type.MENU : KeyTipLayout.Type.MENU_HIDE);
        boolean notChooseVideoOnly = mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_DOWN ||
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
        mVideoWallList.clear();
        mGuestList.clear();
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


    /**
     * Rebuilds every container for the current mode. It is synchronized so that two refreshes
     * cannot interleave their view changes. With no customers it returns after refreshing the
     * list, before any view is touched.
     */
    private synchronized void refreshLayout(boolean refreshAll, boolean fullScrRefresh) {
        refreshList();
        // The timestamp is recorded on every call, including the early return for an empty list.
        mRefreshLayoutDelayTs = System.currentTimeMillis();
        int customerCount = getCustomerList().size();
        LogUtil.i("MeetingActivity", "refreshLayout, num:", customerCount, ", cs:", BaseUtil.getCallStack());
        boolean notShare = notShare();

        if (customerCount == 0) {
            return;
        }
        // With one customer and no share, the grid default is forced. The first time, the current
        // mode is remembered and mSaveLastMode is set so it can be restored later. After that, the
        // mode is only reset if it has drifted from the grid base.
        if (customerCount == 1 && notShare) {
            if (!mSaveLastMode) {
                rememberLayoutMode();
                mSaveLastMode = true;
                setLayoutMode(LayoutMode.GRID);
                setLayoutFlag(ChatLayoutHelper.getGridDefault());
            } else if (!isGridMode() || !isGridBase()) {
                setLayoutMode(LayoutMode.GRID);
                setLayoutFlag(ChatLayoutHelper.getGridDefault());
            }
        } else {
            // The restore is skipped in focus or look-him mode. mSaveLastMode stays set in that
            // case, so a later refresh can still restore the remembered mode.
            if (mSaveLastMode && notShare && !isFocusMode() && !isLookHimMode()) {
                mSaveLastMode = false;
                recoverLayoutMode();
            }
        }

        // In VR without share, only grid is allowed, so any other mode is forced to GRID.
        if (isVr()) {
            if (!isShareMode() && !isGridMode()) {
                LogUtil.e("MeetingActivity", "refreshLayout, vr no share force grid");
                setLayoutMode(LayoutMode.GRID);
            }
        }

        // If the second display shows the local user and others are present, it switches to its
        // single layout.
        if (!isVr() && secondDisplayShowing() && TextUtils.equals(mRtcUserId, mMeetingSecondDisplay.getUser()) && customerCount > 1) {
            mMeetingSecondDisplay.changeSingleLayout();
        }

        boolean isPollCtrl = isPollCtrl();
        // Under poll control a refresh is never deferred, even in full screen.
        fullScrRefresh = fullScrRefresh & !isPollCtrl;
        // In full screen, a deferred refresh only sets mFullScrRefresh and returns before any
        // layout work. Otherwise full screen is reapplied to mFullScrWindow first.
        if (mFullScreen) {
            if (fullScrRefresh) {
                mFullScrRefresh = true;
                LogUtil.i("MeetingActivity", "refreshLayout, keep full screen");
                return; //延时再刷新
            } else {
                handleFullScreen(mFullScrWindow);
            }
        }

        // The window list is hidden in grid, pip and WB share modes, and never takes focus.
        boolean showRv = isGridMode() || isPipMode() || isWBShareMode();
        mWindowRv.setVisibility(showRv ? View.GONE : View.VISIBLE);
        mWindowRv.setFocusable(false);
        boolean showPip = false;
        // Pip is shown only when voice activation is on and someone is currently activated.
        if (mActivateEnabled && !TextUtils.isEmpty(mCurActivated)) {
            showPip = true;
        }

        if (refreshAll && showPip) {
            refreshActivateView(mCurActivated, true, false);
        }

        if (isPollCtrl) {//轮询
            mFullScreenRl.removeAllViews();
            mPresenterLargeRl.removeAllViews();
            mPresenterLarge2Rl.removeAllViews();
            mEnlarge2 = null;
            mPipSmallRl.removeAllViews();
            refreshPollCtrl();
            mWindowAdapter.mCustomerList = null;//清掉旧的pool
            mWindowRv.removeAllViews();
        } else if (!isGridMode() && !VirtualSceneManager.get().inSignMode()) {
            if (isSpeakMode() || (isShareMode() && !isPipMode())) {//演讲者或共享模式
                mFlipPip = false;
                mFullScreenRl.removeAllViews();
                mGridRl.removeAllViews();
                mPipSmallRl.removeAllViews();
                if (mEnlarge != null) {
                    if (mEnlarge.mCustomer == null) {
                        LogUtil.e("MeetingActivity", "refreshLayout, enlarge.mCustomer = null");
                        setEnlarge(null);
                    } else {
                        // An enlarged window is kept in share mode, when its user is the last
                        // activated speaker with voice activation on, or when its user is at
                        // position 0. Otherwise it is cleared. A window with no customer is always
                        // cleared.
                        boolean showActivate = mActivateEnabled && TextUtils.equals(mLastActivated, mEnlarge.mCustomer.getRtcUserId());
                        boolean legalEnlarge = isShareMode() || showActivate
                                || getIdFromPos(0).equals(mEnlarge.mCustomer.getRtcUserId());
                        if (!legalEnlarge) {
                            LogUtil.i("MeetingActivity", "refreshLayout, setEnlarge(null)");
                            setEnlarge(null);
                        }
                    }
                }
                refreshPresenter(customerCount);
            } else {//非网格非演讲者模式
                mWindowAdapter.mCustomerList = null;//清掉旧的pool
                mGridRl.removeAllViews();
                mWindowRv.removeAllViews();
                // The enlarge survives only in share mode, with custom positions, or while an
                // activated pip is shown.
                if (!isShareMode() && !mCustomPos && !showPip) {
                    setEnlarge(null);
                }
                mPresenterLarge2Rl.removeAllViews();
                mEnlarge2 = null;
                //语音激励开启且共享时保留pip
                showPip = showPip || (mActivateEnabled && isShareMode());
                if (!showPip) {
                    mPip = null;
                }
                refreshPip();
            }
        } else {//网格模式
            mFlipPip = false;
            mFullScreenRl.removeAllViews();
            mPresenterLargeRl.removeAllViews();
            mPresenterLarge2Rl.removeAllViews();
            mEnlarge2 = null;
            mPipSmallRl.removeAllViews();
            // Custom positions and look-him mode keep the local window where it is.
            if (!mCustomPos && !isLookHimMode()) {
                changeWindowPos(mLocal.mCustomer, getLocalOrderPos());//将本地窗口移到其排序位置
            }
            if (mIsVr) {
                mVirtualParent.setVisibility(View.VISIBLE);
                refreshVirtual();
            } else {
                mVirtualParent.setVisibility(View.GONE);
                refreshGrid(customerCount);
            }
            mWindowAdapter.mCustomerList = null;//清掉旧的pool
            mWindowRv.removeAllViews();
        }

        if (mOpenSubtitle) {
            if (mFullScreen) {
                mSubtitleRl.setVisibility(View.GONE);
                mSubtitleSpeakerRl.setVisibility(View.VISIBLE);
            } else {
                // Under poll control, subtitle placement follows the poll grid rather than the
                // layout mode.
                boolean gridMode = isPollCtrl ? isPollGrid() : isGridMode();
                mSubtitleRl.setVisibility(gridMode ? View.VISIBLE : View.GONE);
                mSubtitleSpeakerRl.setVisibility(gridMode ? View.GONE : View.VISIBLE);
            }
            onSubtitleMessage(false);
            setSubtitleBottom();
        }
        flipImageShow();
        setFlipImageLocation();
        changeParticipantVTop(mKeyTipRl.isHigher());

        if (mEnlarge != null && mEnlarge.identificationIsShowing()) {
            setIdentificationTop(mEnlarge);
        }

        // mPadLayoutFlag starts at -1, so the first refresh sends any flag other than -1. After
        // that, the flag is sent to the paired device only when it changes.
        if (mPadLayoutFlag != mLayoutFlag) {
            mPadLayoutFlag = mLayoutFlag;
            PairManager.get().sendMeetingControl("switchLayout", mPadLayoutFlag);
        }

        ChatWindowLayout shareWindow = getShareWindow();
        // For a board share, the small pip area is passed to JniLib as a forbid area, but only
        // when JniLib reports valid.
        if (shareWindow != null && shareWindow.isShareBoard() && JniLib.isValid()) {
            JniLib.addForbidArea(mPipSmallRl);
        }
    }

    private void setSubtitleBottom() {
        // Only full screen or non-grid layouts move the speaker subtitle. Its bottom margin is
        // px_280 in dual mode, px_239 for SPEAKER_DOWN, and otherwise px_200 when the button row
        // shows or px_160 when it does not. In full screen, the button-row rule always applies.
        if (mFullScreen || !isGridMode()) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mSubtitleSpeakerRl.getLayoutParams();
            int bottom;
            if (isDualMode() && !mFullScreen) {
                bottom = getResources().getDimensionPixelSize(R.dimen.px_280);
            } else if (mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_DOWN && !mFullScreen) {
                bottom = getResources().getDimensionPixelSize(R.dimen.px_239);
            } else {
                bottom = isShowButtonRl() ? getResources().getDimensionPixelSize(R.dimen.px_200) : getResources().getDimensionPixelSize(R.dimen.px_160);
            }
            int left = getResources().getDimensionPixelSize(R.dimen.px_40);
            params.setMargins(left, 0, 0, bottom);
            mSubtitleSpeakerRl.setLayoutParams(params);
        }
    }

    /**
     * Windows that fail checkVrRender refresh at once. The rest are refreshed and placed in the
     * dynamic scene only when mVrData is set.
     */
    private void refreshVirtual() {
        List<Customer> noDynamicVideo = new ArrayList<>();
        for (Customer c : getCustomerList()) {
            ChatWindowLayout window = getWindow(c.getRtcUserId());
            window.mCustomer = c;
            if (!window.checkVrRender()) {
                window.refreshUser();
            } else {
                noDynamicVideo.add(c);
            }
        }

        boolean dynamic = (mVrData != null);
        List<ChatWindowLayout> dynamicList = new ArrayList<>();
        if (dynamic) {
            for (int i = 0; i < noDynamicVideo.size(); i++) {
                Customer c = noDynamicVideo.get(i);
                ChatWindowLayout window = getWindow(c.getRtcUserId());
                window.mCustomer = c;
                dynamicList.add(window);
                window.refreshUser();
            }
            LogUtil.i("MeetingActivity", "refreshVirtual dynamic");
            VirtualSceneManager.get().init(mVirtualParent, mVrData);
            boolean dynamicSuccess = VirtualSceneManager.get().showDynamic(getWindow(mRtcUserId), dynamicList);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFloatParticipantV.getLayoutParams();
            // The participant list sits lower, at px_204, when the dynamic scene is shown, and at
            // px_124 otherwise. The toast is hidden only on success.
            params.topMargin = getResources().getDimensionPixelSize(dynamicSuccess ? R.dimen.px_204 : R.dimen.px_124);
            if (dynamicSuccess) {
                tvToast.setVisibility(View.GONE);
            }
            mFloatParticipantV.requestLayout();
        }

        String virtualShareRtcId = getVirtualShareRtcId();
        for (ChatWindowLayout window : mWindows.values()) {
            if (window.mCustomer != null) {
                String rtcUserId = window.mCustomer.getRtcUserId();
                if (TextUtils.isEmpty(rtcUserId)) continue;
                // Every window except the virtual share user has its remote video muted.
                if (!TextUtils.equals(virtualShareRtcId, rtcUserId)) {
                    LogUtil.i("MeetingActivity", "refreshVirtual, stopVideo:", rtcUserId);
                    muteRemoteVideo(window, true);
                }
                if (!isGridBase() && rtcUserId.equals(dynamicList.get(0).mCustomer.getRtcUserId())) {
                    changeVideoStream(window.mCustomer, true);
                } else {
                    changeVideoStream(window.mCustomer, mIsVr);
                }
                showIdentification(window, false);
            }
        }
    }


    private static final String SPEAKER = "speaker";
    private static final String SHARE = "share";

    /**
     * Builds a slot-to-window map of exactly grids entries: fixed members first, then the speaker
     * slot, then unresolved fixed slots, then pool customers from the cursor with wrap-around,
     * then placeholders. Afterwards it lays out the grid and starts or mutes each window's video.
     */
    private void refreshPollCtrl() {

        PollCtrlHelper ctrl = getPollCtrl();
        if (ctrl == null) return;

        int grids = ctrl.getCount(getCustomerList().size());
        // A copy of the list, so the removals below only shrink the polling pool.
        List<Customer> customers = new ArrayList<>(getCustomerList());

        LogUtil.i(TAG, "refreshPollCtrl, screen:", grids, ", all:", customers.size(),
                ", cursor:", mPollCursor, ", next:", mPollNextCursor);

        PollSetting setting = ctrl.getSetting();

        if (setting.filter == 1) {//过滤关闭视像头
            for (Iterator<Customer> it = customers.iterator(); it.hasNext(); ) {
                Customer customer = it.next();
                int stat = customer.getCameraStatus();
                if (stat == 0) it.remove();
            }
        }

        boolean poll = setting.mode == 1;

        Map<Integer, RelativeLayout> list = new android.util.ArrayMap<>();

        // The local user is added at position 2 into the setting's own list. The list is then no
        // longer empty, so this happens at most once per setting.
        if (poll && setting.flag == PollCtrlHelper.Flag.PIP && setting.list.isEmpty()) {
            PollSetting.Member m = new PollSetting.Member();
            m.pos = 2;
            m.uuid = mRtcUserId;
            setting.list.add(m);
        }

        // 设置固定窗口
        List<Integer> pollJs = new ArrayList<>();
        int posShow = -1;
        for (PollSetting.Member m : setting.list) {
            String uuid = m.uuid;
            int cid = m.cid;
            // Setting positions are 1-based. Positions beyond the grid are skipped.
            int pos = m.pos - 1;

            if (pos >= grids) {
                LogUtil.w(TAG, "refreshPollCtrl, unexpected pos:", m.pos);
                continue;
            }

            RelativeLayout view = null;
            if (SPEAKER.equals(uuid)) {
                String cur = mShowingActivated;
                if (TextUtils.isEmpty(cur)) {
                    // With no active speaker, the slot is only remembered and is filled after the
                    // fixed members.
                    posShow = pos;
                    continue;
                }
                Customer customer = findCustomer(cur);

                // If the active speaker already has its own fixed slot, by uuid or cid, the
                // speaker slot shows a replica so one window is never in two slots. Otherwise the
                // speaker's own window is used.
                boolean yes = false;
                for (PollSetting.Member p : setting.list) {
                    if (TextUtils.equals(p.uuid, cur)) {
                        yes = true;
                        break;
                    } else if (p.cid != 0 && p.cid == customer.getCustomerId()) {
                        yes = true;
                        break;
                    }
                }
                LogUtil.d(TAG, "refreshPollCtrl, found speaker pos:", pos, " -> ", cur, ", setted:", yes);

                if (yes) {
                    ChatWindowLayout replica = getReplicaWindow(cur);
                    replica.refreshUser();
                    view = replica;
                } else {
                    uuid = cur;
                }
            } else if (SHARE.equals(uuid)) {
                LogUtil.d(TAG, "refreshPollCtrl, found share pos:", pos);

                if (isWBShareMode()) {
                    view = mWhiteBoardRl;
                    // allScreen is false only when the share sits in slot 0 and the flag is PIP.
                    boolean allScreen = pos != 0 || !(mPollShareHelper.getSetting().flag == PollCtrlHelper.Flag.PIP);
                    ((WbBaseFragment) mWBFragment).updateToSmallWindow(allScreen);
                } else if (isShareMode()) {
                    view = mShareWindow;
                } else {
                    view = new PollEmptyWindow(MeetingActivity.this);
                }
            } else {
                // A member given only by cid whose user can't be resolved leaves its slot for the
                // later fill.
                if (TextUtils.isEmpty(uuid) && cid > 0) {
                    uuid = findCustomerById(cid).getRtcUserId();
                    if (TextUtils.isEmpty(uuid)) {
                        LogUtil.d(TAG, "refreshPollCtrl, no customer for:", cid);
                        pollJs.add(pos);
                        continue;
                    }
                } else {
                    Customer c = findCustomer(uuid);
                    if (TextUtils.isEmpty(c.getRtcUserId())) {
                        LogUtil.d(TAG, "refreshPollCtrl, no customer for:", uuid);
                        pollJs.add(pos);
                        continue;
                    }
                }
            }

            if (view == null) {
                view = getWindow(uuid);
                if (posEmptyFillList != null) {
                    posEmptyFillList.remove(pos);
                }
            }

            if (view instanceof ChatWindowLayout) {
                ChatWindowLayout v = (ChatWindowLayout) view;
                if (v.mCustomer == null) {
                    v.mCustomer = findCustomer(uuid);
                }
                v.refreshUser();
                // Anyone placed in a fixed slot leaves the pool, so the rotating fill skips them.
                customers.remove(v.mCustomer);
            }
            list.put(pos, view);
        }

        if (pollJs.size() > 0) {
            if (posEmptyFillList == null) posEmptyFillList = new android.util.ArrayMap<>();
            /** 找出当前空余位置 (都没有被填充过) */
            for (Integer p : pollJs) {
                // Each unresolved fixed slot takes the next pool customer, or a type-1 placeholder
                // once the pool is empty.
                RelativeLayout v = posEmptyFillList.get(p);
                if (v == null) {
                    if (customers.size() > 0) {
                        Customer c = customers.remove(0);
                        v = getWindow(c.getRtcUserId());
                        ((ChatWindowLayout)v).refreshUser();
                    }
                    else {
                        v = new PollEmptyWindow(this, 1);
                    }
                }
                list.put(p, v);
            }
            LogUtil.i(TAG, "refreshPollCtrl, fill empty pos:", pollJs);
        }

        //激活设置
        if (posShow >= 0) {
            // With mLayoutControl set, null is passed. Otherwise the customers already in slots
            // are passed.
            List<Customer> assist = null;
            if (!mLayoutControl) {
                // 已占据的轮询窗口
                assist = new ArrayList<>();
                for (View win:list.values()) {
                    if(win instanceof ChatWindowLayout) {
                        assist.add(((ChatWindowLayout)win).mCustomer);
                    }
                }
            }
            String cur = findDefaultExtendActId(assist);
            LogUtil.i(TAG, "refreshPollCtrl, activate default:", cur);

            Customer customer = findCustomer(cur);
            // The default speaker is still in the pool, so its own window is used. An empty rtc id
            // gives a type-2 placeholder. Otherwise the speaker is already shown elsewhere, so a
            // replica is used.
            if (customers.remove(customer)) {
                ChatWindowLayout first = getWindow(cur);
                list.put(posShow, first);
                first.refreshUser();
            } else if (TextUtils.isEmpty(customer.getRtcUserId())) {
                LogUtil.i(TAG, "refreshPollCtrl, activate not find:", cur);

                PollEmptyWindow v = new PollEmptyWindow(MeetingActivity.this, 2);
                list.put(posShow, v);
            } else {
                ChatWindowLayout replica = getReplicaWindow(cur);
                replica.refreshUser();
                list.put(posShow, replica);
            }
        }

        // Fixed slots plus pool size. This decides below whether the rotation has to advance.
        int fillVisible = customers.size() + list.size();
        LogUtil.i(TAG, "refreshPollCtrl, fill setting:", new ArrayList<>(list.keySet())
                , ", all:", fillVisible);

        // The cursor is only used while mPollCtrl is set. A cursor at or past the pool end
        // restarts at 0: with a pool of 5 and cursor 5, end becomes 0, then curJs=0 and end=5.
        int curJs = mPollCtrl ? mPollCursor : 0;
        int all = customers.size();
        int end = all - curJs;
        if (end <= 0) {
            end = all;
            curJs = 0;
        }

        // Free slots left after the fixed ones cap how many pool customers are taken from the
        // cursor on. With grids=4, one fixed slot, a pool of 6 and cursor 4, this gives end=6, so
        // customers 4 and 5 are placed.
        int sizer = grids-list.size();
        sizer = Math.min(end, sizer);
        end = curJs+sizer;
        end = Math.min(customers.size(), end);
        LogUtil.d(TAG, "refreshPollCtrl, fill poll:",all, " into ", grids-list.size(),
                ", range:", curJs, " -> ", end);
        //
        if (grids - list.size() > 0) {
            int moveJs = curJs;
            int pos = 0;
            // pos carries forward, so each customer takes the next free slot after the previous
            // one.
            for (int j = curJs; j < end; j++) {
                for (int i = pos; i < grids; i++) {
                    if (list.get(i) != null)
                        continue;
                    Customer customer = customers.get(j);
                    String rid = customer.getRtcUserId();
                    ChatWindowLayout win = getWindow(rid);
                    if (win.mCustomer == null) {
                        win.mCustomer = findCustomer(rid);
                    }
                    win.refreshUser();
                    list.put(i, win);
                    LogUtil.lv(TAG, "refreshPollCtrl, update cursor:", j);
                    moveJs = j;
                    pos = i;
                    break;
                }
            }

            LogUtil.d(TAG, "refreshPollCtrl, fill poll:", new ArrayList<>(list.keySet()),
                    ", cursor:", moveJs);
            //填充后空位还多，且当前填充末尾游标已经到头
            if (list.size() < grids && moveJs >= all-1) {
                int last = Math.min(curJs, grids-list.size());
                LogUtil.d(TAG, "refreshPollCtrl, fill from start:", 0, " -> ", last);
                //填充前 重置开头游标
                curJs = 0;
                for (int j = 0; j < last; j++) {
                    for (int i = pos; i < grids; i++) {
                        if (list.get(i) != null)
                            continue;
                        Customer customer = customers.get(j);
                        String rid = customer.getRtcUserId();
                        ChatWindowLayout win = getWindow(rid);
                        list.put(i, win);
                        LogUtil.lv(TAG, "refreshPollCtrl, update cursor:", j);
                        curJs = j;
                        pos = i;
                        break;
                    }
                }
                if (list.size() < grids) {
                    LogUtil.d(TAG, "refreshPollCtrl, fill empty:", pos);
                    /** 填充空内容进行显示 */
                    for (int i = pos; i < grids; i++) {
                        if (list.get(i) == null) {
                            PollEmptyWindow v = new PollEmptyWindow(this, 1);
                            list.put(i, v);
                        }
                    }
                }
            } else {
                curJs = moveJs;
            }
        }

        if (list.size() != grids) {
            LogUtil.e(TAG, "refreshPollCtrl, fill poll error:", list);
        }

        // Side of the square grid, e.g. 9 slots gives 3 per row.
        int visibleSqrt = (int) Math.sqrt(grids);

        // The next cursor is 0 when everyone fits. On a video wall it moves one row on, modulo the
        // pool size: with pool 10, cursor 8 and 3 per row it becomes 1. Otherwise it points one
        // past the last customer placed.
        if (fillVisible <= grids) {
            LogUtil.d(TAG, "refreshPollCtrl, all can display");
            mPollNextCursor = 0;
        } else {
            mPollNextCursor = isVideoWall() ? (mPollCursor + visibleSqrt) % customers.size() :
                    curJs + 1;
        }

        // Ids of the windows on screen before this refresh, compared below with the new layout.
        Set<String> sets = new HashSet<>();
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (RelativeLayout child: mGridRl.getCurrentWindows()) {
            if (!(child instanceof ChatWindowLayout)) continue;
            ChatWindowLayout old = (ChatWindowLayout) child;

            sets.add(old.getRtcId());
            if (isVideoWall()) {
                sb.append(old.mCustomer.getName());
                sb.append(++count % visibleSqrt == 0 ? '\n' : '\t');
            }
        }
        if (isVideoWall())
            LogUtil.i(TAG, "pollwindow last:\n", sb.toString());

        Point grid = CommonUtils.getScreenSize();
        if (mOpenSubtitle && isPollGrid()) {
            grid.x = getResources().getDimensionPixelOffset(R.dimen.px_1428);
        }
        List<RelativeLayout> lists = new ArrayList<>();
        // Keys are read as 0..size-1 so the list follows slot order.
        for (int i = 0; i < list.size(); i++)
            lists.add(list.get(i));
        List<RelativeLayout.LayoutParams> lp = getPollCtrl().layout(lists, grid.x,
                grid.y);
        LogUtil.d(TAG, "refreshPollCtrl, windows:", lists.size(),", lps:", lp.size());
        // Windows beyond the returned layout params are not shown.
        if (lists.size() > lp.size())
            lists = lists.subList(0, lp.size());
        mGridRl.refreshList(lists, lp);

        String cust0Id = (lists.get(0) instanceof ChatWindowLayout) ? ((ChatWindowLayout) lists.get(0)).mCustomer.getRtcUserId() : "";
        String cust1Id = lists.size() > 1 && ((lists.get(1) instanceof ChatWindowLayout)) ? ((ChatWindowLayout) lists.get(1)).mCustomer.getRtcUserId() : "";
        if (isVideoWall()) {
            StringBuilder sbcurr = new StringBuilder();
            int curr = 0;
            for (RelativeLayout v : lists) {
                if(v instanceof ChatWindowLayout) {
                    ChatWindowLayout chatWindow = (ChatWindowLayout) v;
                    sbcurr.append(chatWindow.mCustomer.getName());
                    sbcurr.append(++curr % visibleSqrt == 0?'\n':'\t');
                }
            }
            LogUtil.i(TAG, "pollwindowvvvv curr:\n", sbcurr.toString());
        }

        // A window shown before and now keeps running video. A newly shown window is unmuted, one
        // no longer shown is muted, and one that is neither is muted if its video was started.
        for (ChatWindowLayout old : mWindows.values()) {
            Customer old_c = old.mCustomer;
            if(old.mIsShare)continue;
            if(null==old_c ||TextUtils.isEmpty(old_c.getRtcUserId()))continue;
            boolean fromRemote = !old_c.isLocalUser();
            String cid = old_c.getRtcUserId();
            boolean inc = sets.size()>0 && sets.contains(cid);
            boolean incn = lists.contains(old);
            if (inc && incn) {
                // 包含当前就应该是开启的
                if (fromRemote && !old.mCustomer.startRemoteVideo) {
                    LogUtil.i(TAG, "refreshPollCtrl, unexpected contains not start:", old.mCustomer.getDesc());
                    getConferenceManager().startRemoteVideo(cid, old.mRender, getLayers(cid, false));
                    getConferenceManager().muteRemoteVideo(cid, false);
                }
            } else if (incn) {
                muteRemoteVideo(old, false);
            } else if (inc) {
                muteRemoteVideo(old, true);
            } else {
                // 没包含额当前为关的
                if (fromRemote && old.mCustomer.startRemoteVideo) {
                    LogUtil.i(TAG, "refreshPollCtrl, unexpected contains started:", old.mCustomer.getDesc());
                    muteRemoteVideo(old, true);
                }
            }

            if (old_c.isFocus() || old_c.isLookHim())
                showIdentification(old, false);

            if (fromRemote) {
                int flag = ctrl.getSetting().flag;
                // True only for the remote user in slot 0 when the flag is not a square layout, or
                // in slot 1 when the flag is DUAL.
                changeVideoStream(old_c, !PollCtrlHelper.isSqrt(flag) && cid.equals(cust0Id) || flag == PollCtrlHelper.Flag.DUAL && cid.equals(cust1Id));
            }
        }
    }

    private void refreshGrid(int size) {
        if (BaseUtil.isVideoWallShower()) return;

        mMaxWindow = ChatLayoutHelper.getMaxCount(mLayoutFlag);
        // Index of the last page: size 10 with 4 per page gives 2, size 8 gives 1, size 0 gives
        // -1.
        int pages = size % mMaxWindow > 0 ? size / mMaxWindow : size / mMaxWindow - 1;//最后一页的页码
        List<Customer> customers = getCustomerList();
        boolean poll = isPolling();
        // In non-fixed layouts the page resets to 0 unless polling. With voice activation on, the
        // active speaker moves first and the mEnlarge2 customer second, in a copy of the list.
        if (!isGridBase() ) {//布局控制非固定
            if (!poll) {
                this.mPageNum = 0;//自动返回第一页
            }
            if (mActivateEnabled && !mCustomPos && !TextUtils.isEmpty(mCurActivated) && !poll) {
                customers = new ArrayList<>(customers);

                Customer cur = findCustomer(mCurActivated);
                customers.remove(cur);
                customers.add(0, cur);
                LogUtil.i(TAG, "refreshGrid, first activate:", cur);

                if (mEnlarge2 != null) {
                    Customer share = mEnlarge2.mCustomer;
                    customers.remove(share);
                    customers.add(1, share);

                    LogUtil.i(TAG, "refreshGrid, second activate:", cur);
                }
            }
        }

        // A page past the last one wraps to the first.
        if (mPageNum > pages) {
            mPageNum = 0;
        }

        int start = mPageNum * mMaxWindow;
        int end = start + mMaxWindow;
        if (end > size) {
            end = size;
        }
        // An empty page steps back one page's worth.
        if (start == end) {
            start = start - mMaxWindow;
        }
        LogUtil.i(TAG, "refreshGrid, from ", start, " to ", end);

        List<RelativeLayout> list = new ArrayList<>();
        // While polling, the last page (when it is not the first) shows the last mMaxWindow users
        // so it stays full. Size 10 with 4 per page shows 6..9 instead of 8..9.
        if (mPageNum != 0 && mPageNum == pages && poll) {
            start = size - mMaxWindow;
            end = size;
        }

        for (int i = start; i < end; i++) {
            Customer customer = customers.get(i);
            String rtcUserId = customer.getRtcUserId();
            ChatWindowLayout window = getWindow(rtcUserId, false);
            window.mCustomer = customer;

            LogUtil.i(TAG, "refreshGrid, add:", i - start, ", abs:", i, ", id:", rtcUserId, ", parent:", window);
            list.add(window);
            window.layoutRefreshUser();
        }
        Point grid = CommonUtils.getScreenSize();
        if (mOpenSubtitle) {
            grid.x = getResources().getDimensionPixelOffset(R.dimen.px_1428);
        }
        List<RelativeLayout.LayoutParams> param = ChatLayoutHelper.layoutGrid(mLayoutFlag, list, mPageNum == 0,grid.x,grid.y);

        mGridRl.refreshList(list, param);

        for (RelativeLayout view : list) {//更新布局
            ChatWindowLayout window = (ChatWindowLayout) view;
            Customer customer = window.mCustomer;
            String rtcUserId = window.getRtcId();

            // While polling, each shown user gets the polling duration.
            if (poll) {
                String durationJson = JsonUtil.toJsonParam("polling_duration", mPollingDuration);
                getConferenceManager().manageUserRight("021200", durationJson, customer.getCustomerId(), customer.getDeviceType(), customer.getDeviceId());
            }

            if (!customer.startRemoteVideo && !customer.isLocalUser()) {
                getConferenceManager().startRemoteVideo(rtcUserId, window.mRender, getLayers(rtcUserId, false));
            }
            muteRemoteVideo(window, false);
        }

        for (ChatWindowLayout window : mWindows.values()) {
            Customer customer = window.mCustomer;
            if (customer == null || TextUtils.isEmpty(customer.getRtcUserId())) continue;

            // Attendees are skipped unless polling.
            if (customer.isAttendee() && !poll) continue;

            String rtcUserId = customer.getRtcUserId();

            // Windows not attached to the grid are muted.
            if (window.getParent() == null) {
                muteRemoteVideo(window, true);
                continue;
            }
            if (!isGridBase() && rtcUserId.equals(((ChatWindowLayout) list.get(0)).mCustomer.getRtcUserId())) {
                changeVideoStream(customer, true);
            } else {
                changeVideoStream(customer, false);
            }
            // The focus marker shows only when exactly one user is displayed. In non-fixed layouts
            // a focused user keeps the marker.
            if (size == 1 && (customer.isFocus() || customer.isLookHim())) {
                showIdentification(window, true);//焦点在一个人的情况下 显示焦点状态
            } else if (!customer.isFocus() || ChatLayoutHelper.isGridBase(mLayoutFlag)) {//非固定布局下保留焦点状态
                showIdentification(window, false);
            }
        }
    }


    private void refreshPresenter(int total) {
        LogUtil.i("MeetingActivity", "refreshPresenter, enlarge:", mEnlarge);

        List<Customer> list = getCustomerList();
        for (Customer customer : list) {
            ChatWindowLayout window = getWindow(customer.getRtcUserId(), false);
            if (window.mCustomer == null) {
                window.mCustomer = customer;
            }
            window.layoutRefreshUser();
        }

        // Share windows are not in the customer list, so only a real user who has left clears the
        // enlarged slot.
        if (mEnlarge != null && !mEnlarge.mIsShare && !list.contains(mEnlarge.mCustomer)) {
            setEnlarge(null);
        }

        if (isLookHimMode() || isFocusMode()) {
            boolean focusMode = isFocusMode();
            ChatWindowLayout w = getWindow(focusMode ? getFocusRtcId() : getLookHimRtcId());
            if (isDualMode()) {
                showIdentification(w, false);
            } else {
                w.setIdentification(getString(focusMode ? R.string.rights_focus_video : R.string.rights_select_video));
                showIdentification(w, true);
            }
        }

        // With voice activation off, the user shown on the second display takes the enlarged slot.
        if (secondDisplayShowing() && !mActivateEnabled) {
            String shareUserId = mMeetingSecondDisplay.getShareUser();
            if (!TextUtils.isEmpty(shareUserId)) {
                setEnlarge(getWindow(shareUserId));
            }
        }

        if (mEnlarge == null) {
            if (mActivateEnabled) {
                if (!mCustomPos && !TextUtils.isEmpty(mCurActivated)) {
                    setEnlarge(getWindow(mCurActivated));
                    LogUtil.i("MeetingActivity", "refreshPresenter, fallback first activate:", mEnlarge);
                } else if (secondDisplayShowing() && isSharing()) {
                    String defaultId = findDefaultExtendActId(null);
                    LogUtil.i("MeetingActivity", "refreshPresenter, activate sort default:", defaultId);
                    if (!TextUtils.isEmpty(defaultId)) {
                        setEnlarge(getWindow(defaultId));
                    }
                }
            }
            if (mEnlarge == null) {
                // With more than one user, and unless a custom position, focus or look-him mode
                // applies, position 0 is skipped when the first customer is the local user, so
                // another user is enlarged.
                if (total > 1 && !mCustomPos && list.get(0).isLocalUser() && !isFocusMode() && !isLookHimMode()) {
                    setEnlarge(getWindow(getIdFromPos(1)));
                } else {
                    setEnlarge(getWindow(getIdFromPos(0)));
                }
            }
        }
        mEnlargePos = getWindowPos(mEnlarge);
        LogUtil.i("MeetingActivity", "refreshPresenter, enlarge1:", mEnlarge, ", at:", mEnlargePos);

        boolean hasEnlarge2 = false;
        // MAX_VALUE stands for "no second enlarged window" when no position is found below.
        mEnlarge2Pos = Integer.MAX_VALUE;
        if (mEnlarge2 != null && (!list.contains(mEnlarge2.mCustomer) || !isDualMode())) {
            mEnlarge2 = null;
        }

        if ((total > 1 || !this.notShare()) && isDualMode()) {
            hasEnlarge2 = true;
        }
        if (hasEnlarge2) {
            LogUtil.i("MeetingActivity", "refreshPresenter, current enlarge2:", mEnlarge2);
            // A second window is picked again when it duplicates the first or has no user id. It
            // becomes the first customer whose id differs from the enlarged one, so
            // mEnlarge.mCustomer must be non-null here.
            if (mEnlarge2 == mEnlarge || mEnlarge2 == null
                    || mEnlarge2.mCustomer == null || TextUtils.isEmpty(mEnlarge2.mCustomer.getRtcUserId())) {
                for (Customer c : list) {
                    if (!c.getRtcUserId().equals(mEnlarge.mCustomer.getRtcUserId())) {
                        mEnlarge2 = getWindow(c.getRtcUserId());
                        break;
                    }
                }
            }

            if (mEnlarge2 != null) {
                // Already shown in the second slot: clearing hasEnlarge2 skips the detach and
                // re-add below, while its position is still recorded.
                if (mPresenterLarge2Rl.getChildAt(0) == mEnlarge2) {
                    LogUtil.i("MeetingActivity", "refreshPresenter, same enlarge2");
                    hasEnlarge2 = false;
                }
                mEnlarge2Pos = getWindowPos(mEnlarge2);
                LogUtil.i("MeetingActivity", "refreshPresenter, enlarge2:", mEnlarge2, ", at:", mEnlarge2Pos);
            } else {
                hasEnlarge2 = false;
                LogUtil.e("MeetingActivity", "refreshPresenter, no enlarge2");
            }
        }

        if (hasEnlarge2) {
            mPresenterLarge2Rl.removeAllViews();
        }

        // Also re-attached when the window is already the child but was detached elsewhere.
        if (mEnlarge != mPresenterLargeRl.getChildAt(0) || mEnlarge.getParent() == null) {
            mPresenterLargeRl.removeAllViews();
            ViewUtil.removeParent(mEnlarge);
            mPresenterLargeRl.addView(mEnlarge, getMatchParentLp());
        }

        if (hasEnlarge2) {
            ViewUtil.removeParent(mEnlarge2);
            mPresenterLarge2Rl.addView(mEnlarge2, getMatchParentLp());
            if (mEnlarge2.mCustomer.cameraOn()) {
                muteRemoteVideo(mEnlarge2, false);
            }
        }

        Customer change2 = null;
        if (isDualMode() && mEnlarge2 != null) {
            changeVideoStream(mEnlarge2.mCustomer, true);
            change2 = mEnlarge2.mCustomer;
        }

        ChatLayoutHelper.layoutSpeaker(mLayoutFlag, (RelativeLayout) mWindowRv.getParent());

        notifyWindow();

        mPresenterLargeRl.requestLayout();

        // By this point mEnlarge is always set by the fallbacks above, and its customer must be
        // non-null.
        if (mEnlarge.mCustomer.cameraOn()) {
            muteRemoteVideo(mEnlarge, false);
        }

        Customer change1 = null;
        if (!mEnlarge.mIsShare) {
            changeVideoStream(mEnlarge.mCustomer, true);
            change1 = mEnlarge.mCustomer;
        }

        // change1 and change2 are compared by identity, so every customer except the one or two
        // enlarged ones is switched to the non-large stream without undoing the streams set just
        // above.
        for (Customer c : list) {
            if (c != change1 && c != change2) {
                changeVideoStream(c, false);
            }
        }
    }

    private void notifyWindow() {
        List<Customer> newList = new ArrayList<>(getCustomerList());
        if (this.isShareMode()) {
            if (isShareInRecycler()) {
                newList.remove(mEnlarge.mCustomer);
                LogUtil.d("MeetingActivity", "notifyWindow, remove:", mEnlarge);
                // In share mode the share window takes the enlarged customer's place at the same
                // position, so the strip keeps its order; this needs mEnlarge to be non-null.
                newList.add(getWindowPos(mEnlarge), mShareWindow.mCustomer);
                LogUtil.d("MeetingActivity", "notifyWindow, add:", mShareWindow);
            }
            if (this.isDualMode() && mEnlarge2 != null) {
                newList.remove(mEnlarge2.mCustomer);
            }
        } else if (this.isSpeakMode()) {
            newList.remove(mEnlarge.mCustomer);
            if (isDualMode() && mEnlarge2 != null) {
                newList.remove(mEnlarge2.mCustomer);
            }
        }

        LogUtil.d("MeetingActivity", "notifyWindow, old:", mWindowAdapter.mCustomerList);
        LogUtil.d("MeetingActivity", "notifyWindow, new:", newList);
        if (mWindowAdapter.mCustomerList == null) {
            mWindowAdapter.notifyDataSetChanged();
            mWindowAdapter.mCustomerList = newList;
        } else {
            CustomerDiffCallback diffCallback = new CustomerDiffCallback(mWindowAdapter.mCustomerList, newList);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(diffCallback);
            boolean posNotChange = true;
            // Scroll back to the start only when the first item differs. With an empty old or new
            // list the position counts as unchanged.
            if (mWindowAdapter.mCustomerList.size() > 0 && newList.size() > 0) {
                posNotChange = diffCallback.areItemsTheSame(0, 0);
            }
            // The adapter must hold the new list before dispatchUpdatesTo, because the dispatched
            // insert and change events bind rows from mCustomerList.
            mWindowAdapter.mCustomerList = newList;
            result.dispatchUpdatesTo(mWindowAdapter);
            if (!posNotChange) {
                mWindowRv.scrollToPosition(0);
            }
        }

        // An empty strip is hidden, except in dual mode.
        boolean empty = newList.size() == 0 && !this.isDualMode();
        mWindowRv.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void refreshPip() {
        LogUtil.i("MeetingActivity", "refreshPip, enlarge before:", mEnlarge, ", pip:", mPip);

        List<Customer> customers = getCustomerList();
        for (Customer customer : customers) {
            ChatWindowLayout chatWindowLayout = getWindow(customer.getRtcUserId());
            chatWindowLayout.mCustomer = customer;
            chatWindowLayout.layoutRefreshUser();
            // Reset to below-media here; only the window placed in the small slot is raised again,
            // so it draws above the full-screen surface.
            chatWindowLayout.mRender.setZOrderMediaOverlay(false);
            // Pip layout shows only the pip and large slots, so windows still held by the recycler
            // are detached first.
            if (mWindowRv.indexOfChild((ViewGroup) chatWindowLayout.getParent()) >= 0) {
                ViewUtil.removeParent(chatWindowLayout);
            }
        }

        if (mEnlarge != null && !mEnlarge.mIsShare && !customers.contains(mEnlarge.mCustomer)) {
            setEnlarge(null);
        }

        // While a whiteboard is shared nothing is enlarged. The pip follows the board sharer
        // unless voice activation has an activated user.
        if (isWBShareMode() && !TextUtils.isEmpty(getConferenceModel().getBoardShareUserId())) {
            setEnlarge(null);
            if (!mActivateEnabled || TextUtils.isEmpty(mCurActivated)) {
                mPip = getWindow(getConferenceModel().getBoardShareUserId());
            }
        } else if (isShareMode()) {
            setEnlarge(mShareWindow);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mPipSmallRl.getLayoutParams();
            if (mIsVr) {
                mPip = getWindow(getVirtualShareRtcId());
                mPip.setIsVr(true);
                mPip.setTransparent(true);
                lp.width = getResources().getDimensionPixelSize(R.dimen.px_853);
                lp.height = getResources().getDimensionPixelSize(R.dimen.px_480);
                lp.bottomMargin = 0;
            } else {
                lp.width = getResources().getDimensionPixelSize(R.dimen.px_320);
                lp.height = getResources().getDimensionPixelSize(R.dimen.px_180);
                lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.px_100);
            }
        } else if (isFocusMode()) {
            setEnlarge(getWindow(getFocusRtcId()));
            mEnlarge.setIdentification(getString(R.string.rights_focus_video));
            showIdentification(mEnlarge, true);
        } else if (isLookHimMode()) {
            setEnlarge(getWindow(getLookHimRtcId()));
            mEnlarge.setIdentification(getString(R.string.rights_select_video));
            showIdentification(mEnlarge, true);
        } else if (mEnlarge == null) {
            String idFromPos = getIdFromPos(0);
            if (customers.size() > 1 && customers.get(0).isLocalUser()) {
                idFromPos = getIdFromPos(1);
            }
            setEnlarge(getWindow(idFromPos));
        }

        mEnlargePos = getWindowPos(mEnlarge);
        LogUtil.i("MeetingActivity", "refreshPip, enlarge:", mEnlarge, ", at:", mEnlargePos);

        // A pip without a render cannot show video, so it is dropped and chosen again below.
        if (mPip != null && mPip.mRender == null) {
            mPip = null;
        }

        // Pip priority: the master share user first. With voice activation on, while sharing
        // without the second display the host sees the most active other user and others see the
        // host; otherwise the local window. Without voice activation it is the share user, or the
        // local window.
        if (mPip == null) {
            if (TextUtils.isEmpty(mMasterShareRtcId)) {
                if (mActivateEnabled) {
                    if (!secondDisplayShowing() && isSharing()) {
                        mPip = getWindow(mLocal.mCustomer.isHost() ? getPipRtcId() : getHostRtcUserId());
                    } else {
                        mPip = mLocal;
                    }
                } else {
                    mPip = TextUtils.isEmpty(mShareUser) ? mLocal : getWindow(mShareUser);
                }
            } else {
                mPip = getWindow(mMasterShareRtcId);
            }
        }

        // Pip and enlarge must differ; the pip becomes the first other customer, or null when the
        // enlarged user is alone.
        if (mPip == mEnlarge) {
            mPip = null;
            for (Customer customer : customers) {
                if (mEnlarge.getRtcId().equals(customer.getRtcUserId())) {
                    continue;
                }
                mPip = getWindow(customer.getRtcUserId());
                LogUtil.i("MeetingActivity", "refreshPip, conflict");
                break;
            }
        }

        LogUtil.i("MeetingActivity", "refreshPip, flip:", mFlipPip, ", pip:", mPip);
        notifyPipWindow();

        // Remote non-attendees that are in neither the pip nor the enlarged slot get video muted
        // and the non-large stream. The local user and windows with no user id are skipped.
        for (ChatWindowLayout window : mWindows.values()) {
            Customer customer = window.mCustomer;
            if (customer == null || customer.isLocalUser() || TextUtils.isEmpty(customer.getRtcUserId())) {
                continue;
            }
            if (mPip != null && !mPip.mIsShare && customer == mPip.mCustomer) {
                continue;
            }
            if (mEnlarge != null && !mEnlarge.mIsShare && customer == mEnlarge.mCustomer) {
                continue;
            }
            if (!customer.isAttendee()) {
                muteRemoteVideo(window, true);
                changeVideoStream(customer, false);
            }
        }
    }

    private void notifyPipWindow() {
        // When flipped, the enlarged window goes to the small slot and the pip window fills the
        // screen.
        ChatWindowLayout pipWindow = mFlipPip ? mEnlarge : mPip;
        ChatWindowLayout largeWindow = mFlipPip ? mPip : mEnlarge;

        boolean board = isMiaWBSharing() && !secondDisplayShowing();

        boolean isSign = isVr() && VirtualSceneManager.get().inSignMode();
        // Captured before the board is moved below, so the XOR at the fragment update compares the
        // old slot with the new one and notifies the fragment only when the board actually changes
        // between the small and large slot.
        boolean isBoardSmall = !isSign && mWhiteBoardRl != null && mWhiteBoardRl.getParent() == mPipSmallRl;
        LogUtil.i("MeetingActivity", "notifyPipWindow, board:", board, ", isBoardSmall:", isBoardSmall);

        // The board takes whichever slot the flip selects, and the window it displaces is set to
        // null so the attach steps below leave that slot to the board.
        if (!isSign && board) {
            if (mFlipPip) {
                if (mWhiteBoardRl.getParent() != mPipSmallRl) {
                    mPipSmallRl.removeAllViews();
                    ViewUtil.removeParent(mWhiteBoardRl);
                    mPipSmallRl.addView(mWhiteBoardRl, getMatchParentLp());
                    mShareNameLl.setVisibility(View.VISIBLE);
                    mShareNameLl.bringToFront();
                }
                pipWindow = null;
            } else {
                if (mWhiteBoardRl.getParent() != mFullScreenRl) {
                    mFullScreenRl.removeAllViews();
                    ViewUtil.removeParent(mWhiteBoardRl);
                    mFullScreenRl.addView(mWhiteBoardRl, getMatchParentLp());
                    mShareNameLl.setVisibility(View.GONE);
                }
                largeWindow = null;
            }
        }

        boolean changeLarge = false;
        // Re-attached when it is not the current child or has been detached, and only then are its
        // video and stream refreshed below.
        if (largeWindow != null && (largeWindow != mFullScreenRl.getChildAt(0) || largeWindow.getParent() == null)) {
            changeLarge = true;
            mFullScreenRl.removeAllViews();
            ViewUtil.removeParent(largeWindow);
            largeWindow.mRender.setZOrderMediaOverlay(false);
            mFullScreenRl.addView(largeWindow, getMatchParentLp());
        }

        if (board) {
            if (isBoardSmall ^ mFlipPip) {
                ((WbBaseFragment) mWBFragment).updateToSmallWindow(mFlipPip);
            }
        }
        boolean changePip = false;
        if (pipWindow != null && pipWindow != mPipSmallRl.getChildAt(0)) {
            changePip = true;
            mPipSmallRl.removeAllViews();
            ViewUtil.removeParent(pipWindow);
            pipWindow.mRender.setZOrderMediaOverlay(true);
            if (pipWindow.mIsShare) {
                pipWindow.showSurfaceOnly();
            } else {
                pipWindow.refreshUser();
            }
            mPipSmallRl.addView(pipWindow, getMatchParentLp());
        }

        ChatLayoutHelper.layoutPip(mLayoutFlag, mRootCl);

        mPresenterLargeRl.requestLayout();
        mPipSmallRl.requestLayout();

        // Only a newly attached non-share window is unmuted and switched to the large stream, to
        // avoid repeated stream changes.
        if (largeWindow != null && changeLarge && !largeWindow.mIsShare) {
            muteRemoteVideo(largeWindow, false);
            changeVideoStream(largeWindow.mCustomer, true);
            LogUtil.i("MeetingActivity", "notifyPipWindow, changeLarge:", largeWindow);
        }

        // The local window and share windows have no remote stream to start. A newly attached
        // remote pip has its video started on its own render at the non-large layer.
        if (changePip && pipWindow != null && pipWindow != mLocal && !pipWindow.mIsShare) {
            String presenterRtcId = pipWindow.getRtcId();
            muteRemoteVideo(pipWindow, false);
            getConferenceManager().startRemoteVideo(presenterRtcId, pipWindow.mRender,
                    getLayers(presenterRtcId, false));
            changeVideoStream(pipWindow.mCustomer, false);
            LogUtil.i("MeetingActivity", "notifyPipWindow, changePip:", pipWindow);
        }
    }

    /**
     * Sorts added users by getNoLocalActiveSortFlag, highest first, and returns the first
     * non-empty id that is not our own. If there is none, our own id is returned.
     */
    private String getPipRtcId() {
        List<Customer> customers = new ArrayList<>(getAdderList());
        Comparator<Customer> c = (lhs, rhs) -> rhs.getNoLocalActiveSortFlag() - lhs.getNoLocalActiveSortFlag();
        try {
            // If the sort throws, the list is used in its unsorted order.
            Collections.sort(customers, c);
        } catch (Exception e) {
            LogUtil.e("MeetingActivity", "changeSingleLayout sort error:", e);
        }

        String rtcUserId = "";
        for (int i = 0; i < customers.size(); i++) {
            rtcUserId = customers.get(i).getRtcUserId();
            if (!TextUtils.isEmpty(rtcUserId) && !TextUtils.equals(rtcUserId, mRtcUserId)) {
                break;
            }
            rtcUserId = "";
        }
        if (TextUtils.isEmpty(rtcUserId)) {
            rtcUserId = mRtcUserId;
        }

        return rtcUserId;
    }

    public ChatWindowLayout getWindow(String rtcUserId) {
        return getWindow(rtcUserId, true);
    }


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


    @Override
    public void onJoinedMeetingFailed(int failedErrorCode) {
        // Three specific codes post a remind event with a matching message. Every other code shows
        // a toast and posts an empty remind event.
        if(failedErrorCode == Parameter.ErrCode.ErrCustomerStateInvalid) {
            EventBus.getDefault().post(new RemindEvent(getString(R.string.have_leave_meeting)));
        } else if (failedErrorCode == Parameter.ErrCode.ErrStateInvalid) {
            EventBus.getDefault().post(new RemindEvent(getString(R.string.meeting_finished)));
        } else if(failedErrorCode == Parameter.ErrCode.ErrCustomerKicked) {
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
                    if(type == Capture.QUICK_SHARE) {
                        RenraRenCapture.kickOut(true);
                    } else if(type == Capture.ESTREAM) {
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
            if (type == Capture.VHD_HDMI) {
                if(vhdCapture != null) {
                    vhdCapture.stopCapture(true);
                }
                if(vhdAudioCapture != null) {
                    vhdAudioCapture.stopRecord();
                    // The audio capture is dropped so the next open takes a fresh instance from
                    // get(). vhdCapture is kept.
                    vhdAudioCapture = null;
                }
            } else if(type == Capture.VHD_HDMI_T) {
                CameraCustomCapture.getHdmi().stopCapture();
                if(vhdAudioCapture != null) {
                    vhdAudioCapture.stopRecord();
                    vhdAudioCapture = null;
                }
            } else if(type == Capture.QUICK_SHARE) {
                RenraRenCapture.kickOut(false);
                RenraRenCapture.setCallback(null);
            } else if(type == Capture.HISENSE_CAP) {
                HisenseScreenCapture.get().stopCapture();
                manager.stopShareLocalScreen();
            } else if(type == Capture.ESTREAM) {
                EStreamCapture.stopStream();
                EStreamCapture.setDataCallback(null);
            } else if(type == Capture.SCREEN_SHARE) {
                manager.stopShareLocalScreen();
                requestScreenCapture(false);
            } else if(type == Capture.DAHUA_HDMI) {
                manager.stopShareLocalScreen();
                DahuaUtil.stopRecord();
            } else if(type == Capture.CAMERA2) {
                Camera2CustomCapture.get().stopCapture();
                if(BaseUtil.isUT600()){
                    AudioCapture.stopRecord();
                }else {
                    TinyAlsaCapture.stopRecord();
                }
            } else if(type == Capture.UT30) {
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
        // SCREEN_SHARE and DAHUA_HDMI never push video through sendCustomSubVideo here, so custom
        // share stays disabled for them.
        if(type != Capture.SCREEN_SHARE && type != Capture.DAHUA_HDMI) {
            manager.enableCustomShare(true);
        }

        if (type == Capture.VHD_HDMI) {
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
        } else if(type == Capture.VHD_HDMI_T) {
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
        } else if (type == Capture.CAMERA2) {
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

        } else if(type == Capture.UT30) {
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
        } else if (type == Capture.QUICK_SHARE) {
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
        } else if (type == Capture.HISENSE_CAP) {
            HisenseScreenCapture.get().startCapture((nalu, width, height) -> {
                HiCloudRTCBase.VideoFrame frame = new HiCloudRTCBase.VideoFrame();
                frame.width = width;
                frame.height = height;
                frame.videoFormat = HiCloudRTCBase.VideoPixelFormat.NV21;
                frame.data = ByteBuffer.wrap(nalu, 0, nalu.length);
                frame.timestamp = System.currentTimeMillis();
                manager.sendCustomSubVideo(frame);
            });
        } else if(type == Capture.ESTREAM) {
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
        } else if(type == Capture.DAHUA_HDMI) {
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
    private void openShareScreen(String rtcId, boolean available, boolean notice) {
        openShareScreen(rtcId, available, notice, false, true);
    }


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
                        setLayoutMode(LayoutMode.SPEAKER);
                        setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_RIGHT);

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
                    setLayoutMode(LayoutMode.PIP);
                    mLayoutFlag = ChatLayoutHelper.Flag.PIP_DOWN;
                } else if (!switchFm) {
                    if (local) {
                        setLayoutMode(LayoutMode.SPEAKER);
                        setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_DOWN);
                    } else {
                        setLayoutMode(LayoutMode.PIP);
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
                // Polling forces GRID mode with GRID_EIGHT_SEG. Focus and look-him modes enlarge
                // that user's window and force SPEAKER mode after recovering.
                if (isPolling()) {
                    setLayoutMode(LayoutMode.GRID);
                    setLayoutFlag(ChatLayoutHelper.Flag.GRID_EIGHT_SEG);
                } else if (!isFocusMode() && !isLookHimMode()) {
                    setEnlarge(null);
                    recoverLayoutMode();
                } else {
                    setEnlarge(getWindow(isFocusMode() ? getFocusRtcId() : getLookHimRtcId()));
                    recoverLayoutMode();
                    setLayoutMode(LayoutMode.SPEAKER);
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
      setLayoutMode(LayoutMode.SPEAKER);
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

  /**
   * Each call restarts the 10000 ms countdown, so repeated taps keep the button visible.
   */
  public void hideCommentBtnDelay() {
    mMiniMenuML.removeCallbacks(mHideCommentButtonRunnable);
    mMiniMenuML.postDelayed(mHideCommentButtonRunnable, 10000);
  }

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
      if ("021001".equals(eventId) && response.resultCode == Parameter.ErrCode.ErrGuestOverMaxNumber) {
        ToastUtil.showTV(R.string.guest_max);
      } else if ("020100".equals(eventId) || "020101".equals(eventId)) {
        if (response.resultCode == Parameter.ErrCode.ErrSetCustomerToHost) {
          ToastUtil.showTV(R.string.set_host_fail);
        } else if (response.resultCode == Parameter.ErrCode.ErrSetCustomerToAdmin) {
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
      if (response.resultCode == Parameter.ErrCode.ErrContainsSensitiveWords) {
        showRemindDialog(getString(R.string.meeting_nickname_invalid_title), confirm -> {
          if (confirm && mParticipantDialog != null) {
            mParticipantDialog.showChangeNameDialog();
          }
        });
      } else if (response.resultCode == Parameter.ErrCode.ErrAppVersionNotSupported) {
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


    /**
     * Pushes a renamed user into every place that shows a copy of the name: share window,
     * whiteboard header, subtitles, second display and comment window.
     */
    private void changeName(String rtcId, String name) {
        // The share window is renamed only for the user who is sharing. Otherwise, in whiteboard
        // mode, the board header is renamed.
        if (isShareMode() && rtcId.equals(mShareUser)) {
            mShareWindow.setName(name);
        } else if (isWBShareMode()) {
            boolean isBroadCustomer = rtcId.equals(getConferenceModel().getBoardShareUserId());
            if (getConferenceModel().isMiaBoard) {
                if (isMiaWBSharing()) {
                    final Customer customer = findCustomer(rtcId);
                    if (customer.isLocalUser() || isBroadCustomer) {
                        ((WbBaseFragment) mWBFragment).updateName(rtcId.equals(mRtcUserId), name);
                        if (isBroadCustomer) {
                            ViewUtil.setEmojiCompatText(mShareNameTv, name);
                        }
                    }
                }
            } else {
                if (isBroadCustomer) {
                    ((TextView) (mWBFragment.getView().findViewById(R.id.tv_name))).setText(name);
                }
            }
        }

        // Subtitle entries keep their own copy of the name, so each entry is rewritten and the
        // subtitles are rendered again.
        if (mOpenSubtitle) {
            for (SubtitleModel subtitleModel : getConferenceManager().getSubtitleList()) {
                if (rtcId.equals(subtitleModel.mRtcId)) {
                    subtitleModel.customerName = name;
                }
            }
            onSubtitleMessage(false);
        }

        refreshSecondDisplayInfo(rtcId, name);
        if (isComment()) {
            getShareWindow().updateName(rtcId.equals(mRtcUserId), name);
        }
    }

    /**
     * Does nothing without a second display. An empty name never overwrites the share name shown
     * there.
     */
    private void refreshSecondDisplayInfo(final String rtcId, final String name) {
        if (mMeetingSecondDisplay == null) {
            return;
        }
        if (TextUtils.equals(rtcId, mMeetingSecondDisplay.getShareUser())) {
            if (!TextUtils.isEmpty(name)) {
                mMeetingSecondDisplay.setShareName(name);
            }
        } else if (TextUtils.equals(rtcId, mMeetingSecondDisplay.getUser())) {
            mMeetingSecondDisplay.refreshUser();
        }
    }

    /**
     * Dispatches server broadcasts by event code. The callback may arrive off the UI thread, so
     * view work is posted with runOnUiThread.
     */
    @Override
    public void onCustomerInfoUpdateBroadcast(final Parameter.CustomerInfoUpdateBroadcast broadcast) {
        // Stays "" when the broadcast names no applying customer. Cases that need a user test for
        // that.
        String eventId = "";
        if (broadcast.applyCustomerInfo != null) {
            final Parameter.ComCustomerInfo applyCustomerInfo = broadcast.applyCustomerInfo;
            eventId = RtcUserUtil.getRtcUserId(applyCustomerInfo.deviceId,
                    applyCustomerInfo.deviceType, applyCustomerInfo.customerId);
        }
        LogUtil.i("MeetingActivity", "onInfoPriBroadcast, broadcast:", broadcast.eventCode
                , ", apply by:", eventId, " eventParam:",
                broadcast.eventParam, ", boardEditList:", broadcast.boardEditList);
        switch (broadcast.eventCode) {
            // nick name changed
            case "030100":
                LogUtil.i("MeetingActivity", "onInfoPriBroadcast modify my name:", broadcast.eventParam);
                String newName = RtcUserUtil.resolveParam(broadcast.eventParam, "meeting_nick_name");
                // Without an applying customer no name is changed, but the lists below are still
                // refreshed.
                if (!TextUtils.isEmpty(eventId)) {
                    final Customer customer = findCustomer(eventId);
                    customer.setMeetingNickName(newName);
                    getWindow(eventId).setName(newName);
                    changeName(eventId, newName);
                    if (customer.isLocalUser()) {
                        getConferenceManager().updateQosReportInfo(newName);

                        if (isShareMode()) {
                            mShareWindow.setWaterMarkText(getWaterMarkText());
                        } else if (secondDisplayShowing()) {
                            mMeetingSecondDisplay.showWaterMark();
                        }
                    }
                }
                runOnUiThread(() -> {
                    refreshCustomerList(false);
                    if (mChatDialog != null) {
                        mChatDialog.refreshData();
                    }
                    refreshSignInDialog();
                });
                break;
            // white board opened
            case "030701":
                // The video wall ignores board events. The return leaves the whole callback.
                if (isVideoWall()) {
                    return;
                }
                if (!TextUtils.isEmpty(eventId) && !VirtualSceneManager.get().inSignMode()) {
                    ToastUtil.showTV(getString(R.string.open_share, RtcUserUtil.getRoleOrNick(findCustomer(eventId))));
                }
                // en_board_edit of 1 turns board editing on for this device.
                final boolean noEdit = RtcUserUtil.resolveParamInt(broadcast.eventParam, "en_board_edit") == 1;
                setEnableBoardEdit(noEdit, false);

                final String boardSdk = RtcUserUtil.resolveParam(broadcast.eventParam, "board_sdk");
                final int boardEdit = RtcUserUtil.resolveParamInt(broadcast.eventParam, "current_edit_control");
                // Permit 1 means only the users in boardEditList may edit, so the list is applied
                // only then. 030704, 030703 and 030702 below set 2, 1 and 0.
                if (boardEdit == 1) {
                    updateUserWbPermit(broadcast.boardEditList);
                }
                getConferenceModel().setCommentPermit(boardEdit);
                getConferenceModel().editControlLimit = RtcUserUtil.resolveParamInt(broadcast.eventParam, "edit_control_limit");
                // A board_sdk of "jhk" marks the board as a Mia board.
                final boolean isMiaBoard = TextUtils.equals("jhk", boardSdk);
                getConferenceModel().isMiaBoard = isMiaBoard;
                final String boardRoomCode = RtcUserUtil.resolveParam(broadcast.eventParam, "board_room_code");
                getConferenceModel().boardRoomCode = boardRoomCode;
                getConferenceModel().setBoardShareUserId(eventId);
                // eventId is reassigned above, so the lambda needs this final copy.
                final String shareBoardRtcId = eventId;

                final String miaBoardVer = RtcUserUtil.resolveParam(broadcast.eventParam, "ver");
                // The board is ours when the sharer is the local user. A ver of "v2" selects the
                // v2 Mia board.
                runOnUiThread(() -> startBoard(TextUtils.equals(shareBoardRtcId, mRtcUserId),
                        TextUtils.equals("v2", miaBoardVer)));
                break;
            // white board closed
            case "030700":
                if (isVideoWall()) {
                    return;
                }
                // A not_remind of 0 means the close toast is shown.
                int notRemind = RtcUserUtil.resolveParamInt(broadcast.eventParam, "not_remind");
                boolean needRemind = notRemind == 0;
                if (!TextUtils.isEmpty(eventId) && needRemind && !VirtualSceneManager.get().inSignMode()) {
                    ToastUtil.showTV(getString(R.string.close_share, RtcUserUtil.getRoleOrNick(findCustomer(eventId))));
                }
                closeShareBoard();
                break;
            // share opened
            case "030601":
            case "030501":
                if (isVideoWall()) {
                    return;
                }
                // Set before the own-screen return. closeShareBoard reads it to keep the board
                // share user and to stop before restoring the layout.
                mIsSharing = true;
                //本地共享屏幕
                if (isShareOwnScreen()) {
                    refreshShareBtnStatus(true);
                    getConferenceManager().startShareLocalScreen(mScreenCaptureIntent);
                    return;
                }
                // 030501 is a screen share with comment permits. 030601 skips them and forces
                // permit 3.
                misShareScreen = "030501".equals(broadcast.eventCode);
                final String maybeFullPacket = broadcast.eventParam;
                if (misShareScreen) {
                    final boolean noScreenEdit = RtcUserUtil.resolveParamInt(broadcast.eventParam, "en_board_edit") == 1;
                    setEnableBoardEdit(noScreenEdit, false);
                    final int screenCommentPermit = RtcUserUtil.resolveParamInt(broadcast.eventParam,
                            "current_edit_control");
                    if (screenCommentPermit == 1) {
                        updateUserWbPermit(broadcast.boardEditList);
                    }
                    getConferenceModel().setCommentPermit(screenCommentPermit);
                    final int editName = RtcUserUtil.resolveParamInt(broadcast.eventParam, "editor_name");
                    getConferenceModel().showBoardEditName = editName == 1;

                    final int masterCustomerId = RtcUserUtil.resolveParamInt(maybeFullPacket, "master_customer_id");
                    // A master_customer_id of 0 means the field is absent, and mMasterShareRtcId
                    // keeps its previous value.
                    if (masterCustomerId != 0) {
                        final int masterDeviceType = RtcUserUtil.resolveParamInt(maybeFullPacket, "master_device_type");
                        final String masterDeviceId = RtcUserUtil.resolveParam(maybeFullPacket, "master_device_id");
                        mMasterShareRtcId = RtcUserUtil.getRtcUserId(masterDeviceId,
                                masterDeviceType, masterCustomerId);
                    }
                } else {
                    getConferenceModel().setCommentPermit(3);
                }

                // switch_share 0 is a plain share and lets openShareScreen remind. For any other
                // value that reminder is suppressed and a switch toast is shown: 1 means someone
                // started a new share, anything else means a new share ended yours.
                final int switchShare = RtcUserUtil.resolveParamInt(maybeFullPacket, "switch_share");
                getConferenceModel().setSubStreamUserId(eventId);
                openShareScreen(eventId, true, switchShare == 0);
                if (switchShare != 0) {
                    ToastUtil.showTV(getString(switchShare == 1 ? R.string.someone_start_new_share : R.string.someone_start_new_to_finish_yours_share,
                            RtcUserUtil.getRoleOrNick(mMasterShareCustomer)));
                }
                break;
            // share closed
            case "030500":
            case "030600":
                // These reuse the variables declared in the 030700 case. Switch cases share one
                // scope, so they are assigned, not redeclared.
                notRemind = RtcUserUtil.resolveParamInt(broadcast.eventParam, "not_remind");
                needRemind = notRemind == 0;
                getConferenceModel().setSubStreamUserId(null);
                openShareScreen(eventId, false, needRemind);
                break;
            // Everyone may edit: permit 2, and editing is on.
            case "030704":
                setEnableBoardEdit(true, false);
                getConferenceModel().setCommentPermit(2);
                break;
            // Only the listed users may edit: permit 1.
            case "030703":
                getConferenceModel().setCommentPermit(1);
                updateUserWbPermit(broadcast.boardEditList);
                LogUtil.d("MeetingActivity", "mBoardUserInfos:", broadcast.boardEditList);
                break;
            // No one may edit: permit 0, and editing is off.
            case "030702":
                getConferenceModel().setCommentPermit(0);
                setEnableBoardEdit(false, false);
                break;
            // 030706 and 030705 switch local editing on or off without touching the permit.
            case "030706":
                setEnableBoardEdit(true, false);
                break;

            case "030705":
                setEnableBoardEdit(false, false);
                break;
            // board edit state
            case "030730":
                final int screenCommentPermit = RtcUserUtil.resolveParamInt(broadcast.eventParam,
                        "current_edit_control");
                if (screenCommentPermit == 1) {
                    updateUserWbPermit(broadcast.boardEditList);
                }
                boolean screenEdit = screenCommentPermit == 2;
                // Only called when the state really changes, because each call shows a toast when
                // the sharer is remote.
                if (getConferenceModel().enableBoardEdit ^ screenEdit) {
                    setEnableBoardEdit(screenEdit, false);
                }
                getConferenceModel().setCommentPermit(screenCommentPermit);
                final int editName = RtcUserUtil.resolveParamInt(broadcast.eventParam, "editor_name");
                getConferenceModel().showBoardEditName = editName == 1;
                if (getShareWindow() != null) {
                    getShareWindow().setEditName(getConferenceModel().showBoardEditName);
                }
                break;
            // video insert
            case "031401":
            case "031400":
                // 031401 sets 1, 031400 sets 0.
                findCustomer(eventId).videoInsert = "031401".equals(broadcast.eventCode) ? 1 : 0;
                runOnUiThread(() -> {
                    refreshCustomerList(false);
                });
                break;
            // audio insert
            case "031301":
            case "031300":
                findCustomer(eventId).audioInsert = "031301".equals(broadcast.eventCode) ? 1 : 0;
                runOnUiThread(() -> {
                    refreshCustomerList(false);
                });
                break;
            case "031900":
                final String eventName = RtcUserUtil.resolveParam(broadcast.eventParam, "eventParam");
                if ("CaptureScreen".equals(eventName)) {
                    captureScreen(false);
                } else if ("SignSuccess".equals(eventName)) {
                    final String shareCode = RtcUserUtil.resolveParam(broadcast.eventParam, "shareCode");
                    // The first shareCode is remembered, and repeats from it do nothing. A
                    // different sender triggers signSuccess on the main thread after 2000 ms. For
                    // example, A then A does nothing, while A then B fires once. lastSignSender
                    // stays A, so a later C fires too. It is cleared in closeShareBoard.
                    if (TextUtils.isEmpty(lastSignSender) || TextUtils.equals(lastSignSender, shareCode)) {
                        lastSignSender = shareCode;
                    } else {
                        TaskService.getInstance().postTaskInMain(() -> VirtualSceneManager.get().signSuccess(), 2000);
                    }
                }

                break;
            // sign in
            case "032000":
            case "032001":
                final SignInModel model = JsonUtil.fromJson(broadcast.eventParam, SignInModel.class);
                // 032000 gives type 0, 032001 gives type 1.
                model.type = "032000".equals(broadcast.eventCode) ? 0 : 1;
                runOnUiThread(() -> {
                    addSignModel(model);
                    refreshSignInDialog();
                });
                break;
            // phone call
            case "032101":
                changeUserPhoneCall(true, eventId);
                break;
            case "032100":
                changeUserPhoneCall(false, eventId);
                break;
            // window share status
            case "030610":
            case "030611":
                // 030610 means sharing (1), 030611 means not (0). The UI is touched only when the
                // status changes.
                final int isSharing = "030610".equals(broadcast.eventCode) ? 1 : 0;
                if (isSharing != getConferenceModel().windowShareStatus) {
                    getConferenceModel().windowShareStatus = isSharing;
                    if (getShareWindow() != null) {
                        runOnUiThread(() -> {
                            getShareWindow().setShareStatus(isSharing);
                        });
                    }
                }
                break;
            default:
                break;

        }
    }

    /**
     * The flag is set on the calling thread. Window updates are posted to the UI thread.
     */
    private void changeUserPhoneCall(boolean isInPhone, String rtcId) {
        Customer customer = findCustomer(rtcId);
        if (customer != null) {
            customer.isInPhone = isInPhone;
        }
        runOnUiThread(() -> {
            ChatWindowLayout window = getWindow(rtcId);
            if (window != null) {
                window.changeInPhoneCall();
            }
            if (secondDisplayShowing() && mMeetingSecondDisplay.getUserWindow() != null) {
                mMeetingSecondDisplay.getUserWindow().changeInPhoneCall();
            }
            refreshCustomerList(false);
        });
    }

    /**
     * A null array leaves the current lists untouched. An empty array clears them. A listed local
     * user turns editing on, but being absent never turns it off. Unknown ids are skipped.
     */
    private void updateUserWbPermit(Parameter.BoardUserInfo[] boardUserInfoArray) {
        if (boardUserInfoArray == null) {
            return;
        }
        getConferenceManager().clearBoardUserInfos();
        getConferenceModel().mBoardUserInfosServer.clear();
        for (Parameter.BoardUserInfo info : boardUserInfoArray) {
            LogUtil.d("MeetingActivity", "boardUserId：", info.userId);
            final Customer customer = findCustomer(info.userId);
            if (customer != null && customer.isLocalUser()) {
                setEnableBoardEdit(true, false);
            }
            if (customer != null) {
                getConferenceModel().mBoardUserInfos.add(customer);
                getConferenceModel().mBoardUserInfosServer.add(customer);
            }
        }
    }

    /**
     * The flag is always stored. The UI follows only while a Mia board or a share window is open,
     * and the Mia board takes precedence. The toast is skipped for the local sharer and for
     * sign-triggered changes.
     */
    private void setEnableBoardEdit(boolean screenEdit, boolean fromSign) {
        getConferenceModel().enableBoardEdit = screenEdit;
        final ChatWindowLayout shareWindow = getShareWindow();
        if (isMiaWBSharing() || shareWindow != null) {
            final Customer customer = isMiaWBSharing() ? findCustomer(getConferenceModel().getBoardShareUserId()) : shareWindow.mCustomer;
            if (customer != null && !customer.isLocalUser() && !fromSign) {
                ToastUtil.showTV(StringUtils.jointString((customer.getMeetingNickName()),
                        getString(screenEdit ? R.string.open : R.string.close),
                        getString(shareWindow != null ? R.string.comment_edit_permit : R.string.board_edit_permit)));
            }
            if (isMiaWBSharing()) {
                ((WbBaseFragment) mWBFragment).refreshCommentEdit(screenEdit, fromSign);
            } else {
                shareWindow.setEnableBoardEdit(screenEdit, fromSign);
            }
        }
    }

    /**
     * The board share user is cleared only when no screen share is running. Sign mode is read
     * before posting, and the sign sender is reset so the next board starts fresh.
     */
    private void closeShareBoard() {
        LogUtil.i("MeetingActivity", "closeShareBoard");
        if (!mIsSharing) {
            getConferenceModel().setBoardShareUserId(null);
        }
        final boolean inSignMode = VirtualSceneManager.get().inSignMode();
        lastSignSender = null;
        runOnUiThread(() -> {
            mBusiness.closeBoardDialog();
            WhiteBoardProxy.closeBoard();
            dismissShareDialog(mRtcUserId);
            replaceSecondDisplay(false, true);
            // Kept so polling can be restarted below if restoring the layout replaced the
            // controller.
            final PollCtrlHelper pollCtrl = getPollCtrl();
            if (mWBFragment != null) {
                // Removed synchronously so the views reset below no longer belong to the fragment.
                // Allowing state loss lets this run after the state is saved.
                getSupportFragmentManager().beginTransaction().remove(mWBFragment).commitNowAllowingStateLoss();
                JniLib.removeForbidArea(mPipSmallRl);
                mPipSmallRl.setStopMovingCallback(null);
                mTouchRl.setVisibility(View.VISIBLE);
                mWBFragment = null;
                // A screen share is still running. This return ends the whole posted block, so the
                // list refresh, dialog dismissal and pairing notice below are skipped too.
                if (mIsSharing) {
                    return;
                }
                mPip = null;
                recoverLayoutMode();
                // In focus or look-him mode that user's window is enlarged again, using layout 1.
                if (isFocusMode() || isLookHimMode()) {
                    setEnlarge(getWindow(isFocusMode() ? getFocusRtcId() : getLookHimRtcId()));
                    setLayoutMode(LayoutMode.SPEAKER);
                }

                // Video of the user enlarged during the board was muted and is resumed here, if
                // that window can show remote video.
                if (!TextUtils.isEmpty(mBoardEnlargeId) && getWindow(mBoardEnlargeId).canRemoteVideo()) {
                    getConferenceManager().muteRemoteVideo(mBoardEnlargeId, false);
                }
                // The board container may have been switched to the VR layer. Go back to the
                // normal one.
                if (mWhiteBoardRl.getId() == R.id.rl_vr_layer_board) {
                    mWhiteBoardRl = findViewById(R.id.rl_white_board);
                }
                if (!getConferenceModel().isMiaBoard) {
                    ViewUtil.removeParent(mWhiteBoardRl);
                    // Reinserted right after the full-screen layer, so it draws just above it.
                    mRootCl.addView(mWhiteBoardRl, mRootCl.indexOfChild(mFullScreenRl) + 1);
                }
                // Sign mode always returns to layout 0.
                if (inSignMode) {
                    mLayoutMode = LayoutMode.GRID;
                }
                if (pollCtrl != null && pollCtrl != getPollCtrl()) {
                    runOnUiThread(this::startPollCtrl);
                }
                refreshLayout();
            }
            refreshCustomerList(false);

            if (mPermitsDialog != null && mPermitsDialog.isShowing()) {
                mPermitsDialog.dismiss();
            }
            if (mSaveBoardDialog != null && mSaveBoardDialog.isShowing()) {
                mSaveBoardDialog.dismiss();
            }
            refreshShareBtnStatus(false);
            refreshFinishTimer();
            PairManager.get().sendMeetingControl("shareBoard", 0);
        });
    }

    /**
     * Passes false for the middle argument.
     */
    private void startBoard(boolean myBoard, final boolean isMiaBoardV2) {
        startBoard(myBoard, false, isMiaBoardV2);
    }


    /**
     * Builds and shows the MiaBoard whiteboard fragment. Returns at once when isWBShareMode() is
     * already true. Any other board type only logs an error.
     */
    private void startBoard(boolean isAuthorized, boolean inVRMode, boolean isSelfShare) {
        LogUtil.i(TAG, "startBoard ", (isSelfShare ? "v2" : "v1"),
                ", canDraw:", isAuthorized, ", isShareScreen:", mIsSharing);
        if (isWBShareMode()) {
            return;
        }
        // Reuse the container from the layout if it exists. Otherwise create one with the same id
        // so the fragment transaction below can target it.
        if (mWhiteBoardRl == null) {
            mWhiteBoardRl = findViewById(R.id.rl_white_board);
        }
        if (mWhiteBoardRl == null) {
            mWhiteBoardRl = new RelativeLayout(this);
            mWhiteBoardRl.setId(R.id.rl_white_board);
            mFullScreenRl.addView(mWhiteBoardRl, getMatchParentLp());
        }
        // Captured before the board starts so it can be compared with getPollCtrl() further down.
        PollCtrlHelper pollCtrlHelper = getPollCtrl();
        boolean isMiaBoard = getConferenceModel().isMiaBoard;

        boolean inVRScene = VirtualSceneManager.get().inSignMode();
        String shareUserId = getConferenceModel().getBoardShareUserId();
        boolean meShare = mRtcUserId.equals(shareUserId);
        String shareName = findCustomer(shareUserId).getMeetingNickName();
        if (isMiaBoard) {
            if (inVRScene) {
                LogUtil.i(TAG, "startBoard in vr screen");
                // In the virtual scene the board goes into the scene's own parent view, and the
                // board kit is sized to that parent rather than to full screen.
                mWhiteBoardRl = VirtualSceneManager.get().getBoardParent();
                mWhiteBoardRl.setVisibility(View.VISIBLE);
                PrilaLioKit.setSize(mWhiteBoardRl.getWidth(), mWhiteBoardRl.getHeight());
            }
            PrilaLioKit.get().inSignMod = inVRMode;
            String boardSerialNumber = getConferenceModel().boardRoomCode;
            // With no board room code, the conference id is used as the board serial number.
            if (TextUtils.isEmpty(boardSerialNumber)) {
                boardSerialNumber = mConfig.conferenceId;
            }
            // The native layer is enabled only on a Hisense TV when this device shares the board
            // itself.
            JniLib.enable(TvUtil.isHisense() && isSelfShare);

            boolean online = !getConferenceManager().isPrivate(mConfig.conferenceId);
            IMManager.get().setEnv(online, 20000);

            // The board counts as a board share only when no screen share is running. Otherwise it
            // is an annotation layer over the shared screen.
            final boolean isBoardShare = !mIsSharing;
            final boolean defaultFold = true;
            mWBFragment = WhiteBoardProxy.startJhkFragment(boardSerialNumber, isBoardShare,
                    defaultFold,
                    meShare, isAuthorized,
                    mLocal.mCustomer.getMeetingNickName(),
                    mLocal.mCustomer.getCustomerId(), inVRMode, false, isSelfShare);
            mWhiteBoardRl.setFocusable(true);
            mWhiteBoardRl.setFocusableInTouchMode(true);
            // A tap on the board undoes a flipped picture-in-picture, so the board is back in the
            // main area.
            mWhiteBoardRl.setOnClickListener(v -> {
                LogUtil.i(TAG, "onclick whiteboard, flip:", mFlipPip);
                if (mFlipPip) {
                    mFlipPip = false;
                    notifyPipWindow();
                }
            });

            replaceSecondDisplay(false, false);
            ViewUtil.setEmojiCompatText(mShareNameTv, shareName);

            // The small PiP window is marked as an area where the board takes no input. The area
            // is registered again each time the window stops being dragged, so it follows the new
            // position.
            JniLib.addForbidArea(mPipSmallRl);
            mPipSmallRl.setStopMovingCallback(v -> JniLib.addForbidArea(mPipSmallRl));
            // Outside the virtual scene the container is moved to the top of mFullScreenRl. In the
            // scene it keeps the parent set above.
            if (isMiaBoard && !inVRScene) { // in the vr scene the board keeps its own parent
                ViewUtil.removeParent(mWhiteBoardRl);
                mFullScreenRl.addView(mWhiteBoardRl, getMatchParentLp());
            }

            LogUtil.i(TAG, "startBoard in:", mWhiteBoardRl, ", p:", mWhiteBoardRl.getParent());
            // commitNow runs the transaction at once, so the fragment exists before the cast and
            // setFoldTranslation below. The AllowingStateLoss form does not throw if the state was
            // already saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(mWhiteBoardRl.getId(), mWBFragment)
                    .commitNowAllowingStateLoss();
            if (!isMiaBoard) {
                ConstraintLayout.LayoutParams lp =
                        (ConstraintLayout.LayoutParams) mWhiteBoardRl.getLayoutParams();
                if (mIsSharing) {
                    mWhiteBoardRl.requestLayout();
                    return;
                } else {
                    lp.setMargins(0, 0, 0, 0);
                    mWhiteBoardRl.requestLayout();
                }
            } else {
                mWhiteBoardRl.requestLayout();
                ((WbBaseFragment) mWBFragment).setFoldTranslation(mFoldTranslation);
            }

            final boolean showMediaBtn = true;
            boolean canControl = canControlBoard();
            refreshShareBtnStatus(canControl,
                    getString(canControl ? R.string.board_finish : R.string.btn_share_screen));
            // showMediaBtn is true here, so the first call updates the mic button and the second
            // updates the camera button.
            refreshMediaButtonStatus(showMediaBtn, mLocal.mMicOn);
            refreshMediaButtonStatus(!showMediaBtn, mLocal.mCameraOn);

            rememberLayoutMode();

            // A poll controller that differs from the one captured earlier means a poll is
            // running, so its UI is started again on the UI thread.
            if (pollCtrlHelper != null && pollCtrlHelper != getPollCtrl()) { // have poll
                runOnUiThread(this::startPollCtrl);
            }
            if (secondDisplayShowing() && isMiaBoard) {
                replaceSecondDisplay(true, false);
            } else {
                // With voice activation on and a current speaker known, the existing PiP is
                // activated and stays as it is. Without them, the PiP becomes the board sharer's
                // window. A PiP that is also the enlarged window is un-enlarged first.
                if (mActivateEnabled && !TextUtils.isEmpty(mCurActivated)) {
                    if (mPip != null) {
                        LogUtil.i(TAG, "startBoard, activate pip:", mPip);
                        if (mEnlarge == mPip) {
                            setEnlarge(null);
                        }
                        mPip.activate(false);
                    }
                } else {
                    mPip = getWindow(shareUserId);
                }
                mFlipPip = false;
                setLayoutMode(LayoutMode.PIP);
                refreshNoFullLayout();
            }

            // An enlarged window other than the PiP is hidden behind the board. Its remote video
            // is muted and its id kept in mBoardEnlargeId.
            if (mEnlarge != null && mEnlarge != mPip) {
                mBoardEnlargeId = mEnlarge.mCustomer.getRtcUserId();
                getConferenceManager().muteRemoteVideo(mBoardEnlargeId, true);
                mEnlarge.resetRenderedInfo();
            }
            if (mScreenShareDialog != null && mScreenShareDialog.isShowing()) {
                mScreenShareDialog.dismiss();
            }

            refreshCustomerList(false);
            if (isShowButtonRl()) {
                controlButton();
            }

            refreshFinishTimer();
            // Tells the paired device about the board share: 2 when this user shares, 1 when
            // someone else does.
            PairManager.get().sendMeetingControl("shareBoard", meShare ? 2 : 1);
        } else {
            LogUtil.e(TAG, "startBoard, legacy do not support");
        }
    }


    private void clearMbScreen(boolean slef) {
        ChatWindowLayout chatWindowLayout = getShareWindow();
        if (isMiaWBSharing()) {
            ((WbBaseFragment) mWBFragment).clearScreen(slef);
        } else if (chatWindowLayout != null && chatWindowLayout.isShareBoard()) {
            chatWindowLayout.clearMbScreen(slef);
        }
    }

    private void refreshMediaButtonStatus(boolean showMic, boolean enable) {
        if (isMiaWBSharing()) {
            ((WbBaseFragment) mWBFragment).refreshMediaButtonStatus(showMic, enable);
        }
    }


    private void showPermitsDialog() {
        if (mPermitsDialog == null) {
            mPermitsDialog = new PermitsDialog(this);
        }
        mPermitsDialog.show();
        mPermitsDialog.refreshData();
    }

    /**
     * bitmaps must not be empty; onMBSaveImage checks this. A single page is saved directly. On a
     * screen-share annotation it is first combined with the shared video frame. Several pages open
     * the dialog so the user can choose.
     */
    private void showSaveDialog(List<MBSaveBoardEvent.BitmapBean> bitmaps) {
        if (mSaveBoardDialog == null) {
            mSaveBoardDialog = new SaveImageDialog(this);
        }
        if (bitmaps.size() == 1) {
            Bitmap boardBitmap = bitmaps.get(0).bitmap;
            ChatWindowLayout chatWindowLayout = getShareWindow();
            if (chatWindowLayout != null && chatWindowLayout.isShareBoard()) {
                Bitmap bitmap = PhotoBitmapUtils.toConfirmBitmap(chatWindowLayout.getTextureBitmap(), boardBitmap);
                mSaveBoardDialog.saveOneImage(bitmap, true);
            } else {
                mSaveBoardDialog.saveOneImage(boardBitmap);
            }
        } else {
            mSaveBoardDialog.show();
            mSaveBoardDialog.refreshData(bitmaps, mLocal.mCustomer.customerId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBToast(MBToastEvent event) {
        LogUtil.i(TAG, "onMBToast:", event.text);
        // Board toasts and loading states are not shown while mIsVr is set.
        if (!mIsVr) {
            ToastUtil.showTV(event.text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBLoading(MBLoadingEvent event) {
        LogUtil.i(TAG, "onMBLoading:", event.loading);
        if (!mIsVr) {
            setLoading(event.loading);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBSaveImage(MBSaveBoardEvent event) {
        LogUtil.i(TAG, "onMBSaveImage");
        // A null or empty list means there is nothing to save. The user is told and the board page
        // is refreshed.
        if (event.bitmaps == null || event.bitmaps.size() == 0) {
            ToastUtil.showTV(R.string.no_board_need_save);
            refreshBoardPage();
            return;
        }
        showSaveDialog(event.bitmaps);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBFoldTap(MBFoldTapEvent event) {
        LogUtil.i(TAG, "onMBFoldTap");
        // In touch mode the fold tap shows the comment button. With remote control it goes to the
        // button bar instead.
        if (mMiniMenuML.isInTouchMode()) {
            showCommentBtn(true);
        } else {
            controlButton();
        }
        if (isComment() && !isSecondShare()) {
            onOneClickWindow(getShareWindow());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMBStartEvent(MBStartEvent event) {
        LogUtil.i(TAG, "onMBStartEvent");
        String starterUserId = getConferenceModel().getBoardShareUserId();
        Customer starterCustomer = findCustomer(starterUserId);
        // The starter or the local customer may not be known yet. Then the event is dropped.
        if (mLocal.mCustomer == null || starterCustomer == null) {
            return;
        }
        if (mIsSharing) {
            ChatWindowLayout shareWindow = getShareWindow();
            if (shareWindow != null) {
                shareWindow.setEnableBoardEdit(getConferenceModel().enableBoardEdit, true);
                // On a screen-share annotation, the panel stays open only for the device that
                // started commenting. mCommentStarter applies to one start event only.
                shareWindow.fold(!mCommentStarter, true);
                shareWindow.setEditName(getConferenceModel().showBoardEditName);
                mCommentStarter = false;
            }
        } else {
            WbBaseFragment wbBaseFragment = (WbBaseFragment) mWBFragment;
            wbBaseFragment.setStarterName(starterCustomer.getMeetingNickName());
            setEnableBoardEdit(getConferenceModel().enableBoardEdit, true);
            // Only the starter or an authorized local user gets the close-board control.
            boolean canControl = starterCustomer.isLocalUser() || mLocal.mCustomer.isAuthorized();
            updateMbCloseBoard(canControl);
        }
    }

    /**
     * No thread mode is given, so this runs on the thread that posted the event.
     */
    @Subscribe
    public void onMBBtn(MBBtnEvent event) {
        int type = event.type;
        LogUtil.i(TAG, "onMBBtn, type:", type);
        // CLOSE closes, PERMIT opens permissions, CLEAR clears comments, MENU toggles the button
        // bar, CAMERA camera, MIC mic. Other types are ignored.
        if (type == MBBtnEvent.Type.CLOSE) { // close board
            if (event.closeDirectly) {
                onStopBoardShare();
            } else {
                showRemindDialog(RemindDialogType.SHARE,
                        getString(R.string.cancel_share_board_ask), RemindDialog.Button.DEFAULT, aBoolean -> {
                            if (aBoolean) {
                                onStopBoardShare();
                            }
                        });
            }
        } else if (type == MBBtnEvent.Type.PERMIT) {
            showPermitsDialog();
        } else if (type == MBBtnEvent.Type.MENU) {
            controlButton();
        } else if (type == MBBtnEvent.Type.MIC) {
            onClick("mic");
        } else if (type == MBBtnEvent.Type.CAMERA) {
            onClick("camera");
        } else if (type == MBBtnEvent.Type.CLEAR) { // clear comments
            showRemindDialog(RemindDialogType.SHARE, getString(
                    event.clearType == MBBtnEvent.ClearType.SELF
                            ? R.string.clear_myself_comment_tip
                            : R.string.clear_all_comment_tip),
                    RemindDialog.Button.DEFAULT, aBoolean -> {
                        if (aBoolean) {
                            // clearType SELF shows the "own comments" tip and passes false. Any
                            // other clear type passes true.
                            clearMbScreen(event.clearType != MBBtnEvent.ClearType.SELF);
                        }
                    });
        }
    }

    @Subscribe
    public void onMBPanelFold(MBFoldEvent event) {
        boolean fold = event.fold;
        LogUtil.i(TAG, "onMBPanelFold, fold:", fold);
        onBoardPanelFold(fold);
    }

    @Subscribe
    public void onMBNickname(MBNicknameEvent event) {
        // The text view is held by reference and may already be gone. The event is then ignored.
        if (event == null || event.tvRef == null || event.tvRef.get() == null) return;
        ViewUtil.setEmojiCompatText(event.tvRef.get(), event.text);
    }

    @Subscribe
    public void onMBTranlationEvent(MBTranslationEvent event) {
        mFoldTranslation = event;
    }

    public void onBoardPanelFold(boolean fold) {
        if (!fold && isShowButtonRl()) {
            controlButton();
        }
        if (mIsSharing) {
            showCommentBtn(fold);
        }
        // The touch overlay is hidden on every fold change, folded or not.
        mTouchRl.setVisibility(View.GONE);
    }

    @Override
    public void onCustomerPrivilegeApplyResponse(Parameter.PrivilegeResponse privilegeResponse,
                                                 Parameter.ComCustomerInfo customerInfo) {
        boolean agree = privilegeResponse.resultCode == 0;
        LogUtil.d(TAG, "onCustomerPrivilegeApplyResponse:",
                privilegeResponse.eventCode, ", result:", privilegeResponse.resultCode);

        Customer customer = findCustomer(customerInfo);
        // A customer that cannot be found is treated as the host (role 1).
        boolean isHost = customer == null || customer.getRole() == 1;
        String applyPeople = getString(isHost ? R.string.host : R.string.admin);
        String eventCode = privilegeResponse.eventCode;
        // Stays empty for event codes not listed, including cloud record, so the toast then names
        // no type.
        String applyTypeName = "";
        if ("040200".equals(eventCode)) {
            applyTypeName = getString(com.zalmevik.conferencebase.R.string.apply_type_record_s);
        } else if ("040400".equals(eventCode)) {
            applyTypeName = getString(com.zalmevik.conferencebase.R.string.apply_type_audio_s);
        } else if ("040300".equals(eventCode)) {
            applyTypeName = getString(com.zalmevik.conferencebase.R.string.apply_type_share_s);
        } else if ("040500".equals(eventCode)) {
            applyTypeName = getString(com.zalmevik.conferencebase.R.string.apply_type_video_s);
        }
        // An approved cloud record request marks mHaveSendCloudRecordingApply. Result
        // ErrAppVersionNotSupported means the request type is unsupported. Every other result
        // gets a toast.
        if (agree && "040600".equals(eventCode)) {
            ToastUtil.showTV(getString(R.string.have_start_cloud_record, applyPeople));
            mHaveSendCloudRecordingApply = true;
        } else if (privilegeResponse.resultCode == Parameter.ErrCode.ErrAppVersionNotSupported) {
            showRemindDialog(getString(R.string.request_apply_unsupported), false);
        } else {
            String rejectInfo = getString(R.string.request_apply_response,
                    applyPeople, getString(agree ? R.string.agree : R.string.no_agree), applyTypeName);
            ToastUtil.showTV(rejectInfo);
        }
        // Runs for any approval, whichever message was shown above.
        if (agree) {
            applyAction(privilegeResponse);
        }
    }

    @Override
    public void onCustomerPrivilegeApplyBroadcast(Parameter.PrivilegeBroadcast privilegeBroadcast,
                                                  Parameter.ComCustomerInfo customerInfo) {
        // Codes not listed keep type 3, the same as record.
        int type = 3;
        switch (privilegeBroadcast.eventCode) {
            case "040200": // record
                type = 3;
                break;
            case "040400": // audio
                type = 1;
                break;
            case "040500": // video
                type = 4;
                break;
            case "040300": // share
                type = 2;
                break;
            case "040600": // cloud record
                type = 5;
                break;
        }
        ControlApply apply = new ControlApply(type, findCustomer(privilegeBroadcast.applyCustomerInfo));
        LogUtil.w(TAG, "onCustomerPrivilegeApplyBroadcast remove:", apply);
        getConferenceModel().removeApply(apply);
    }

    @Override
    public void onMeetingPrivilegeManageResponse(Parameter.PrivilegeResponse privilegeResponse) {
        String eventCode = privilegeResponse.eventCode;
        int errorCode = privilegeResponse.resultCode;
        LogUtil.d(TAG, "OnMeetingPrivilegeManageResponse:", eventCode, ", result:",
                errorCode, ", eventParam:", privilegeResponse.eventParam,
                ", resultDetail:", privilegeResponse.resultDetail);
        // This callback may arrive off the UI thread, so finish() is posted to it. The local
        // window is taken out of mWindows first.
        if ("010300".equals(eventCode)) {
            mWindows.remove(mRtcUserId);
            runOnUiThread(this::finish);
        } else if ("010401".equals(eventCode)
                || "010402".equals(eventCode)
                || "010400".equals(eventCode)) {
            if (errorCode == Parameter.ErrCode.ErrMeetingNotAllowedModify) {
                ToastUtil.showTV(R.string.mute_mode_not_allowed);
            }
        } else if ("011301".equals(eventCode) && errorCode != 0) {
            ToastUtil.showTV(RtcErrorHandler.error2String(errorCode));
            if (mSettingDialog != null && mSettingDialog.isShowing()) {
                // The settings dialog is refreshed 200 ms after the failure toast. It is not
                // refreshed at once.
                mRootCl.postDelayed(() -> mSettingDialog.refreshData(), 200);
            }
        } else if ("011901".equals(eventCode) && errorCode != 0) {
            ToastUtil.showTV(R.string.launch_check_in_unsuccessfully);
        } else if ("011900".equals(eventCode) && errorCode != 0) {
            ToastUtil.showTV(R.string.end_check_in_unsuccessfully);
        } else if ("010500".equals(eventCode)) {
            refreshOptionDialog();
        } else if ("012202".equals(eventCode) && errorCode != 0) {
            ToastUtil.showTV(R.string.cloud_record_unsuccessfully);
        } else {
            // Any other event with result 0 shows nothing.
            if (errorCode != 0) {
                ToastUtil.showTV(RtcErrorHandler.error2String(errorCode));
            }
        }
    }


    /************************************************************
     ************************会议界面交互*************************
     *************************************************************/
    // 会控权限广播处理
    @Override
    public void onCustomerPrivilegeManageBroadcast(Parameter.CustomerPrivilegeBroadcast broadcast, Parameter.ComCustomerInfo eventSource) {
        // Dispatches one privilege broadcast. userId is the target of the event and applyId is the
        // customer who caused it. Either one is "" when its info object is null, so comparisons
        // with mRtcUserId are false instead of throwing. View work is mostly wrapped in
        // runOnUiThread.
        String userId;
        if (eventSource != null) {
            userId = RtcUserUtil.getRtcUserId(eventSource.deviceId, eventSource.deviceType, eventSource.customerId);
        } else {
            userId = "";
        }
        String applyId;
        if (broadcast.applyCustomerInfo != null) {
            applyId = RtcUserUtil.getRtcUserId(broadcast.applyCustomerInfo.deviceId, broadcast.applyCustomerInfo.deviceType, broadcast.applyCustomerInfo.customerId);
        } else {
            applyId = "";
        }
        String eventCode = broadcast.eventCode;
        LogUtil.i("MeetingActivity", "onCustomerPrivilegeManageBroadcast, broadcast:", eventCode, ", id:", userId, ", apply by:", applyId, ",eventParam:", broadcast.eventParam);
        Resources resources = getResources();
        // A switch on a String throws NullPointerException when eventCode is null, so the
        // broadcast must carry a code.
        switch (eventCode) {
            //设置主持人/管理员
            case "020100":
            case "020101": {
                // The host code maps to role 1 and the other code to role 2. The role is then
                // moved, never duplicated.
                boolean setHost = "020100".equals(eventCode);
                int targetRole;
                if (setHost) {
                    targetRole = 1;
                } else {
                    targetRole = 2;
                }
                // Order matters. First every current holder of targetRole is demoted to 3, then
                // the target is promoted in the second loop. Promoting first would let the
                // demotion loop undo it when the target already held that role.
                List<Customer> adderList = getAdderList();
                // Read before any role changes, so it tells whether the local user was host before
                // this broadcast.
                boolean host = mLocal.mCustomer.isHost();
                // Both loops run under the list's own lock. Any code that changes the list must
                // lock the same object.
                synchronized (adderList) {
                    for (Customer customer : adderList) {
                        if (customer.getRole() == targetRole) {
                            customer.setRole(3);
                            getWindow(customer.getRtcUserId()).refreshUser();
                            runOnUiThread(() -> refreshSecondDisplayInfo(customer.getRtcUserId(), null));
                            if (customer.isLocalUser()) {
                                runOnUiThread(() -> {
                                    mChatButtonRl.setButtonAvailable("meeting_manage", false);//参会设置禁用
                                    mMiniMenuML.refreshMenu();
                                    dismissMeetingManageDialog();
                                });
                            }
                        }
                    }

                    // A value of 1 selects the "taken back" toast and dialog instead of the
                    // transfer notices.
                    int retrieve = RtcUserUtil.resolveParamInt(broadcast.eventParam, "retrieve");

                    for (Customer customer : adderList) {
                        if (customer.getRtcUserId().equals(userId)) {
                            // The video is started before the role changes, while isAttendee()
                            // still reports the old role. The local user and customers with the
                            // camera off are skipped.
                            if (customer.isAttendee() && !userId.equals(mRtcUserId) && customer.cameraOn()) {
                                ChatWindowLayout videoWindow = getWindow(userId);
                                getConferenceManager().startRemoteVideo(userId, videoWindow.mRender, getLayers(userId, isMax(userId)));
                            }
                            customer.setRole(targetRole);//重新设置参会人的角色
                            if (mRtcUserId.equals(userId)) {
                                //本地角色发生变化
                                if (retrieve == 1) {
                                    ToastUtil.showTV(R.string.you_have_taken_back_the_host);
                                } else {
                                    String name = findCustomer(applyId).getMeetingNickName();
                                    if (!TextUtils.isEmpty(name)) {
                                        ToastUtil.showTV(resources.getString(setHost ? R.string.transfer_notice : R.string.set_manager_notice, name));
                                    } else if (setHost) {
                                        ToastUtil.showTV(R.string.you_become_host);
                                    }
                                }
                                int role = targetRole;
                                runOnUiThread(() -> {
                                    if (mFinishDialog != null) {
                                        mFinishDialog.setRole(role);
                                    }
                                    mChatButtonRl.setButtonAvailable("meeting_manage", true);//参会设置启用
                                    mMiniMenuML.refreshMenu();
                                    //刷新共享权限
                                    if (isSharing() || isWBShareMode()) {
                                        refreshShareBtnStatus(true);
                                    }
                                });
                            } else {
                                //其他参会人的角色切换
                                if (!mLocal.mCustomer.isAuthorized()) {
                                    if (host && retrieve == 1) {
                                        showCommonDialog(CommonDialogType.RETRIEVE_HOST, getString(R.string.retrieve_host_by_starter), null);
                                    }
                                    //关闭云录制回放对话框
                                    dismissRecordModeDialog();
                                    if (null != mCloudRecordRemindDialog && mCloudRecordRemindDialog.isShowing()) {
                                        dismissRemindDialog(String.valueOf(mCloudRecordRemindDialog.hashCode()));
                                    }
                                    //禁用共享按钮
                                    updateShareBtnNoAuth();
                                }
                            }
                            //虚拟屏切换居中
                            if (isSharing() && mIsVr) {
                                //当前虚拟屏共享中
                                boolean dualExtending = secondDisplayShowing();
                                LogUtil.i("MeetingActivity", "nameAdmin when vr sharing, dual extending:", dualExtending);
                                if (dualExtending) {//扩展屏模式
                                    mMeetingSecondDisplay.changeSingleLayout(getVirtualShareRtcId());
                                } else {//普通模式
                                    refreshLayout();
                                }
                            }
                        }
                    }
                }
                //若为发言人模式
                if (isSpeakMode() && !mCustomPos && !isFocusMode() && !isLookHimMode() && !isShareMode()) {
                    setEnlarge(null);
                    mEnlarge2 = null;
                }
                refreshLayout();
                refreshMicBtn();
                refreshCameraBtn();
                // Closing the board is allowed only for the user who shares it or for an
                // authorized local user.
                updateMbCloseBoard(mRtcUserId.equals(getConferenceModel().getBoardShareUserId()) || mLocal.mCustomer.isAuthorized());
                if (mParticipantDialog != null) {
                    runOnUiThread(() -> {
                        mParticipantDialog.refreshLocalRole(mLocal.mCustomer);
                        refreshCustomerList(false);
                    });
                }
                runOnUiThread(() -> {
                    refreshMenuDialog();//刷新页面菜单项
                    refreshSecondDisplayInfo(userId, null);
                    if (!hasPermissionSignIn()) {
                        dismissSignInDialog();
                    }
                });
                break;
            }
            //取消管理员
            case "020102": {
                Customer customer = findCustomer(userId);
                // The role is set before the UI runnable is posted, so the runnable sees role 3 in
                // mFinishDialog.setRole.
                customer.setRole(3);
                runOnUiThread(() -> {
                    if (customer.isLocalUser()) {
                        ToastUtil.showTV(R.string.remove_manager_notice);
                        if (mFinishDialog != null) {
                            mFinishDialog.setRole(customer.getRole());
                        }
                        mChatButtonRl.setButtonAvailable("meeting_manage", false);
                        mMiniMenuML.refreshMenu();
                        dismissMeetingManageDialog();
                        //禁用共享按钮
                        updateShareBtnNoAuth();
                    }
                    if (mParticipantDialog != null) {
                        mParticipantDialog.refreshLocalRole(mLocal.mCustomer);
                        refreshCustomerList(false);
                    }
                    refreshMenuDialog();//刷新页面菜单项
                });
                getWindow(userId).refreshUser();
                runOnUiThread(() -> refreshSecondDisplayInfo(userId, null));
                break;
            }
            //设为参会人
            case "021001": {
                Customer customer = findCustomer(userId);
                // Captured before setRole(3), because afterwards isAttendee() reflects the new
                // role.
                boolean isAuditor = customer.isAttendee();
                customer.setRole(3);
                if (mRtcUserId.equals(userId)) {
                    if (isAuditor) {
                        getConferenceManager().publishLocalVideo(true);
                    }
                    // The info change is reported only when the camera is already on.
                    if (customer.cameraOn()) {
                        getConferenceManager().applyChangeUserInfo("031201", "");
                    }
                    LogUtil.i("MeetingActivity", "NameGuest: getSavedVoice:", customer.getSavedVoice());
                    // Voice comes back only if it was saved as on. Otherwise the mic stays off
                    // after the role change.
                    if (customer.getSavedVoice()) {
                        mLocal.setVoiceStatus(true);
                        getConferenceManager().startLocalAudio();
                        getConferenceManager().muteLocalAudio(false);
                    }
                    mChatButtonRl.setButtonText("mic", getString(R.string.btn_mic));
                    refreshCustomerList(false);
                    refreshMicBtn();
                    refreshCameraBtn();
                } else {
                    userJoin(userId, customer.getMeetingNickName(), true);
                }
                break;
            }
            //设为旁听
            case "021000": {
                Customer customer = findCustomer(userId);
                // Captured before setRole(4), for the same reason as in the case above.
                boolean isVisitor = !customer.isAttendee();
                customer.setRole(4);
                if (mRtcUserId.equals(userId)) {
                    if (isVisitor) {
                        getConferenceModel().forceAllowShare(false);
                    }
                    if (isVisitor && !customer.cameraOn()) {
                        getConferenceManager().publishLocalVideo(false);
                    }
                    getConferenceManager().applyChangeUserInfo("031200", "");
                    if (customer.micOn()) {
                        ToastUtil.showTV(R.string.be_muted);
                        openOrCloseLocalMic(false);
                        getConferenceManager().stopLocalAudio();
                    }
                    refreshMicBtn();
                    refreshCameraBtn();
                } else {
                    if (mFullScrWindow != null && userId.equals(mFullScrWindow.mCustomer.getRtcUserId())) {
                        // Leaving full screen is delayed by 500 ms on the root view instead of
                        // running at once.
                        mRootCl.postDelayed(() -> handleFullScreen(null), 500);
                    }
                    if (customer.isLookHim()) {
                        // 状态为"仅看他"时保留窗口展示
                        getWindow(userId).attendeeShow();
                        // Return, not break: the customer-list refresh at the end of this case is
                        // skipped for a look-him window.
                        return;
                    }
                    EventBus.getDefault().post(new CustomerSelectDialog.RefreshEvent(false, customer));
                    // During polling the window and its subscription stay in place, and only a
                    // refresh is queued.
                    if (!isPoll()) {
                        removeWindow(userId, true, true);
                        getConferenceManager().closeSubscribe(customer.getRtcUserId());
                    }
                    delayRefresh();
                }
                refreshCustomerList(false);
                break;
            }
            //移出会议
            case "020500": {
                if (mRtcUserId.equals(userId)) {
                    //本人被移出会议
                    if (!isCustomerService()) {
                        String role = RtcUserUtil.getRoleString(findCustomer(applyId));
                        EventBus.getDefault().post(new RemindEvent(2, getString(R.string.remove_notice, role)));
                    } else {
                        customerServiceKickTip();
                    }
                    // The finish event is posted before the activity finishes, so listeners still
                    // see a live activity.
                    sendFinishRemindEvent(false);
                    runOnUiThread(this::finish);
                } else {
                    Customer customer = findCustomer(userId);

                    //其他人被移出，移除窗口
                    if (mFullScrWindow != null && userId.equals(mFullScrWindow.mCustomer.getRtcUserId())) {
                        mRootCl.postDelayed(() -> handleFullScreen(null), 500);
                    }
                    //大窗为被移出者时，取消仅看他并移除窗口
                    if (mEnlarge != null && TextUtils.equals(mEnlarge.mCustomer.getRtcUserId(), userId)) {
                        customer.setLookHim(false);
                        removeWindow(userId, true);
                        setEnlarge(null);
                    } else {
                        removeWindow(userId, true);
                    }
                    delayRefresh();
                    refreshCustomerList(false);
                    //扩展屏显示时同步移除
                    if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.onUserLeave(userId);
                    }
                    if (mControlMeetingWc != null) {
                        mControlMeetingWc.onUserLeave(userId);
                    }
                }
                break;
            }
            //本人或其他人改名
            case "020600": {
                String modifyName = broadcast.eventParam;
                LogUtil.i("MeetingActivity", "onPrivilegeBroadcast modifyName:", modifyName);
                // The raw eventParam is logged first. The nickname is then taken from its
                // "meeting_nick_name" field.
                modifyName = RtcUserUtil.resolveParam(modifyName, "meeting_nick_name");
                // With an empty userId no customer or window is renamed. The list, chat and
                // sign-in refresh below still run.
                if (!TextUtils.isEmpty(userId)) {
                    Customer customer = findCustomer(userId);
                    customer.setMeetingNickName(modifyName);
                    ChatWindowLayout renameWindow = getWindow(userId);
                    renameWindow.setName(modifyName);
                    changeName(userId, modifyName);
                    if (customer.isLocalUser()) {
                        getConferenceManager().updateQosReportInfo(modifyName);
                        if (isShareMode()) {
                            mShareWindow.setWaterMarkText(getWaterMarkText());
                        } else if (secondDisplayShowing()) {
                            mMeetingSecondDisplay.showWaterMark();
                        }
                    }
                }
                runOnUiThread(() -> {
                    refreshCustomerList(false);
                    if (null != mChatDialog) {
                        mChatDialog.refreshData();
                    }
                    refreshSignInDialog();
                });

                LogUtil.i("MeetingActivity", "ModifyOtherNickName modifyName:", modifyName, "  rtcId :", userId, "  mRtcUserId:", mRtcUserId);
                if (mRtcUserId.equals(userId)) {
                    getConferenceModel().setConferenceName(modifyName);
                    Customer customer = findCustomer(applyId);
                    // An applier without an rtc user id gets the "nickname invalid" toast instead
                    // of the role-based notice.
                    if (TextUtils.isEmpty(customer.getRtcUserId())) {
                        ToastUtil.showTV(resources.getString(R.string.meeting_nickname_invalid_toast, modifyName));
                    } else {
                        String role = RtcUserUtil.getRoleString(customer);
                        ToastUtil.showTV(resources.getString(R.string.modify_nickname_notice, role, modifyName));
                    }
                }
                break;
            }
            //发起焦点视频
            case "020701": {
                // While poll control is locked, the whole focus broadcast is ignored, so no
                // customer gets the focus flag.
                if (isPollCtrl()) {
                    if (PollCtrlHelper.isLock()) {
                        LogUtil.i("MeetingActivity", "PollCtrlHelper isLock");
                        return;
                    }
                    onPollCtrl(null);//结束轮询
                }
                // The layout is saved only when it is not already focus, look-him or poll.
                // Cancelling focus then restores the layout from before any of these, not an
                // intermediate one.
                if (!isFocusMode() && !isLookHimMode() && !isPoll()) {
                    rememberLayoutMode();
                }
                List<Customer> adderList = getAdderList();
                synchronized (adderList) {
                    // All old focus and look-him flags are cleared so that only the new target
                    // holds focus afterwards.
                    for (Customer c : adderList) {
                        //关闭上一个焦点视频
                        if (c.isFocus()) {
                            c.setFocus(false);
                        }
                        //释放上一次仅看他
                        if (c.isLookHim()) {
                            c.setLookHim(false);
                            PairManager.get().sendSet("meeting.control", "localFocus", "");
                            String lastLookHimId = c.getRtcUserId();
                            // Only a window shown just for look-him (attendeeShow) is removed and
                            // unsubscribed. Ordinary windows stay.
                            if (getWindow(lastLookHimId).isAttendeeShow()) {
                                removeWindow(lastLookHimId, false, true);
                                getConferenceManager().closeSubscribe(lastLookHimId);
                            }
                        }
                    }
                }
                Customer focusCustomer = findCustomer(userId);
                focusCustomer.setFocus(true);
                // During polling only the flag is set. The poll keeps control of the layout, and
                // no toast is shown.
                if (isPoll()) {
                    return;
                }
                // No toast when the local user started the focus.
                if (!mRtcUserId.equals(applyId)) {
                    if (mRtcUserId.equals(userId)) {
                        String role = RtcUserUtil.getRoleString(findCustomer(applyId));
                        ToastUtil.showTV(resources.getString(R.string.broadcast_your_video_to_everyone, role));
                    } else {
                        ToastUtil.showTV(resources.getString(R.string.broadcast_video_to_everyone, focusCustomer.getMeetingNickName()));
                    }
                }
                //移除之前焦点的角标
                if (mEnlarge != null) {
                    runOnUiThread(() -> showIdentification(mEnlarge, false));
                }
                ChatWindowLayout windowLayout = getWindow(userId);
                setEnlarge(windowLayout);
                //刷新焦点视频布局
                if (secondDisplayShowing()) {
                    mMeetingSecondDisplay.changeSingleLayout();
                } else if (isDualMode()) {
                    setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_RIGHT);
                }
                setLayoutMode(LayoutMode.SPEAKER);
                // Any queued delayed refresh is dropped so it cannot redraw over the focus layout
                // set just above.
                mGridRl.removeCallbacks(mRefreshRunnable);
                runOnUiThread(() -> {
                    refreshNoFullLayout();
                    if (!secondDisplayShowing()) {
                        mEnlarge.setIdentification(getString(R.string.rights_focus_video));
                        showIdentification(mEnlarge, true);
                    }
                });
                refreshCustomerList(false);
                if (mModeSelectionDialog != null) {
                    runOnUiThread(() -> mModeSelectionDialog.dismiss());
                }
                break;
            }
            //取消焦点视频
            case "020700": {
                // The flag clearing and the layout restore run together on the UI thread. The
                // toast below does not wait for them.
                runOnUiThread(() -> {
                    List<Customer> adderList = getAdderList();
                    synchronized (adderList) {
                        for (Customer c : adderList) {
                            if (c.isFocus()) {
                                c.setFocus(false);
                                showIdentification(getWindow(c.getRtcUserId()), false);
                            }
                        }
                    }

                    // In share mode the share layout stays, and the saved layout is not restored.
                    if (!isShareMode()) {
                        recoverLayoutMode();
                        delayRefresh();
                    }
                    setEnlarge(null);
                    if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.changeSingleLayout();
                    }
                    refreshCustomerList(false);
                });
                if (!mRtcUserId.equals(applyId)) {
                    // Remembered only when someone else cancelled the focus.
                    mJustClosedFocusId = userId;
                    ToastUtil.showTV(resources.getString(R.string.broadcast_video_cancel, findCustomer(userId).getMeetingNickName()));
                }
                break;
            }
            //取消共享 本人或其他人
            case "020403": {
                // With no applier info, applyId is "" and no toast is shown. The board is closed
                // either way.
                if (!TextUtils.isEmpty(applyId)) {
                    ToastUtil.showTV(getString(R.string.close_share, findCustomer(applyId).getMeetingNickName()));
                }
                closeShareBoard();
                break;
            }
            //共享 本人或其他人
            case "020401":
            case "020402": {
                mMasterShareCustomer = findCustomer(applyId);
                // The sub-stream user is cleared before the new share opens.
                getConferenceModel().setSubStreamUserId(null);
                if (mRtcUserId.equals(userId) && !mRtcUserId.equals(applyId)) {
                    ToastUtil.showTV(getString(R.string.close_your_share, RtcUserUtil.getRoleOrNick(findCustomer(applyId))));
                }
                // The last argument is true when someone other than the local user started the
                // share.
                openShareScreen(userId, false, !mMasterShareCustomer.isLocalUser());
                break;
            }
            //开启语音
            case "020202": {
                ArrayList<String> lackPermission = checkLackPermission(RequestPermissionType.InMeetingMic);
                // Ignored without any reply when the mic is disconnected or a permission for code
                // InMeetingMic is missing. InMeetingMic is also the code used for the mic in
                // checkPermissionRemind below.
                if (Boolean.TRUE.equals(mMicDisconnect) || lackPermission.size() > 0) {
                    break;
                }
                openOrCloseLocalMic(true);
                String role = RtcUserUtil.getRoleString(findCustomer(applyId));
                ToastUtil.showTV(resources.getString(R.string.cancel_mute_other_notice, role));
                break;
            }
            //请求发言/打开语音、静音
            case "020201":
            case "020900":
            case "020200": {
                // 020201 and 020900 are requests, and only 020900 is a speak request. 020200 gives
                // isRequest == false, which is the mute path.
                boolean isRequest = !"020200".equals(eventCode);
                boolean isSpeak = "020900".equals(eventCode);
                refreshCustomerList(false);
                // For a request sent by the local user to someone else, only a confirmation toast
                // is shown and no state changes.
                if (mRtcUserId.equals(applyId) && !mRtcUserId.equals(userId)) {
                    //本人向他人发起
                    if (isRequest) {
                        ToastUtil.showTV(isSpeak ? R.string.send_speak_notice : R.string.send_mute_other_notice);
                    }
                    break;
                }
                if (mRtcUserId.equals(userId)) {
                    String role = RtcUserUtil.getRoleString(findCustomer(applyId));
                    if (isRequest) {
                        // The dialog, and so the reply, appears only while the local mic is off.
                        if (!mLocal.mCustomer.micOn()) {
                            showRemindDialog(RemindDialogType.MIC, getString(isSpeak ? R.string.request_speak : R.string.request_audio, role), isOpen -> {
                                PairManager.get().sendAction("invitedDialog", "1_1");
                                LogUtil.i("MeetingActivity", "OpenOtherAudio: agree: ", isOpen);
                                Parameter.ComCustomerInfo applyCustomerInfo = broadcast.applyCustomerInfo;
                                if (isOpen) {
                                    checkPermissionRemind(status -> {
                                        if (!status) {
                                            if (applyCustomerInfo != null) {
                                                getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, false);
                                            }
                                            return;
                                        }
                                        // Without mic permission it is refreshed and checked
                                        // again. A mic reported unavailable counts as refused, and
                                        // the reply is sent in both cases.
                                        if (!DeviceStatusManager.get().hasMicPermission()) {
                                            DeviceStatusManager.get().refreshMicPermission();
                                            DeviceStatusManager.get().checkMic(true, new PrivilegeMicListener(this, broadcast, applyCustomerInfo));
                                        } else {
                                            openOrCloseLocalMic(true);
                                            getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, true);
                                        }
                                    }, RequestPermissionType.InMeetingMic);
                                } else if (applyCustomerInfo != null) {
                                    getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, isOpen);
                                }
                            });
                        }
                        break;
                    }
                    //自己被静音
                    openOrCloseLocalMic(false);
                    ToastUtil.showTV(resources.getString(R.string.mute_other_notice, role));
                    break;
                }
                //别人被静音
                if (!isRequest) {
                    // isRequest is always false here, so the remote window is shown as muted.
                    getWindow(userId).setVoiceStatus(isRequest);
                }
                break;
            }
            //开启视频
            case "020302": {
                ArrayList<String> lackPermission = checkLackPermission(RequestPermissionType.InMeetingCamera);
                // Same silent skip as for voice, using permission code InMeetingCamera for the
                // camera.
                if (Boolean.TRUE.equals(mCameraDisconnect) || lackPermission.size() > 0) {
                    break;
                }
                openOrCloseLocalCamera(true);
                String role = RtcUserUtil.getRoleString(findCustomer(applyId));
                ToastUtil.showTV(resources.getString(R.string.open_camera_other_notice, role));
                break;
            }
            //请求打开视频、关闭视频
            case "020301":
            case "020300": {
                boolean isRequest = "020301".equals(eventCode);
                getWindow(userId);
                if (mRtcUserId.equals(userId)) {
                    String role = RtcUserUtil.getRoleString(findCustomer(applyId));
                    if (isRequest) {
                        // The dialog appears only while the local camera is off. The reply carries
                        // the permission result, so a refused permission answers false.
                        if (!mLocal.mCustomer.cameraOn()) {
                            showRemindDialog(RemindDialogType.CAMERA, getString(R.string.request_video, role), isOpen -> {
                                PairManager.get().sendAction("invitedDialog", "2_1");
                                Parameter.ComCustomerInfo applyCustomerInfo = broadcast.applyCustomerInfo;
                                if (isOpen) {
                                    checkPermissionRemind(status -> {
                                        if (status) {
                                            openOrCloseLocalCamera(true);
                                        }
                                        if (applyCustomerInfo != null) {
                                            getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, status);
                                        }
                                    }, RequestPermissionType.InMeetingCamera);
                                } else if (applyCustomerInfo != null) {
                                    getConferenceManager().responsePrivilegeRequest(broadcast.requestId, applyCustomerInfo.customerId, applyCustomerInfo.deviceId, applyCustomerInfo.deviceType, isOpen);
                                }
                            });
                        }
                        break;
                    }
                    //自己被关闭视频
                    openOrCloseLocalCamera(isRequest);
                    ToastUtil.showTV(getString(R.string.close_camera_other_notice, role));
                }
                break;
            }
            //定时轮询
            case "021101":
                // The duration is stored before polling starts so the poll uses the new value.
                // 021102 only updates it.
                mPollingDuration = RtcUserUtil.resolveParamInt(broadcast.eventParam, "polling_duration");
                startPolling(true);
                break;

            case "021100":
                startPolling(false);
                break;

            case "021102":
                mPollingDuration = RtcUserUtil.resolveParamInt(broadcast.eventParam, "polling_duration");
                break;

            case "021302":
                onPollCtrl(broadcast.eventParam);
                break;

            case "021300":
                // While mLayoutControl is set, a 021300 broadcast does not end poll control.
                if (mLayoutControl) {
                    break;
                }
                onPollCtrl(null);
                break;

            //视频墙轮询
            case "021320":
                onVideoWallPool(broadcast.eventParam);
                break;
            //视频墙新增
            case "021321":
                // On malformed JSON the error is only logged, and delayRefresh is skipped because
                // it is inside the try block.
                try {
                    String uuid = new JSONObject(broadcast.eventParam).optString("uuid");
                    if (!TextUtils.isEmpty(uuid)) {
                        mVideoWallUuidPool.add(uuid);
                        LogUtil.i("MeetingActivity", "onVideoWallPoolAdd:", uuid);
                    }
                    delayRefresh();
                } catch (Throwable e) {
                    LogUtil.e("MeetingActivity", "onVideoWallPoolAdd, e:", e);
                }

                break;
            default:
                break;
        }
    }


    private void updateMbCloseBoard(boolean draw) {
        // Posted to the UI thread because fragment views may only be touched there; mWBFragment is
        // cast to WbBaseFragment only while isMiaWBSharing() is true.
        runOnUiThread(() -> {
            if (isMiaWBSharing()) {
                ((WbBaseFragment)mWBFragment).refreshCloseTv(draw);
            }
        });
    }

    // Disables the share button while someone else is sharing.
    private void updateShareBtnNoAuth() {
        runOnUiThread(() -> {
            if ((isSharing() || isWBShareMode()) && !getConferenceModel().isShareBy(mRtcUserId)) {
                // This only ever disables the button; nothing here enables it again when sharing
                // ends.
                refreshShareBtnStatus(false);
            }
        });
    }



    /**
     * Dispatches a privilege broadcast by its eventCode. Branches that touch dialogs or views post
     * to the UI thread, and unknown codes are ignored.
     */
    @Override
    public void onMeetingPrivilegeManageBroadcast(Parameter.MeetingPrivilegeBroadcast meetingPrivilegeBroadcast) {
        ConferenceModel conferenceModel = getConferenceModel();
        String applyId;
        if (meetingPrivilegeBroadcast.applyCustomerInfo != null) {
            Parameter.ComCustomerInfo applyCustomerInfo = meetingPrivilegeBroadcast.applyCustomerInfo;
            applyId = RtcUserUtil.getRtcUserId(applyCustomerInfo.deviceId, applyCustomerInfo.deviceType,
                    applyCustomerInfo.customerId);
        } else {
            applyId = "";
        }

        String broadcast = meetingPrivilegeBroadcast.eventCode;
        LogUtil.i("MeetingActivity", "onMeetingPrivilegeBroadcast, broadcast:", broadcast, ", apply by:", applyId);
        Resources resources = getResources();
        Customer applyCustomer = findCustomer(applyId);
        switch (broadcast) {
            case "010100":
            case "010101":
                final String MODIFY_PWD = "010100";
                final boolean isModifyPwd = MODIFY_PWD.equals(broadcast);
                // isFirst must be read before the password is overwritten below. It decides
                // between the "set" and "modify" wording, so moving it after setConferencePassword
                // would always pick "modify".
                final boolean isFirst = TextUtils.isEmpty(getConferenceModel().getConferencePassword());
                if (isModifyPwd) {
                    String eventParam = meetingPrivilegeBroadcast.eventParam;
                    LogUtil.i("MeetingActivity", "onPrivilegeBroadcast modifyPwd:", eventParam);
                    String pwd = RtcUserUtil.resolveParam(eventParam, "password");
                    getConferenceModel().setConferencePassword(pwd);
                } else {
                    // The other code of this pair removes the password.
                    getConferenceModel().setConferencePassword("");
                }
                // The toast wording depends on whether the local user changed the password.
                // Otherwise it names the applicant's role.
                if (mRtcUserId.equals(applyId)) { //是我修改的密码
                    int text = isModifyPwd ? (isFirst ? R.string.setting_password_send :
                            R.string.modify_password_send) : R.string.delete_password_send;
                    ToastUtil.showTV(text);
                } else {
                    String role = RtcUserUtil.getRoleString(applyCustomer);

                    int text = isModifyPwd ? (isFirst ? R.string.setting_password_notice :
                            R.string.modify_password_notice) : R.string.delete_password_notice;
                    ToastUtil.showTV(resources.getString(text, role));
                }

                if (mInviteDialog != null) {
                    // The password refresh runs on the UI thread. Only the two invite dialog types
                    // are refreshed; any other dialog is left as is.
                    runOnUiThread(() -> {
                        if (mInviteDialog instanceof MeetingInviteDialog) {
                            MeetingInviteDialog meetingInviteDialog = (MeetingInviteDialog) mInviteDialog;
                            meetingInviteDialog.refreshPassword();
                        } else if (mInviteDialog instanceof MeetingInviteDialog2) {
                            MeetingInviteDialog2 meetingInviteDialog2 = (MeetingInviteDialog2) mInviteDialog;
                            meetingInviteDialog2.refreshPassword();
                        }
                    });
                }
                refreshOptionDialog();
                break;
            case "010300":
                //收到解散会议通知
                String creatorName = "";
                List<Customer> adderList = getAdderList();
                // The adder list is iterated under its own lock. If several customers have role 1
                // the last one wins. If none does, the name stays empty.
                synchronized (adderList) {
                    //找到主持人的昵称
                    for (Customer customer : adderList) {
                        if (customer.getRole() == 1) {
                            creatorName = customer.getMeetingNickName();
                        }
                    }
                }

                mWindows.remove(mRtcUserId);
                // Only a dissolution by someone else names who stopped the meeting. The flag
                // passed to sendFinishRemindEvent marks whether the local user did it.
                if (!mRtcUserId.equals(applyId)) {
                    LogUtil.e("MeetingActivity", "onPrivilegeBroadcast, dissolution by:", creatorName);
                    if (!isCustomerService()) {
                        EventBus.getDefault().post(new RemindEvent(3,
                                getString(R.string.user_stop, creatorName)));
                    } else {
                        customerServiceKickTip();
                    }

                    sendFinishRemindEvent(false);
                } else {
                    sendFinishRemindEvent(true);
                }
                // finish is posted to the UI thread, as are the other UI changes in this callback.
                runOnUiThread(this::finish);
                break;
            case "010900":
            case "010901":
                boolean requestOpen = "010900".equals(broadcast);
                boolean isApplySelf = mRtcUserId.equals(applyId);
                if (requestOpen) {
                    // A request to open is ignored when the local user made it or the mic is
                    // already on.
                    if (!isApplySelf && !mLocal.mCustomer.micOn()) {
                        if (TvUtil.isZigongPolice()) {
                            checkMicPermissionRemind();
                        } else {
                            String role = RtcUserUtil.getRoleString(applyCustomer);
                            // The pairing action is sent whether or not the user confirms. The mic
                            // permission check runs only after a confirm.
                            showRemindDialog(RemindDialogType.MIC, getString(R.string.request_audio, role), confirm -> {

                                PairManager.get().sendAction("invitedDialog", "4_1");
                                if (!confirm) {
                                    return;
                                }

                                checkMicPermissionRemind();
                            });
                        }
                    }
                } else {
                    List<Customer> customerList = getAdderList();
                    synchronized (customerList) {
                        for (Customer customer : customerList) {
                            if (!customer.isLocalUser()) {
                                if (!customer.isAuthorized()) { //被授权的设备不能关闭
                                    customer.setVoiceStatus(false);
                                    ChatWindowLayout window = getWindow(customer.getRtcUserId());
                                    window.setVoiceStatus(customer.micOn());
                                }
                            }
                        }
                    }
                    conferenceModel.setMuteEnterMode(1); //全员禁言
                    // The local mic is closed only for a non-authorized device, matching the rule
                    // applied to the remote customers above.
                    if (!mLocal.mCustomer.isAuthorized()) {
                        openOrCloseLocalMic(false);
                    }

                    if (!isApplySelf) {
                        String role = RtcUserUtil.getRoleString(applyCustomer);
                        ToastUtil.showTV(getString(R.string.have_bean_all_mute, role));
                    }
                    refreshCustomerList(false);
                    //  是否允许非管理员开麦 (1:允许 0:不允许)
                    String allow = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam,
                            "remove_audio_mute");
                    LogUtil.i("MeetingActivity", "OpenAllMute, broadcast:", broadcast, " eventParam:",
                            meetingPrivilegeBroadcast.eventParam);
                    // Only the literal "1" allows opening the mic. A missing or different value
                    // disallows it.
                    conferenceModel.setAllowOpenMic("1".equals(allow));
                    refreshMicBtn();
                }
                refreshOptionDialog();
                break;
            case "010601":
            case "010600":
                boolean allowShare = "010601".equals(broadcast);
                conferenceModel.setAllCanShare(allowShare);
                // The toast goes only to others; the local user's own change is not announced.
                if (!applyCustomer.isLocalUser()) {
                    String role = RtcUserUtil.getRoleString(applyCustomer);
                    if (allowShare) {
                        ToastUtil.showTV(resources.getString(R.string.allow_screen_share_open, role));
                    } else {
                        ToastUtil.showTV(R.string.allow_screen_share_close);
                    }
                }
                // The share dialog is closed only when sharing is revoked, the local device is not
                // authorized, and the dialog is actually showing.
                if (!allowShare
                        && !mLocal.mCustomer.isAuthorized()
                        && mScreenShareDialog != null
                        && mScreenShareDialog.isShowing()) {
                    mScreenShareDialog.closeWindows();
                }
                refreshOptionDialog();
                break;
            case "010700":
                //关闭自由发言
                conferenceModel.setAllowOpenMic(false);
                getWindow("").mForceMicRole = RtcUserUtil.getRoleString(applyCustomer);
                refreshMicBtn();
                if (!applyCustomer.isLocalUser()) {
                    String applyName = applyCustomer.getMeetingNickName();
                    String speakRole = RtcUserUtil.getRoleString(applyCustomer);
                    applyName = resources.getString(R.string.customer_close_relieve_mute, speakRole, applyName);
                    ToastUtil.showTV(applyName);
                }
                refreshOptionDialog();
                break;
            case "010701":
                conferenceModel.setAllowOpenMic(true);
                refreshMicBtn();
                if (!applyCustomer.isLocalUser()) {
                    String applyName = applyCustomer.getMeetingNickName();

                    String speakRole = RtcUserUtil.getRoleString(applyCustomer);
                    applyName = resources.getString(R.string.customer_open_relieve_mute, speakRole, applyName);
                    ToastUtil.showTV(applyName);
                }
                refreshOptionDialog();
                break;
            case "010710":
                conferenceModel.setAllowOpenCamera(false);
                refreshCameraBtn();
                if (!applyCustomer.isLocalUser() && mLocal.mCustomer.isGuest()) { //只对我自己来宾进行提示
                    String applyName = applyCustomer.getMeetingNickName();
                    String speakRole = RtcUserUtil.getRoleString(applyCustomer);
                    applyName = resources.getString(R.string.customer_close_relieve_video_mute, speakRole, applyName);
                    ToastUtil.showTV(applyName);
                }
                refreshOptionDialog();
                break;
            case "010711":
                conferenceModel.setAllowOpenCamera(true);
                refreshCameraBtn();
                if (!applyCustomer.isLocalUser() && mLocal.mCustomer.isGuest()) { //只对我自己来宾进行提示
                    String applyName = applyCustomer.getMeetingNickName();
                    String speakRole = RtcUserUtil.getRoleString(applyCustomer);
                    applyName = resources.getString(R.string.customer_open_relieve_video_mute, speakRole, applyName);
                    ToastUtil.showTV(applyName);
                }
                refreshOptionDialog();
                break;
            case "010301":
                if (!isCustomerService()) {
                    EventBus.getDefault().post(new RemindEvent(4,
                            getString(R.string.creator_finish_meeting)));
                }
                sendFinishRemindEvent(false);
                runOnUiThread(this::finish);
                break;
            //语音识别字幕
            case "011000":
                LogUtil.i("MeetingActivity", "CloseSpeechRecognition:", meetingPrivilegeBroadcast.eventParam);
                openSubtitleRecognize(false);
                break;
            case "011001":
                LogUtil.i("MeetingActivity", "OpenSpeechRecognition:", meetingPrivilegeBroadcast.eventParam);
                openSubtitleRecognize(true);
                break;
            case "011101": //添加语种广播
                LogUtil.i("MeetingActivity", "AddLanguage:", meetingPrivilegeBroadcast.eventParam);
                getConferenceManager().addTranslateLang(NumberUtil.str2Int(meetingPrivilegeBroadcast.eventParam));
                break;
            case "011100": //删除语种广播
                LogUtil.i("MeetingActivity", "RemoveLanguage:", meetingPrivilegeBroadcast.eventParam);
                getConferenceManager().removeTranslateLang(NumberUtil.str2Int(meetingPrivilegeBroadcast.eventParam));
                break;
            case "010102": //修改会议主题
                LogUtil.i("MeetingActivity", "UpdateTheme:", meetingPrivilegeBroadcast.eventParam);
                getConferenceModel().setMeetingTheme(meetingPrivilegeBroadcast.eventParam);
                break;
            case "011301":
            case "011300":
                //true表示开启智能纪要，false表示关闭智能纪要
                boolean isOpen = "011301".equals(broadcast);
                LogUtil.i("MeetingActivity", "Minutes:", isOpen, "eventParam:", meetingPrivilegeBroadcast.eventParam);
                //控制会议纪要的开关
                getConferenceManager().mUseMeetingMinutes = isOpen ? 1 : 0;
                refreshOptionDialog();
                break;
            case "010911":
            case "010910":
                //应该用申请者做判断 而不是收到广播的人
                String applyName = RtcUserUtil.getRoleString(applyCustomer);
                final boolean openAll = "010911".equals(broadcast);
                LogUtil.i("MeetingActivity", "OpenAllCamera:", openAll, "eventParam:", meetingPrivilegeBroadcast.eventParam);
                // Authorized devices ignore this pair completely. The return leaves the method, so
                // the participant dialog refresh at the end of this case is skipped too.
                if (mLocal.mCustomer.isAuthorized()) { //是否是被授权的设备
                    return;
                }
                if (openAll) {
                    if (!mLocal.mCustomer.cameraOn()) {
                        if (TvUtil.isZigongPolice()) {
                            // In this branch no request dialog is shown and the permission check
                            // runs directly. The camera opens only if it is granted.
                            checkPermissionRemind(allow -> {
                                if (!allow) return;
                                openOrCloseLocalCamera(true);
                            }, RequestPermissionType.InMeetingCamera);
                        } else {
                            showRemindDialog(RemindDialogType.CAMERA, getString(R.string.request_video, applyName),
                                    confirm -> {
                                        PairManager.get().sendAction("invitedDialog", "2_1");
                                        if (!confirm) {
                                            return;
                                        }
                                        checkPermissionRemind(allow -> {
                                            if (!allow) return;
                                            openOrCloseLocalCamera(true);
                                        }, RequestPermissionType.InMeetingCamera);
                                    });
                        }
                    }
                } else {
                    // The camera is closed and the notice shown only if it was on, so repeats are
                    // silent.
                    if (mLocal.mCustomer.cameraOn()) {
                        openOrCloseLocalCamera(false);
                        String tipText = getString(R.string.close_camera_other_notice, applyName);
                        ToastUtil.showTV(tipText);
                    }
                }
                if (mParticipantDialog != null && mParticipantDialog.isShowing()) {
                    runOnUiThread(() -> mParticipantDialog.closeMoreWindow());
                }
                break;
            // Leaving VR clears the state before changeVrMode, then closes VR dialogs and the
            // screen picture dialog.
            case "011600": //退出全景
                mIsVr = false;
                mVrData = null;
                getConferenceManager().changeVrMode(mIsVr);
                if (mVrTipDialog != null && mVrTipDialog.isShowing()) {
                    mVrTipDialog.dismiss();
                }

                if (mVrGroupSelectDialog != null && mVrGroupSelectDialog.isShowing()) {
                    mVrGroupSelectDialog.dismiss();
                }
                if (screenCaptureManager != null) {
                    screenCaptureManager.closeScreenPicDialog();
                }
                refreshVrMode(true);
                break;
            case "011601"://全景
                VirtualSceneData vrData = JsonUtil.fromJson(meetingPrivilegeBroadcast.eventParam, VirtualSceneData.class);
                LogUtil.i("MeetingActivity", "dynamic virtual data:", vrData);
                // The event is dropped when the payload does not parse, sceneId is 0, or the
                // device lacks VR support. Existing VR state is left untouched in that case.
                if (vrData == null || vrData.sceneId == 0 || !BaseUtil.supportVR()) {
                    break;
                }
                if (screenCaptureManager != null) {
                    screenCaptureManager.closeScreenPicDialog();
                }
                if (mVrGroupSelectDialog != null && mVrGroupSelectDialog.isShowing()) {
                    mVrGroupSelectDialog.dismiss();
                }
                showTipLayout(false);
                // 全景模式没有全屏 全屏全景主视角
                if (mFullScrWindow != null) {
                    handleFullScreen(mFullScrWindow);
                }
                // process() is called on the new data before logos, seats and waitingList are
                // read.
                vrData.process();
                boolean alreadySelect = false;
                // Group selection applies only when the scene has more than one logo. With one
                // logo no dialog is shown and mIsVr is still set.
                if (vrData.logos.size() > 1) {
                    if (vrData.seats != null) {
                        for (VirtualSceneData.Seat seat : vrData.seats) {
                            if (TextUtils.equals(seat.uuid, mRtcUserId)) { //已分组
                                alreadySelect = true;
                                break;
                            }
                        }
                    }
                    // The waiting list is consulted only when assignSeat is 1. A match there fixes
                    // my group and counts as already selected.
                    if (!alreadySelect && vrData.assignSeat == 1 && vrData.waitingList != null && !vrData.waitingList.isEmpty()) {
                        for (VirtualSceneData.NoSeat noSeat : vrData.waitingList) {
                            if (TextUtils.equals(noSeat.uuid, mRtcUserId)) {
                                LogUtil.i("MeetingActivity", "dynamic virtual waiting me:", noSeat.group);
                                vrData.setMyGroup(noSeat.group);
                                alreadySelect = true;
                                break;
                            }
                        }
                    }
                    // Only one group dialog exists at a time. The dismiss override nulls the
                    // field, so a later broadcast can build a fresh dialog with new scene data.
                    if (!alreadySelect && mVrGroupSelectDialog == null) {
                        mVrGroupSelectDialog = new VirtualGroupSelectDialog(this, vrData) {
                            @Override
                            public void onSelect(String group) {
                                LogUtil.i("MeetingActivity", "dynamic virtual select group:", group, ", isVr:",
                                        MeetingActivity.this.mIsVr);
                                // mIsVr is read when the user selects a group, not when the dialog
                                // was built. After a leave broadcast clears it, a late selection
                                // sends nothing.
                                if (MeetingActivity.this.mIsVr) { //isVr的时候才选
                                    getConferenceManager().manageMeetingRight("011610",
                                            String.format("{\"group\":\"%s\"}", group));
                                }
                            }

                            @Override
                            public void dismiss() {
                                super.dismiss();
                                MeetingActivity.this.mVrGroupSelectDialog = null;
                            }
                        };
                        mVrGroupSelectDialog.show();
                    }
                }
                mVrData = vrData;
                // firstVr is computed before mIsVr becomes true, so it is true only when entering
                // VR. A repeated full-view broadcast replaces mVrData and calls
                // refreshVrMode(false).
                boolean firstVr = !mIsVr; //第一次进VR
                mIsVr = true;
                getConferenceManager().changeVrMode(mIsVr);
                refreshVrMode(firstVr);
                break;
            case "012002": //开始倒计时
                //开始时间
                final String timingStart = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "timing_start");
                final String countdown = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "countdown");

                // The cancel code reuses startCountDown with zero values and false.
                runOnUiThread(() -> startCountDown(NumberUtil.str2Long(timingStart), NumberUtil.str2Long(countdown), true));
                break;
            case "012000": //取消倒计时
                runOnUiThread(() -> startCountDown(0L, 0L, false));
                break;
            case "011801": //开启水印
            case "011800": //关闭水印
                final boolean open = "011801".equals(broadcast);
                getConferenceModel().openWaterMark = open;
                // The watermark flag is always stored. The visible watermark is synced only while
                // sharing, either in the share window or on the second display.
                if (isSharing()) {
                    //共享模式下同步水印
                    if (isShareMode()) {
                        mShareWindow.showWaterMark(open);
                    } else if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.showWaterMark();
                    }
                }
                refreshOptionDialog();
                break;
            case "010400":
            case "010401":
            case "010402":
                // This sends the model's current muteEnterMode, not a value taken from this
                // broadcast, then falls through to the shared option refresh.
                PairManager.get().sendSet("meeting.setting", "muteMode", getConferenceModel().getMuteEnterMode());
                // fall through
            case "010500":
                refreshOptionDialog();
                break;
            case "011901":
                //房主叫开签到
                runOnUiThread(() -> {
                    // The sign list is cleared before new data arrives, and mIsSigned is set last,
                    // after the QR code is loaded.
                    getConferenceManager().getSignList().clear();
                    mSignCreatorId = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "creator_uuid");
                    String qrUrl = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "sign_short_url");
                    mSignQrLayout.setVisibility(View.VISIBLE);
                    refreshMenuDialog();

                    mSignQl.loadQr(qrUrl);
                    mIsSigned = true;
                });
                break;
            case "011900":
                //房主叫停签到
                runOnUiThread(() -> {
                    // Sign-in is closed for everyone. Only a close by someone else is announced: a
                    // dialog for users with sign-in permission, otherwise a toast.
                    closeSignIn();
                    if (!applyCustomer.isLocalUser()) {
                        if (hasPermissionSignIn()) {
                            showRemindDialog(getString(R.string.sign_in_was_closed_by_someone, RtcUserUtil.getRoleOrNick(applyCustomer)), false);
                        } else {
                            ToastUtil.showTV(getString(R.string.sign_in_was_closed_by_someone, RtcUserUtil.getRoleOrNick(applyCustomer)));
                        }
                    }
                });
                break;
            case "011902": {
                runOnUiThread(() -> {
                    mIsSigned = true;
                    getConferenceManager().getSignList().clear();
                    mSignCreatorId = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "creator_uuid");
                    //将sign_list转换成已签到列表
                    String signListStr = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "sign_list");
                    // A null or empty list adds nothing; the QR code is still shown.
                    List<SignInModel> signInModels = JsonUtil.fromJsonArray(signListStr, SignInModel[].class);
                    String qrUrl = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "sign_short_url");
                    mSignQrLayout.setVisibility(View.VISIBLE);
                    mSignQl.loadQr(qrUrl);
                    if (signInModels != null && signInModels.size() > 0) {
                        for (SignInModel model : signInModels) {
                            addSignModel(model);
                        }
                    }
                    refreshMenuDialog();
                    refreshSignInDialog();
                });
                break;
            }
            case "012200": {
                // 结束云录制
                mRecordingCloud = false;
                mPauseCloudRecord = false;
                runOnUiThread(() -> {
                    // 弹窗提示 停止录制时长大于10秒的需要提示
                    openCloudRecord();
                    // mCloudRecordTime is compared with 10000, the 10-second threshold in the
                    // comment above. At 9999 no dialog appears, at 10000 it does. The counter is
                    // reset to 0 afterwards either way.
                    if (mCloudRecordTime >= 10000) {
                        String hintStr = "";
                        // The room creator is matched by customer id. The creator always gets the
                        // file notice. A user who applied for recording gets the other notice, and
                        // the flag is cleared so that notice appears only once.
                        boolean isGuanliyuan = mLocal.mCustomer.getCustomerId() == getConferenceModel().mCreateCustomerId;
                        if (isGuanliyuan) { //房主
                            hintStr = getString(R.string.check_recording_file_remind);
                        } else if (mHaveSendCloudRecordingApply) {//主动申请云录制的人
                            hintStr = getString(R.string.get_record_video_remind);
                            mHaveSendCloudRecordingApply = false;
                        }

                        if (!TextUtils.isEmpty(hintStr)) {
                            showRemindDialog(hintStr, false);
                        }
                    }
                    mCloudRecordTime = 0;
                });
            }
            break;

            case "012202": {
                //开始云录制
                runOnUiThread(() -> {
                    // A start broadcast while already recording is treated as leaving the paused
                    // state. Only the pause flag changes and the apply is not sent again.
                    if (mRecordingCloud) {
                        mPauseCloudRecord = false;
                        pauseCloudRecord();
                    } else {
                        mRecordingCloud = true;
                        mCloudRecordTime = 0L;
                        openCloudRecord();
                        cloudRecordApply(true);
                    }
                });
            }
            break;

            case "012201": {// 云录制暂停
                // The pause flag is set before the UI refresh is posted, so pauseCloudRecord sees
                // it.
                mPauseCloudRecord = true;
                runOnUiThread(this::pauseCloudRecord);
            }
            break;

            case "012203": {
                int right = RtcUserUtil.resolveParamInt(meetingPrivilegeBroadcast.eventParam, "right");
                // With no right, the no-right dialog is shown and the apply withdrawn. The method
                // returns before "free" is read.
                if (right == 0) {//无云录制权限,提示跟管理员申请权限
                    showNoRightCloudRecordDialog();
                    cloudRecordApply(false);
                    return;
                }
                //空间 为0时 提示没空间
                int free = RtcUserUtil.resolveParamInt(meetingPrivilegeBroadcast.eventParam, "free");
                runOnUiThread(() -> {
                    // Any positive free space offers to start recording with mCloudRecordLayout,
                    // and declining withdraws the apply. Zero or negative shows the no-space
                    // notice instead.
                    if (free > 0) {
                        mCloudRecordRemindDialog = showRemindDialog(getString(R.string.cloud_space_remaining_remind, CommonUtils.getSpaceShow(free, false), BaseUtil.getCloudRecordDuration(free)), true, isOk -> { // 是否开始录制
                            if (isOk) {
                                sendOpenRecord(mCloudRecordLayout, true);
                            } else {
                                cloudRecordApply(false);
                            }
                        });
                        mCloudRecordRemindDialog.setRemindBtnText(getString(R.string.start_record), null);
                    } else {
                        cloudRecordApply(false);
                        showRemindDialog(getString(R.string.have_not_cloud_space_remaining_remind), false)
                                .setRemindBtnText(getString(R.string.okay), null);
                    }
                });
            }
            break;

            case "012701":
                String controlCmd = meetingPrivilegeBroadcast.eventParam;
                onPollCtrl(controlCmd); //轮询自动布局
                // onPollCtrl receives the raw event parameter. The cancel code passes null, and
                // mLayoutControl tracks which of the two came last.
                mLayoutControl = true;
                break;
            case "012700": //取消轮询布局
                onPollCtrl(null);
                mLayoutControl = false;
                break;
            case "012800":
                runOnUiThread(() -> closeComment(false));
                break;
            case "012801":
                // The board room code is stored before startComment is posted, so it is available
                // when commenting starts.
                getConferenceModel().boardRoomCode = RtcUserUtil.resolveParam(meetingPrivilegeBroadcast.eventParam, "board_room_code");
                runOnUiThread(this::startComment);
                break;

            // "011610" is the code that group selection sends through manageMeetingRight. When it
            // comes back as a broadcast it is deliberately ignored.
            case "011610":
            default:
                break;
        }
    }


    /**
     * Comments use the board room code as the room, or the conference id when that code is empty.
     * A missing share window only sets the pending flag. A window that is not yet attached reposts
     * this runnable every 100 ms until it is.
     */
    private void startComment() {
        String boardRoomCode = getConferenceModel().boardRoomCode;
        String roomId = TextUtils.isEmpty(boardRoomCode)
                ? mConfig.conferenceId : boardRoomCode;
        ChatWindowLayout win = getShareWindow();
        if (win == null) {
            LogUtil.i("MeetingActivity", "startComment shareWindow is null");
            mStartCommnet = true;
            return;
        } else if (win.isShareBoard()) {
            LogUtil.i("MeetingActivity", "startComment isShareBoard");
            return;
        } else if (!win.isAttachedToWindow()) {
            // retry once the share window is attached
            mGridRl.removeCallbacks(mStartComment);
            mGridRl.postDelayed(mStartComment, 100);
            return;
        }
        String shareUserId = isSecondShare() ? mMeetingSecondDisplay.getShareUser() : mShareUser;
        // The local user is host of the comment board only when it is the one sharing; the same
        // flag is passed for both role arguments.
        boolean isHostRole = TextUtils.equals(mRtcUserId, shareUserId);
        getConferenceModel().setBoardShareUserId(shareUserId);
        // The first argument is true when the conference is not private.
        win.startComment(!getConferenceManager().isPrivate(mConfig.conferenceId),
                roomId, isHostRole, isHostRole, mLocal.mCustomer.getMeetingNickName(),
                mLocal.mCustomer.getCustomerId(), getSupportFragmentManager());
        mStartCommnet = false;
    }

    /**
     * Clears the pending-start flag first, so a deferred start cannot reopen comments after this
     * close. When there is no share window, nothing else is torn down.
     */
    private void closeComment(boolean keepShareUser) {
        LogUtil.i("MeetingActivity", "closeComment");
        mStartCommnet = false;
        if (!keepShareUser) {
            getConferenceModel().setBoardShareUserId(null);
        }
        ChatWindowLayout window = getShareWindow();
        if (window == null) {
            LogUtil.i("MeetingActivity", "CommentBoardCreate shareWindow is null");
            return;
        }
        mBusiness.closeBoardDialog();
        WhiteBoardProxy.closeBoard();
        // The board layout is removed only from a window that is showing a board share.
        if (window.isShareBoard()) {
            window.removeBoardLayout(getSupportFragmentManager());
        }
        mTouchRl.setVisibility(View.VISIBLE);
    }

    /**
     * While set, the pip window is registered as a forbidden area again after every drag, so the
     * area follows the window's new position; clearing also drops that callback.
     */
    public void refreshCommentFbForbidPip(boolean set) {
        DragRelativeLayout pipView = mPipSmallRl;
        if (pipView == null) {
            return;
        }
        if (set) {
            JniLib.addForbidArea(pipView);
            pipView.setStopMovingCallback(ret -> JniLib.addForbidArea(pipView));
        } else {
            JniLib.removeForbidArea(pipView);
            pipView.setStopMovingCallback(null);
        }
    }

    /**
     * Without mic permission, the permission is refreshed and the mic rechecked; the check result
     * then goes to MicDisconnectListener. The mic opens only once permission is held and the mic
     * is not reported disconnected.
     */
    private void checkMicPermissionRemind() {
        checkPermissionRemind(ret -> {
            if (!ret) {
                return;
            }
            if (!DeviceStatusManager.get().hasMicPermission()) {
                DeviceStatusManager.get().refreshMicPermission();
                DeviceStatusManager.get().checkMic(true, new MicDisconnectListener(this));
            } else if (Boolean.TRUE.equals(mMicDisconnect)) {
                ToastUtil.showTV(getResources().getString(R.string.mic_disconnect));
            } else {
                openOrCloseLocalMic(true);
            }
        }, RequestPermissionType.InMeetingMic);
    }

    /**
     * A share on the second display takes precedence over the main share window; null when neither
     * exists.
     */
    public ChatWindowLayout getShareWindow() {
        if (isSecondShare()) {
            return mMeetingSecondDisplay.getShareWindow();
        }
        if (mShareWindow != null) {
            return mShareWindow;
        }
        return null;
    }

    /**
     * The dialog is created once and reused, so refreshData runs after every show.
     */
    private void showNoRightCloudRecordDialog() {
        if (mCapacityDialog == null) {
            mCapacityDialog = new ImproveCapacityDialog(this);
        }
        mCapacityDialog.show();
        mCapacityDialog.refreshData(1);
    }

    /**
     * Answers the stored apply id at most once; clearing it makes repeated calls do nothing until
     * a new id is stored.
     */
    private void cloudRecordApply(boolean allow) {
        if (!TextUtils.isEmpty(mCloudRecordApplyId)) {
            getConferenceManager().responseApply("040600", mCloudRecordApplyId, allow);
            mCloudRecordApplyId = null;
        }
    }

    private void closeSignIn() {
        mIsSigned = false;
        mSignCreatorId = null;
        mSignQrLayout.setVisibility(View.GONE);
        // Clears the manager's shared sign list in place, so every holder of that list sees it
        // empty.
        getConferenceManager().getSignList().clear();
        refreshMenuDialog();
        dismissSignInDialog();
    }

    private void refreshSignInDialog() {
        if (mSignInDetialDialog != null && mSignInDetialDialog.isShowing()) {
            mSignInDetialDialog.refreshList();
        }
    }

    private void dismissSignInDialog() {
        if (mSignInDetialDialog != null && mSignInDetialDialog.isShowing()) {
            mSignInDetialDialog.dismiss();
        }
    }

    /**
     * Duplicates are skipped by equals, so a repeated sign-in event adds the model only once.
     */
    private void addSignModel(SignInModel signInModel) {
        List<SignInModel> signList = getConferenceManager().getSignList();
        if (!signList.contains(signInModel)) {
            signList.add(signInModel);
        }
    }

    /**
     * Authorized users and the creator of the current sign-in may manage it.
     */
    public boolean hasPermissionSignIn() {
        return mLocal.mCustomer.isAuthorized() || TextUtils.equals(mSignCreatorId, mRtcUserId);
    }

    /**
     * Event codes not matched here, and the two matched without an action, leave state unchanged.
     */
    public void applyAction(Parameter.PrivilegeResponse privilegeResponse) {
        LogUtil.d("MeetingActivity", "applyAction:" , privilegeResponse.eventCode , ", param:" , privilegeResponse.eventParam);
        String eventCode = privilegeResponse.eventCode;
        if ("040200".equals(eventCode)) {
            // no action
        } else if ("040400".equals(eventCode)) {
            realSwitchMic();
        } else if ("040500".equals(eventCode)) {
            openOrCloseLocalCamera(true);
        } else if ("040300".equals(eventCode)) {
            getConferenceModel().forceAllowShare(true);
            PairManager.get().sendAction("canSharing", 2);
        } else if ("040600".equals(eventCode)) {
            // no action
        }
    }

    /**
     * The engine and model take a mute flag, the inverse of openMic. The config and local window
     * are updated before the engine call, and the mic button last.
     */
    final void openOrCloseLocalMic(boolean openMic) {
        LogUtil.i("MeetingActivity", "openOrCloseLocalMic:" , openMic);
        mConfig.openMic = openMic;
        mLocal.setVoiceStatus(openMic);
        getConferenceManager().muteLocalAudio(!openMic);
        getConferenceModel().setMuteStatus(!openMic);
        refreshSpeechRecognize();
        refreshMicBtn(openMic);
    }

    /**
     * Local video is started before unmuting. Closing only mutes the video and does not stop the
     * local video.
     */
    private void openOrCloseLocalCamera(boolean openCamera) {
        mConfig.openCamera = openCamera;
        if (openCamera) {
            startLocalVideo();
        }
        getConferenceManager().muteLocalVideo(!openCamera);
    }

    public void onParticipantOption(@ParticipantDialog.Menu int menu) {
        LogUtil.e("MeetingActivity", "onParticipantOption, menu:" , menu);
    }

    /**
     * Ignored for a null window, in VR and under poll control. GRID toggles full screen, SPEAKER
     * handles focus and full screen, and PIP handles pip and the board.
     */
    public void onOneClickWindow(ChatWindowLayout window) {
        LogUtil.i("MeetingActivity", "onClickWindow, isFull:" , mFullScreen , ", window:" , window);
        if (window == null || mIsVr || isPollCtrl()) {
            return;
        }
        switch (mLayoutMode) {
            case LayoutMode.GRID:
                handleFullScreen(window);
                break;
            case LayoutMode.SPEAKER:
                // Clicking the enlarged window, or any window in dual mode or full screen, toggles
                // full screen instead of changing focus.
                if (mEnlarge == window || isDualMode() || mFullScreen) {
                    handleFullScreen(window);
                    return;
                }
                if (isFocusMode() && !mFullScreen && !isShareMode()) {
                    ToastUtil.showTV(R.string.focus_click_forbid);
                    return;
                }
                // A window whose customer has camera status 0 cannot be focused outside share and
                // full screen.
                if (!mFullScreen && !isShareMode() && !window.mIsShare &&
                        window.mCustomer != null && window.mCustomer.getCameraStatus() == 0) {
                    ToastUtil.showTV(R.string.disenable_lock_see);
                    return;
                }
                if (!mFullScreen) {
                    setEnlarge(window);
                }
                if (!isSharing()) {
                    boolean isLookHimMode = isLookHimMode();
                    if (isLookHimMode) {
                        clearLookHim();
                    }
                    // The layout is remembered only when leaving a non-look-him layout, so
                    // restoring goes back to the layout before the first focus.
                    if (!isLookHimMode) {
                        rememberLayoutMode();
                    }
                    PairManager.get().sendSet("meeting.control", "localFocus", mEnlarge.mCustomer.getRtcUserId());
                    mEnlarge.mCustomer.setLookHim(true);
                    showIdentification(mEnlarge, true);
                    mEnlarge.setIdentification(getString(R.string.rights_select_video));
                    ToastUtil.showTV(R.string.select_video_tip);

                    if (secondDisplayShowing()) {
                        mMeetingSecondDisplay.changeSingleLayout();
                    }
                }

                refreshLayout(true, true);
                window.requestFocus();
                break;
            case LayoutMode.PIP:
                if (isWBShareMode() && !isMiaWBSharing()) {
                    ToastUtil.showTV(R.string.not_change_layout);
                } else if (window.getParent() == mPipSmallRl) {
                    // XOR with true toggles which window takes the pip slot.
                    mFlipPip ^= true;
                    notifyPipWindow();
                    changeKeyTipSecond(KeyTipLayout.Type.HIDE);
                } else if (isMiaWBSharing()) {
                    controlButton();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Every customer flagged look-him is unflagged and an empty focus is sent. A window shown only
     * as an attendee is also removed and its subscription closed.
     */
    private synchronized void clearLookHim() {
        List<Customer> adderList = getAdderList();
        for (Customer customer : adderList) {
            if (customer.isLookHim()) {
                PairManager.get().sendSet("meeting.control", "localFocus", "");
                customer.setLookHim(false);
                String rtcUserId = customer.getRtcUserId();
                ChatWindowLayout denotedWindow = getWindow(rtcUserId);
                showIdentification(denotedWindow, false);
                if (denotedWindow.isAttendeeShow()) {
                    removeWindow(rtcUserId, false, true);
                    getConferenceManager().closeSubscribe(rtcUserId);
                }
            }
        }
    }

    /**
     * A null argument forces the exit path. Entering saves the window's parent and layout params
     * before detaching it, so exiting can put it back in the same place.
     */
    private void handleFullScreen(ChatWindowLayout full) {
        LogUtil.i("MeetingActivity", "handleFullScreen, full:" , mFullScreen , ", window:" , full);
        if (full == null) {
            mFullScreen = true;
        }
        if (mFullScreen) {
            mFullScreen = false;
            if (mFullScrWindow == null) {
                return;
            }
            mFullScrWindow.mRender.setZOrderMediaOverlay(false);
            boolean zoom = false;
            if (mFullScrParent != null) {
                Point size = CommonUtils.getScreenSize();
                // The stream is not lowered when a non-base grid cell is taller than half the
                // screen, e.g. a saved height over 540 on a 1080-high screen.
                if (isGridMode() && !isGridBase() && mFullScrLp.height > size.y / 2) {
                    zoom = true;
                }
                if (mEnlarge != mFullScrWindow && !zoom) {
                    changeVideoStream(mFullScrWindow.mCustomer, false);
                }
                if (mEnlarge != null) {
                    changeVideoStream(mEnlarge.mCustomer, true);
                }
                if (isDualMode() && mEnlarge2 != null) {
                    changeVideoStream(mEnlarge2.mCustomer, true);
                }
                ViewUtil.removeParent(mFullScrWindow);
                mFullScrParent.addView(mFullScrWindow, mFullScrLp);
                LogUtil.i("MeetingActivity", "handleFullScreen, full parent:" , mFullScrParent);
                mFullScrParent = null;
                mFullScrLp = null;
                mWindowRv.requestLayout();
            }
            mFullScrWindow.setFocusable(true);
            mFullScrWindow.requestFocus();
            mFullScrWindow = null;
            changeKeyTipSecond(KeyTipLayout.Type.ENTER);
            // A layout refresh deferred during full screen, or an active voice-activation speaker,
            // forces a refresh on exit.
            if (mFullScrRefresh || mActivateEnabled && !TextUtils.isEmpty(mCurActivated)) {
                refreshLayout();
                mFullScrRefresh = false;
            }
        } else {
            // Full screen is refused when only one customer is listed and subtitles are off.
            if (getCustomerList().size() == 1 && !mOpenSubtitle) {
                return;
            }
            Customer customer = full.mCustomer;
            mFullScreen = true;
            changeKeyTipSecond(KeyTipLayout.Type.BACK);
            if (mEnlarge != null && mEnlarge != full) {
                changeVideoStream(mEnlarge.mCustomer, false);
            }
            changeVideoStream(customer, true);

            mFullScrWindow = full;
            mFullScrLp = (RelativeLayout.LayoutParams) mFullScrWindow.getLayoutParams();
            mFullScrParent = (RelativeLayout) mFullScrWindow.getParent();
            ViewUtil.removeParent(mFullScrWindow);
            // Z-order media overlay puts this render surface above the other video surfaces while
            // it fills the screen.
            mFullScrWindow.mRender.setZOrderMediaOverlay(true);
            mFullScreenRl.removeAllViews();
            mFullScreenRl.addView(mFullScrWindow, getMatchParentLp());
            // Voice activation highlighting is turned off for the full-screen window.
            if (mActivateEnabled) {
                mFullScrWindow.activate(false);
                ToastUtil.showTV(R.string.activate_disable_grid);
            }
        }
        flipImageShow();
        if (mOpenSubtitle && isGridMode()) {
            mSubtitleRl.setVisibility(mFullScreen ? View.GONE : View.VISIBLE);
            mSubtitleSpeakerRl.setVisibility(mFullScreen ? View.VISIBLE : View.GONE);
            onSubtitleMessage(false);
        }
        if (mOpenSubtitle) {
            setSubtitleBottom();
        }
    }

    private void setRemoteViewMode(String rtcUserId) {
        Customer customer = findCustomer(rtcUserId);
        LogUtil.i("MeetingActivity", "setRemoteViewMode userId:" , rtcUserId , ", deviceType:" , customer.deviceType);

        // these device types keep their aspect ratio instead of filling the window
        boolean fit = customer.deviceType == 2 || customer.deviceType == 7
                || customer.deviceType == 4 || customer.deviceType == 6;
        getConferenceManager().setRemoteViewMode(rtcUserId, !fit);
        final MultiVideoViewProxy renderView = getConferenceManager().getProxy(rtcUserId);
        // The scaling mode is applied on the UI thread with the same fit decision passed to the
        // engine.
        runOnUiThread(() -> renderView.setScalingMode(!fit ? HiCloudRTCBase.VideoFillMode.Fill : HiCloudRTCBase.VideoFillMode.Fit));
    }

    /**
     * Toggles focus on the customer; restore is true when it is already focused. New focus is
     * ignored while polling unless layout control is held.
     */
    public void showLookHim(Customer customer) {
        boolean restore = customer.isLookHim();
        boolean dualExtend = secondDisplayShowing();
        if (!restore && isPoll() && !mLayoutControl) {
            LogUtil.w("MeetingActivity", "showLookHim ignore when polling");
            return;
        }
        LogUtil.i("MeetingActivity", "showLookHim customer:" , customer , ", restore:" , restore , ", dualExtend:" , dualExtend);
        if (restore) {
            recoverLayoutMode();
            setEnlarge(null);
        } else {
            if (isPollCtrl()) {
                if (PollCtrlHelper.isLock()) {
                    ToastUtil.showTV(R.string.poll_ctrl_not_support_lock_him);
                    LogUtil.i("MeetingActivity", "PollCtrlHelper isLock");
                    return;
                }
                onPollCtrl(null);
            }

            // The layout is remembered only from a layout that is neither focus nor look-him, so
            // restore returns to the layout before focusing.
            if (!isFocusMode() && !isLookHimMode()) {
                rememberLayoutMode();
            }
            // With the second display extended, the local layout is left as is and the second
            // display switches to a single layout.
            if (!dualExtend) {
                if (isDualMode()) {
                    setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_RIGHT);
                }
                setLayoutMode(LayoutMode.SPEAKER);
            }
            clearLookHim();
            if (!dualExtend) {
                setEnlarge(getWindow(customer.getRtcUserId()));
                mEnlarge.setIdentification(getString(R.string.rights_select_video));
            }
        }
        ChatWindowLayout window = getWindow(customer.getRtcUserId());
        if (window.mCustomer == null) {
            window.mCustomer = customer;
        }
        // Flips the flag. The next line reads the new value, so identification shows only when
        // focus was just set.
        window.mCustomer.setLookHim(!customer.isLookHim());
        showIdentification(window, customer.isLookHim());
        if (dualExtend) {
            mMeetingSecondDisplay.changeSingleLayout();
        }
        refreshLayout(true, restore);
        refreshCustomerList(false);

        PairManager.get().sendSet("meeting.control", "localFocus", restore ? "" : customer.getRtcUserId());
    }

    /**
     * List priority: hidden-audio list, then video wall, then all customers while polling, else
     * guests.
     */
    private List<Customer> getCustomerList() {
        if (mHideAudioWindow) {
            return mHideAudioList;
        }
        if (mVideoWall) {
            return mVideoWallList;
        }
        if (isPoll()) {
            return mAllList;
        } else {
            return mGuestList;
        }
    }

    /**
     * Empty outside VR. An admin wins, then the sharer while sharing, else the host. A target
     * whose window forbids non-VR is replaced by the local user.
     */
    public String getVirtualShareRtcId() {
        if (!isVr()) {
            return "";
        }
        List<Customer> adderList = getAdderList();
        // The adder list is locked while scanning, so it does not change during iteration.
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.isAdmin()) {
                    return customer.getRtcUserId();
                }
            }
        }
        String target = getHostRtcUserId();
        if (isSharing()) {
            target = mShareWindow != null ? mShareUser : mMeetingSecondDisplay.getShareUser();
            LogUtil.i("MeetingActivity", "getVirtualShareRtcId sharing:" , target);
        }
        ChatWindowLayout shareWindow = getWindow(target);
        if (shareWindow != null && shareWindow.mForbidNonVr) {
            target = mRtcUserId;
            LogUtil.i("MeetingActivity", "getVirtualShareRtcId forbid to me:" , target);
        }
        return target;
    }

    /**
     * Falls back to the first adder when no host is flagged; null when the list is empty.
     */
    private String getHostRtcUserId() {
        List<Customer> adderList = getAdderList();
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.isHost()) {
                    return customer.getRtcUserId();
                }
            }
        }
        return adderList.size() > 0 ? adderList.get(0).getRtcUserId() : null;
    }

    /**
     * Focus is never offered while sharing. In grid mode it is always offered, otherwise only for
     * a customer not already focused.
     */
    public boolean canFocusTa(Customer customer) {
        if (isSharing()) {
            return false;
        }
        if (isGridMode()) {
            return true;
        }
        return !customer.isLookHim();
    }

    /**
     * Back closes the first open layer in order: button bar, floating participant list, full
     * screen, then the finish dialog.
     */
    @Override
    public void onBackPressed() {
        if (isShowButtonRl()) {
            controlButton();
        } else if (mFloatParticipantV.showing()) {
            mFloatParticipantV.show(false);
        } else if (mFullScreen) {
            onOneClickWindow(mFullScrWindow);
        } else {
            showMeetingFinishDialog();
        }
    }


    /**
     * Under layout control, both poll control and the poll lock are required. Otherwise poll
     * control alone locks the layout.
     */
    public boolean isLayoutLock() {
        if (mLayoutControl) {
            return isPollCtrl() && PollCtrlHelper.isLock();
        }
        return isPollCtrl();
    }

    public void checkStartUsbScreenRecord() {
        // Refuses while mCapType is SCREEN_SHARE, which the log and toast report as sharing.
        if (mCapType == Capture.SCREEN_SHARE) {
            LogUtil.e("MeetingActivity", "usbScreenRecord, sharing");
            ToastUtil.showTV(R.string.usb_cap_screen_sharing);
            return;
        }
        if (!UsbDriveReceiver.hasUsbDrive()) {
            showRemindDialog(getString(R.string.usb_cap_no_drive), false);
            return;
        }
        long space = UsbDriveReceiver.getAvaliableSpace();
        // 500 * 1024 * 1024 is 524,288,000, which still fits in an int before the comparison with
        // the long free-space value.
        if (space < 500 * 1024 * 1024) {
            showRemindDialog(getString(R.string.usb_cap_lack_space), false);
            return;
        }

        // Worked example: 1,000 MB free gives 1,000 / 400 = 2 hours, shown as 120 minutes. 799 MB
        // gives only 60, because integer division drops the remainder. The 500 MB floor above
        // means the figure is never below 60.
        int mb = (int) (space / (1024 * 1024));
        String mbString = mb + "MB";
        int hour = mb / 400;

        int minutes = hour * 60;
        showRemindDialog(getString(R.string.usb_cap_confirm, mbString, minutes),
            true, (ok) -> {if (ok) usbScreenRecord(true);});
    }

    /**
     * Stop is a no-op without a live connection. Clearing it makes a repeated stop harmless.
     */
    public void usbScreenRecord(boolean on) {
        LogUtil.i("MeetingActivity", "usbScreenRecord:", on);
        if (on) {
            ScreenRecorder.requestRecord(this, REQ_CAP_RECORD);
        } else if (mRecorderConnection != null) {
            ScreenRecorder.stopRecord(this, mRecorderConnection);
            mRecorderConnection = null;
        }
    }

    @Override
    public void onClick(String btn) {
        onClick(btn, false);
    }

    /**
     * cloudRecordSelect lets the mic and camera actions skip their permission gates; the
     * one-argument form always passes false.
     */
    public void onClick(String btn, boolean cloudRecordSelect) {
        LogUtil.i("MeetingActivity", "onClick:", btn);
        switch (btn) {
            case "setting": {
                showOptionDialog(true);
                break;
            }
            case "switchLayout": {
                if (isLayoutLock()) {
                    ToastUtil.showTV(R.string.poll_ctrl_not_support_switch_layout);
                    break;
                }
                List<Customer> list = getCustomerList();
                boolean polling = isPolling();
                // Parsed as (single participant in grid mode) || polling. Both shake the button,
                // but only polling shows the toast.
                if (list.size() == 1 && isGridMode() || polling) {
                    ViewUtil.shakeHorizontal(mChatButtonRl.loadButton(btn));
                    if (polling) {
                        ToastUtil.showTV(R.string.switching_windows_is_not_supported);
                    }
                } else {
                    // Created once and reused, so the selection callback is registered only on the
                    // first open. The current flag and options are loaded each time it is shown.
                    if (mModeSelectionDialog == null) {
                        mModeSelectionDialog = new ModeSelectionDialog(MeetingActivity.this);
                        mModeSelectionDialog.setModeSelectedCallback(this::userSetLayoutFlag);
                    }
                    mModeSelectionDialog.show();
                    mModeSelectionDialog.setData(mLayoutFlag, mHideAudioWindow, mCustomPos);
                }
                break;
            }
            case "exit": {
                showMeetingFinishDialog();
                break;
            }
            case "shareScreen": {
                // Branch order matters: ending our own screen share comes first, then the
                // whiteboard, then another user's share, then starting a new share.
                if (isShareOwnScreen()) {
                    // Stops with the current capture type, then clears the sharing flag.
                    int cap = mCapType;
                    openLocalShare(cap, false);
                    mIsSharing = false;
                } else if (isWBShareMode()) {
                    if (canControlBoard()) {
                        showRemindDialog(RemindDialogType.SHARE, getString(R.string.cancel_share_board_ask),
                            RemindDialog.Button.DEFAULT, (ok) -> {if(ok) onStopBoardShare();});
                    } else if (getConferenceManager().isPrivate(getConferenceModel().getConferenceId())) {
                        showScreenShareDialog();
                        showTipLayout(false);
                    } else {
                        ToastUtil.showTV(R.string.share_disable_tips);
                    }
                } else if (isSharing()) {
                    Customer customer = getConferenceModel().getShareUser();
                    // Needs mRtcUserId and the share user to be non-null. The sharer ends their
                    // own share locally, while an authorized user ends someone else's through a
                    // rights request chosen by misShareScreen.
                    boolean self = mRtcUserId.equals(customer.getRtcUserId());
                    if (self || mLocal.mCustomer.isAuthorized()) {
                        String name = customer.getMeetingNickName();
                        showRemindDialog(RemindDialogType.SHARE, getString(R.string.are_you_sure_finish_share, name),
                                RemindDialog.Button.DEFAULT, ok -> {
                                    if (ok) {
                                        if (self) openLocalShare(mCapType, false);
                                        else {
                                            String right = misShareScreen ? "020401" : "020402";
                                            getConferenceManager().manageUserRight(right, "",
                                                    customer.getCustomerId(),
                                                    customer.getDeviceType(), customer.getDeviceId());
                                        }
                                    }
                                });
                    } else if (getConferenceManager().isPrivate(getConferenceModel().getConferenceId())) {
                        showScreenShareDialog();
                        showTipLayout(false);
                    } else {
                        ToastUtil.showTV(R.string.share_disable_tips);
                    }
                } else {
                    // A non-empty board share user reopens the board, as owner only when it is
                    // this user.
                    if (!TextUtils.isEmpty(getConferenceModel().getBoardShareUserId())) {
                        startBoard(mRtcUserId.equals(getConferenceModel().getBoardShareUserId()),
                                   getConferenceModel().useV2Board);
                    } else {
                        showScreenShareDialog();
                        showTipLayout(false);
                    }
                }
                break;
            }
            case "member": {
                showParticipantDialog(true);
                showTipLayout(false);
                break;
            }
            case "chat": {
                showChatDialog();
                showTipLayout(false);
                break;
            }
            case "invite": {
                showInviteDialog();
                showTipLayout(false);
                break;
            }
            case "meeting_manage": {
                showMeetingManageDialog();
                showTipLayout(false);
                break;
            }
            case "hand": {
                showParticipantDialog(false);
                break;
            }
            case "mic": {
                checkPermissionRemind(ok -> {
                            if (!ok) {
                                return;
                            }
                            // Without mic permission, clickMic runs only after checkMic reports
                            // the mic available. The refresh happens first so the check sees the
                            // current permission.
                            if (!DeviceStatusManager.get().hasMicPermission()) {
                                DeviceStatusManager.get().refreshMicPermission();
                                DeviceStatusManager.get().checkMic(true, new ForcedMicListener(this, cloudRecordSelect));
                            } else {
                                clickMic(cloudRecordSelect);
                            }
                        },
                        RequestPermissionType.InMeetingMic);
                break;
            }
            case "camera": {
                // A null disconnect state counts as connected; only an explicit TRUE blocks the
                // click.
                if (Boolean.TRUE.equals(mCameraDisconnect)) {
                    ToastUtil.showTV(getResources().getString(R.string.camera_disconnect));
                    return;
                }
                checkPermissionRemind(ok -> {
                            if (!ok) {
                                return;
                            }
                            // Only guests are gated here, and only when the meeting forbids
                            // cameras and theirs is off. A cloud-record selection skips the gate.
                            if (!cloudRecordSelect && mLocal.mCustomer.isGuest() && !getConferenceModel().isAllowOpenCamera() && !mConfig.openCamera) {
                                showRemindDialog(RemindDialogType.APPLY_CAMERA, getString(R.string.dialog_apply_video),
                                        applyConfirmed -> {
                                            if (applyConfirmed) {
                                                getConferenceManager().requestApply("040500", "");
                                                ToastUtil.showTV(R.string.video_request_send);
                                            }
                                            // Sent after the apply dialog closes, whether the user
                                            // accepted or not.
                                            PairManager.get().sendAction("applyDialog", "2_1");
                                        });
                            } else {
                                // When the camera is already marked open and isFront is false, the
                                // first click keeps it open instead of toggling it.
                                // userChangeBackCamera then makes every later click a plain
                                // toggle.
                                if (!isFront && mConfig.openCamera && !userChangeBackCamera) {
                                    LogUtil.i("MeetingActivity", "onClickCamera, user change onStop camera");
                                    userChangeBackCamera = true;
                                    mConfig.openCamera = true;
                                } else {
                                    mConfig.openCamera = !mConfig.openCamera;
                                }
                                boolean open = mConfig.openCamera;
                                boolean noCamera = Camera.getNumberOfCameras() == BaseUtil.noCameraCount();
                                LogUtil.i("MeetingActivity", "onClickCamera:", open);
                                // With no camera, startLocalVideo is still called, but openCamera
                                // is then forced back to false and no toast is shown.
                                if (noCamera || (open && !getConferenceManager().rtcUseCamera())) {
                                    startLocalVideo();
                                }
                                if (noCamera) {
                                    mConfig.openCamera = false;
                                } else {
                                    // Attendees start or stop the video stream, while other roles
                                    // only mute or unmute it.
                                    if (mLocal.mCustomer.isAttendee()) {
                                        if (open) {
                                            startLocalVideo();
                                        } else {
                                            getConferenceManager().stopLocalVideo();
                                        }
                                    } else {
                                        getConferenceManager().muteLocalVideo(!open);
                                    }
                                    // Only the closing case updates the local window's camera
                                    // status here.
                                    if (!open) {
                                        mLocal.setCameraStatus(open);
                                    }
                                    ToastUtil.showTV(getString(R.string.already_camera,
                                                               getString(open ? R.string.open : R.string.close)));
                                }
                            }
                        },
                        RequestPermissionType.InMeetingCamera);
                break;
            }

            case "switchVr": {
                getConferenceManager().queryVRScenes(true);
                break;
            }
            case "dual_screen_mode": {
                showDualScreenModeDialog();
                break;
            }

            case "sign_in":
                if (mIsSigned) {
                    showSignInDetialDialog();
                } else {
                    ChatWindowLayout local = mLocal;
                    Customer customer = local.mCustomer;
                    String content = JsonUtil.getStartSignInParam(customer.getRtcUserId(),
                                                                  getContact(),
                                                                  customer.getMeetingNickName(),
                                                                  customer.getDeviceType());
                    getConferenceManager().manageMeetingRight("011901", content);
                }
                break;
            case "cloud_record":
                if (mLocal.mCustomer.isAuthorized()) {
                    if (mRecordingCloud) {
                        getConferenceManager().manageMeetingRight("012200", "");
                        // The stop request is sent regardless; a recorded time under 10000 only
                        // adds a reminder.
                        if (mCloudRecordTime < 10000) {
                            showRemindDialog(getString(R.string.cloud_record_duration_short_remind), false);
                        }
                    } else {
                        showSelectRecordModeDialog(null);
                    }
                } else if (mRecordingCloud){
                    ToastUtil.showTV(R.string.cloud_recording_in_progress);
                } else {
                    showRemindDialog(RemindDialogType.APPLY_CLOUD_RECORD, getString(R.string.dialog_apply_record_cloud),
                            ok -> {
                                if (ok) {
                                    getConferenceManager().requestApply("040600", "");
                                    ToastUtil.showTV(R.string.record_cloud_request_send);
                                }
                            });
                }
                break;
            case "pause_cloud_record":
                // Resuming re-sends the open request with the last chosen layout and the resume
                // flag, rather than a separate resume right.
                if (mPauseCloudRecord) {
                    sendOpenRecord(mCloudRecordLayout, true);
                } else {
                    getConferenceManager().manageMeetingRight("012201", "");
                }
                break;
            case "service": {
                showServiceDialog();
                break;
            }
        }
    }

    /**
     * Audio detection is stopped and the settings dialog paused before any toggle or apply prompt.
     */
    final void clickMic(boolean cloudRecordSelect) {
        if (Boolean.TRUE.equals(mMicDisconnect)) {
            ToastUtil.showTV(getResources().getString(R.string.mic_disconnect));
            return;
        }
        PadController.get().stopAudioDetect();
        if (mSettingDialog != null) {
            mSettingDialog.pause();
        }
        Customer customer = mLocal.mCustomer;
        // Turning the mic off is always allowed because mConfig.openMic is true then. Opening it
        // needs a cloud-record selection, authorization, or a meeting that allows open mics.
        // Otherwise the user must apply.
        if (cloudRecordSelect || customer.isAuthorized() || getConferenceModel().allowOpenMic() || mConfig.openMic) {
            // The toast appears only when the mic state actually changed; realSwitchMic returns
            // false when no mic is found.
            if (realSwitchMic()) {
                ToastUtil.showTV(getString(R.string.already_mic,
                        getString(mConfig.openMic ? R.string.audio_open : R.string.audio_close)));
            }
        } else {
            onUsbMicHid(false);
            showRemindDialog(RemindDialogType.APPLY_AUDIO, getString(R.string.dialog_apply_audio),
                    ok -> {
                        PairManager.get().sendAction("applyDialog", "1_1");
                        if (ok) {
                            getConferenceManager().requestApply("040400", "");
                            ToastUtil.showTV(R.string.audio_request_send);
                        }
                    });
            // The "1_0" action goes out at most once per pending assist request, because the flag
            // is cleared whether or not it was set.
            if (mPendingAssistApplyMic) {
                PairManager.get().sendAction("applyDialog", "1_0");
            }
            mPendingAssistApplyMic = false;
        }
    }

    private void showMeetingManageDialog() {
        if (mManageDialog == null) {
            mManageDialog = new MeetingManageDialog(MeetingActivity.this);
        }
        mManageDialog.show();
        mManageDialog.refreshData();
    }

    private void dismissMeetingManageDialog() {
        if (mManageDialog != null && mManageDialog.isShowing()) {
            mManageDialog.dismiss();
        }
    }

    private void refreshMeetingManageDialog() {
        if (mManageDialog != null && mManageDialog.isShowing()) {
            // The refresh is posted to the UI thread; the showing check runs on the caller's
            // thread.
            runOnUiThread(() -> mManageDialog.refreshData());
        }
    }

    /**
     * The apply id is kept for the selection callback, and the menu button passes null. The
     * callback is registered only when the dialog is first created.
     */
    public void showSelectRecordModeDialog(String applyId) {
        mCloudRecordApplyId = applyId;
        if (mReccordSelectDialog == null) {
            mReccordSelectDialog = new RecordModeSelectionDialog(MeetingActivity.this);
            mReccordSelectDialog.setModeSelectedCallback((layout, isOpenRecord) -> {
                if (isOpenRecord) {
                    sendOpenRecord(layout, false);
                } else {
                    cloudRecordApply(false);
                }
            });
        }
        mReccordSelectDialog.show();
    }

    private void dismissRecordModeDialog() {
        if (mReccordSelectDialog != null && mReccordSelectDialog.isShowing()) {
            mReccordSelectDialog.dismiss();
        }
    }

    private void sendOpenRecord(int layout, boolean resume) {
        int serverLayout;
        // Stored so that a later resume reuses the same layout.
        mCloudRecordLayout = layout;
        // Maps the selected record layout to the value sent to the server
        switch (layout) {
            // Layout 2 sends 2 and 16 sends 3; 1 and any other value send 1.
            case 2:
                serverLayout = 2;
                break;
            case 16:
                serverLayout = 3;
                break;
            case 1:
            default:
                serverLayout = 1;
                break;
        }

        String content = JsonUtil.getOpenCloudRecordParam(serverLayout, resume);
        getConferenceManager().manageMeetingRight("012202", content);
    }

    public void pauseCloudRecord() {
        refreshMenuDialog();
        refreshRecordLayout();
        // The timer runs only while recording is not paused.
        startRecordTimer(!mPauseCloudRecord);
    }

    public void openCloudRecord() {
        refreshMenuDialog();
        refreshRecordLayout();
        startRecordTimer(mRecordingCloud);
        if (mEnlarge != null && mEnlarge.identificationIsShowing()) {
            setIdentificationTop(mEnlarge);
        }
    }

    private void refreshRecordLayout() {
        mRecordCloudRl.setVisibility(mRecordingCloud ? View.VISIBLE : View.GONE);
        mRecordCloudTv.setText(mPauseCloudRecord ? R.string.cloud_record_pause : R.string.cloud_recording);
        mRecordCloudTv.setCompoundDrawablesRelativeWithIntrinsicBounds(
                mPauseCloudRecord ? R.drawable.icon_cloud_record_pause : R.drawable.icon_cloud_recording,
                0, 0,0);
    }

    private void refreshMenuDialog() {
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.refreshData();
        }
    }

    private void showServiceDialog() {
        if (mMenuDialog == null) {
            mMenuDialog = new ServiceMenuDialog(MeetingActivity.this);
            mMenuDialog.setClickListener(this);
        }
        mMenuDialog.show();
        // The elapsed time is pushed to the menu only while recording is active and not paused.
        if (mRecordingCloud && !mPauseCloudRecord) {
            mMenuDialog.refreshRecordTime(mCloudRecordTime);
        }
    }

    private void showSignInDetialDialog() {
        if (mSignInDetialDialog == null) {
            mSignInDetialDialog = new SignInDetialDialog(MeetingActivity.this);
        }
        mSignInDetialDialog.show();
        mSignInDetialDialog.refreshList();
    }

    private void userSetLayoutFlag(int layoutFlag, boolean hideAudio, boolean customPos) {
        LogUtil.i("MeetingActivity", "userSetLayoutFlag:", mLayoutFlag, " -> ", layoutFlag, ", hide:", hideAudio, ", auto:", customPos);

        List<Customer> list = getCustomerList();
        // The flag is read as bit groups. Any bit in 0xf00 together with a changed flag resets the
        // small picture-in-picture position. This happens before the early return below, so it
        // applies even when nothing else changes.
        if ((layoutFlag & 0xf00) != 0 && mLayoutFlag != layoutFlag) {
            mPipSmallRl.resetLocation();
        }
        // With at most one participant and no share, the hide-audio and custom-position choices
        // are not stored. Poll control is not released either.
        if (list.size() <= 1 && notShare()) {
            return;
        }
        // An explicit user choice takes the layout back from poll control and clears
        // mLayoutControl, so isLayoutLock stops requiring the poll lock.
        if (mLayoutControl) {
            onPollCtrl(null);
            mLayoutControl = false;
        }
        reportViewMode(layoutFlag);
        mHideAudioWindow = hideAudio;
        mCustomPos = customPos;
        if (mCustomPos && isLookHimMode()) {
            clearLookHim();
        }
        // The low nibble wins: 0x03 selects GRID even if 0xf0 bits are also set. 0x20 alone
        // selects SPEAKER, and a flag with neither group set falls through to PIP.
        boolean needEnlarge = (layoutFlag & ChatLayoutHelper.Flag.SPEAKER_MASK) != 0;
        if ((layoutFlag & ChatLayoutHelper.Flag.GRID_MASK) != 0) {
            setLayoutMode(LayoutMode.GRID);
        } else if (needEnlarge) {
            setLayoutMode(LayoutMode.SPEAKER);
            if (mCustomPos) {
                setEnlarge(isShareMode() ? mShareWindow : null);
                mEnlarge2 = null;
            }
            if (mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_DUAL && isComment()) {
                getShareWindow().fold(true, true);
            }
        } else {
            setLayoutMode(LayoutMode.PIP);
            if (mCustomPos) {
                refreshList();
                setEnlarge(getWindow(getIdFromPos(0)));
                // A custom picture-in-picture window here comes with a notice while voice
                // activation is enabled.
                if (mActivateEnabled) {
                    ToastUtil.showTV(R.string.activate_disable_custom_pip);
                }
            } else {
                mPip = null;
            }
        }
        rememberLayoutMode();
        refreshNoFullLayout();

        // With voice activation on and nobody activated yet, the second display and the controller
        // are switched back to their default window.
        if (mActivateEnabled && TextUtils.isEmpty(mCurActivated)) {
            if(secondDisplayShowing()) {
                mMeetingSecondDisplay.changeSingleLayout();
            }
            if(mControlMeetingWc != null) {
                mControlMeetingWc.changeWindow(null);
            }
        }
    }

    /**
     * Returns false with no state change when no mic is present. Otherwise it flips the stored
     * state, then updates the window, the engine mute (the inverse of open), speech recognition
     * and the button.
     */
    private boolean realSwitchMic() {
        if (checkNoMic()) {
            return false;
        }
        mConfig.openMic = !mConfig.openMic;
        boolean open = mConfig.openMic;
        LogUtil.i("MeetingActivity", "onClickMic:", open);
        mLocal.setVoiceStatus(open);
        getConferenceManager().muteLocalAudio(!open);
        refreshSpeechRecognize();
        refreshMicBtn();
        return true;
    }


    private boolean checkNoMic() {
        // When the permission check reports missing items, no device check is done and false is
        // returned.
        if (checkLackPermission(RequestPermissionType.InMeetingMic).size() > 0) {
            return false;
        }
        boolean noMic = DeviceStatusManager.checkNoMic();
        // The UI changes are posted to run later, so the result is returned before they are
        // applied.
        mChatButtonRl.post(() -> {
            if (noMic) {
                mChatButtonRl.setButtonSwitch("mic", false, false);
                String tip = getString(R.string.audio_undetected);
                mChatButtonRl.showTip("mic", tip);
                mMiniMenuML.showMicTip(tip);
                refreshMenuMic(false);
                mMiniMenuML.refreshMicStatus(false, false);
                notifyPadMic(2);
            }
        });
        return noMic;
    }

    private void refreshSpeechRecognize() {
        // Mic on re-applies the stored subtitle preference. Mic off always stops recognition.
        if (mConfig.openMic) {
            openSubtitleRecognize(null);
        } else {
            getConferenceManager().stopSpeechRecognize();
        }
    }

    private void openSubtitleRecognize(Boolean open) {
        // null keeps the stored preference and only re-evaluates it against the mic state.
        if (open != null) {
            mSpeechRecognize = open;
        }
        LogUtil.i("MeetingActivity", "openSubtitleRecognize:", mSpeechRecognize, ", micOn:", mConfig.openMic);
        if (shouldStartSpeechRecog()) {
            getConferenceManager().startSpeechRecognize();
        } else {
            getConferenceManager().stopSpeechRecognize();
        }
    }

    public boolean shouldStartSpeechRecog() {
        // Recognition needs both the subtitle preference and an open mic.
        return mSpeechRecognize && mConfig.openMic;
    }

    private void notifyLanguageChange(boolean need) {
        final int showLanguage = getConferenceModel().getShowLanguage();
        final int speakLanguage = getConferenceModel().getSpeakLanguage();
        // With subtitles on, the value is speak language then show language joined by "to". For
        // example, speak 1 and show 2 give "1to2". With subtitles off, the value is empty.
        String type = need ? "030401" : "030400";
        getConferenceManager().applyChangeUserInfo(type, need ?
                speakLanguage + "to" + showLanguage : "");
    }

    private void showOptionDialog(boolean need) {
        // Built once and reused. With need false, this only prepares the dialog and its callbacks
        // without showing it.
        if (mSettingDialog == null) {
            mSettingDialog = new InnerSettingDialog2(this);
            // The background shown at the end of this method is hidden again on dismiss.
            mSettingDialog.setOnDismissListener(dialog -> mMoreDialogBgRl.setVisibility(View.GONE));
            mSettingDialog.setOpenOptionCallBack(new InnerSettingBaseDialog.SetOptionCallBack() {
                @Override
                public boolean openOption(String key, boolean open) {
                    LogUtil.i("MeetingActivity", "optionDialog openOption key:", key, ", open:", open);
                    switch (key) {
                        case "opensubtitle":
                            // The subtitle list is cleared on every toggle, so the old lines never
                            // reappear.
                            runOnUiThread(() -> {
                                mOpenSubtitle = open;
                                getConferenceManager().getSubtitleList().clear();
                                // Grid mode outside full screen shows the grid subtitle panel and
                                // needs a relayout. Every other layout uses the speaker panel.
                                if (isGridMode() && !mFullScreen) {
                                    mSubtitleRl.setVisibility(open ? View.VISIBLE : View.GONE);
                                    refreshLayout();
                                } else {
                                    mSubtitleSpeakerRl.setVisibility(open ? View.VISIBLE : View.GONE);
                                }
                                setFlipImageLocation();
                                notifyLanguageChange(open);
                            });

                            break;
                        case "voice_activate":
                            // A custom picture-in-picture position cannot be combined with turning
                            // voice activation on. The toggle is refused with false before any
                            // state changes.
                            if (!mActivateEnabled && mCustomPos && isPipMode()) {
                                ToastUtil.showTV(R.string.activate_disable_custom_pip);
                                return false;
                            }
                            if (open) {
                                // Enabling only replays a speaker when one was held back while
                                // activation was off. The flag is set first so that the replay
                                // runs as enabled.
                                if (!TextUtils.isEmpty(mIngoreActivated)) {
                                    mActivateEnabled = true;
                                    handleVoiceActivate(mIngoreActivated, true);
                                }
                            } else {
                                // Disabling drops every tracked speaker, so a later enable starts
                                // from nothing except the held-back one.
                                handleVoiceActivate(null, false);
                                mCurActivated = "";
                                mShowingActivated = "";
                                mLastActivated = "";
                            }
                            // Set for both directions, even when no held-back speaker existed.
                            mActivateEnabled = open;
                            getConferenceManager().reportInspire(open);
                            break;
                        case "dual_screen":
                            mDualModeActivate = open;
                            mChatButtonRl.showSingleButton("dual_screen_mode", showDualScreen());
                            mMiniMenuML.refreshMenu();
                            // The extend choice follows the switch, and an open mode dialog is
                            // told about the new value. That dialog only gets the value at
                            // construction otherwise.
                            mDualExtend = open;
                            switchDualScreenMode(open);
                            if (mDualScreenModeDialog != null) {
                                mDualScreenModeDialog.showExtendOption(mDualExtend, true);
                            }
                            break;
                        case "hideWindow":
                            // true hides the small picture-in-picture window.
                            mPipSmallRl.setVisibility(open ? View.GONE : View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                    return true;
                }

                @Override
                public void setSubtitle() {
                    LogUtil.i("MeetingActivity", "optionDialog setSubtitle");
                    MeetingActivity.this.runOnUiThread(() -> {
                        if (isGridMode()) {
                            if (mSubtitleGrilRv.getAdapter() != null) {
                                mSubtitleGrilRv.getAdapter().notifyDataSetChanged();
                            }
                        } else {
                            if (mSubtitleSpeakerRv.getAdapter() != null) {
                                mSubtitleSpeakerRv.getAdapter().notifyDataSetChanged();
                            }
                        }
                    });
                }
            });
        }
        if (!need) {
            return;
        }
        // The dialog is shown first and its data set afterwards.
        mSettingDialog.show();
        mSettingDialog.hasAuthorized(mLocal.mCustomer.isAuthorized());
        mSettingDialog.setDualModeActivate(mDualModeActivate);
        mSettingDialog.setActivateEnabled(mActivateEnabled);
        mSettingDialog.refreshData();
        mMoreDialogBgRl.setVisibility(View.VISIBLE);
    }

    private void refreshOptionDialog() {
        if (mSettingDialog != null && mSettingDialog.isShowing()) {
            runOnUiThread(() -> mSettingDialog.refreshData());
        }
        refreshMeetingManageDialog();
    }

    public void showMeetingFinishDialog() {
        // Showing a dialog on a finishing or destroyed activity fails, so the request is dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (mFinishDialog == null) {
            mFinishDialog = new MeetingFinishDialog(this);
            mFinishDialog.setButtonClickListener(new MeetingFinishDialog.OnButtonClickListener() {
                @Override
                public void meetingFinish() {
                    exit(true);
                }

                @Override
                public void meetingLeave() {
                    exit(false);
                }
            });
        }
        // Type, role and labels are re-applied on every show because the dialog instance is
        // reused.
        mFinishDialog.setWindowType(showingFloatMenu());
        mFinishDialog.show();
        mFinishDialog.setRole(mLocal.mCustomer.getRole());
        if (mIsCustomerService) {
            // Dialog views exist only once the dialog has been shown, so the labels are changed
            // after show().
            TextView title = mFinishDialog.getWindow().findViewById(R.id.tv_title);
            title.setText(R.string.meeting_leave_cservice);
            TextView leave = mFinishDialog.getWindow().findViewById(R.id.fb_leave);
            leave.setText(R.string.confirm);
        }
    }

    public void exit(boolean finishMeeting) {
        // Records whether the meeting was ended for everyone or only left.
        mExit = finishMeeting;
        if (finishMeeting) {
            // The end-meeting request is sent only when finishing, before the activity closes.
            getConferenceManager().manageMeetingRight("010300", "");
        }
        sendFinishRemindEvent(true);
        finish();
    }

    public void sendFinishRemindEvent(boolean showFeeBack) {
        RemindEvent event = new RemindEvent();
        event.showFeebBack = showFeeBack;
        // A recording reminder is filled in only while cloud recording is on. The creator gets the
        // file notice, and other users get it only if they applied for the recording.
        if (mRecordingCloud) {
            boolean owner = mLocal.mCustomer.getCustomerId() == getConferenceModel().mCreateCustomerId;
            if (owner) {
                event.title = getString(R.string.have_a_recording_file);
                event.remind = getString(R.string.check_recording_file_remind);
                event.type = 6;
            } else if (mHaveSendCloudRecordingApply) {
                event.title = getString(R.string.finish_meeting);
                event.remind = getString(R.string.get_record_video_remind);
                event.type = 6;
            }
        }
        // Customer-service sessions never post the event.
        if (!isCustomerService()) {
            EventBus.getDefault().post(event);
        }
    }

    private void showScreenShareDialog() {
        if (mIsCustomerService) {
            // Customer service skips the share dialog. Without the overlay permission the settings
            // screen is opened, and onActivityResult takes it up with request code REQ_PERMISSION_WINDOW.
            if (!OverlayPermissionHelper.isOverlayPermissionEnable(this)) {
                OverlayPermissionHelper.requestSettingCanDrawOverlays(this, REQ_PERMISSION_WINDOW);
            } else {
                onScreenShareClick();
            }
            return;
        }

        if (mScreenShareDialog == null) {
            mScreenShareDialog = new ScreenShareDialog(this, this, false);
            mScreenShareDialog.setOnDismissListener(this);
        }
        mScreenShareDialog.show();
    }

    private void showChatDialog() {
        if (mChatDialog == null) {
            mChatDialog = new ChatDialog(this);
            mChatDialog.setOnDismissListener(this);
        }
        mChatDialog.show();
        mChatDialog.updateMessage();
        // Opening the chat counts as reading it, so the unread dot is cleared.
        mChatButtonRl.setRedDotShowOrHide(false);
        ToastUtil.showTV(R.string.chat_not_support_input);
    }

    private void showParticipantDialog(boolean showFirst) {
        if (mParticipantDialog == null) {
            mParticipantDialog = new ParticipantDialog(this);
            mParticipantDialog.setOnDismissListener(this);
        }
        mParticipantDialog.show();
        refreshCustomerList(false);
        mParticipantDialog.refreshLocalRole(mLocal.mCustomer);
        mParticipantDialog.showFirstPager(showFirst);
        // A raised-hand marker on the button is moved into the dialog as unread applications.
        if (mChatButtonRl.showingHand()) {
            mParticipantDialog.showApplyUnread(true);
            mChatButtonRl.showHand(false);
        }
    }

    private void showInviteDialog() {
        if (mInviteDialog == null) {
            // The dialog variant is chosen only at first creation.
            mInviteDialog = TvUtil.isZigongPolice() ? new MeetingInviteDialog2(this) : new MeetingInviteDialog(this);
            mInviteDialog.setOnDismissListener(this);
        }
        mInviteDialog.show();
    }

    private void showDualScreenModeDialog() {
        if (mDualScreenModeDialog == null) {
            // The extend flag is captured at construction.
            mDualScreenModeDialog = new DualScreenModeDialog(this, mDualExtend);
        }
        mDualScreenModeDialog.show();
    }


    private void dismissAllDialog() {
        if (mChatDialog != null && mChatDialog.isShowing()) {
            mChatDialog.dismiss();
        }
        if (mParticipantDialog != null && mParticipantDialog.isShowing()) {
            mParticipantDialog.dismiss();
        }
        if (mInviteDialog != null && mInviteDialog.isShowing()) {
            mInviteDialog.dismiss();
        }
        if (mFinishDialog != null && mFinishDialog.isShowing()) {
            mFinishDialog.dismiss();
        }
        // The settings dialog is released even when hidden. All other dialogs are only dismissed.
        if (mSettingDialog != null) {
            if (mSettingDialog.isShowing()) {
                mSettingDialog.dismiss();
            }
            mSettingDialog.release();
        }
        if (mModeSelectionDialog != null && mModeSelectionDialog.isShowing()) {
            mModeSelectionDialog.dismiss();
        }
        if (mDualScreenModeDialog != null && mDualScreenModeDialog.isShowing()) {
            mDualScreenModeDialog.dismiss();
        }
        if (mPermitsDialog != null && mPermitsDialog.isShowing()) {
            mPermitsDialog.dismiss();
        }
        if (mSaveBoardDialog != null && mSaveBoardDialog.isShowing()) {
            mSaveBoardDialog.dismiss();
        }
        if (mVrTipDialog != null && mVrTipDialog.isShowing()) {
            mVrTipDialog.dismiss();
        }
        if (mVrGroupSelectDialog != null && mVrGroupSelectDialog.isShowing()) {
            mVrGroupSelectDialog.dismiss();
        }
        if (mVrSceneDialog != null && mVrSceneDialog.isShowing()) {
            mVrSceneDialog.dismiss();
        }
        if (mReccordSelectDialog != null && mReccordSelectDialog.isShowing()) {
            mReccordSelectDialog.dismiss();
        }
        if (mMenuDialog != null && mMenuDialog.isShowing()) {
            mMenuDialog.dismiss();
        }
        if (mCapacityDialog != null && mCapacityDialog.isShowing()) {
            mCapacityDialog.dismiss();
        }
    }

    @Override
    public void onUserMessage(String clientId, ConferenceChatMessage content, boolean isPrivate) {
        LogUtil.i("MeetingActivity", "ChatMessage onUserMessage, from:", clientId, ", private:", isPrivate, ", msg:", content);
        runOnUiThread(() -> {
            // The chat dialog is refreshed even while hidden, so it is current when next opened.
            if (mChatDialog != null) {
                mChatDialog.updateMessage();
            }
        });
    }


    private void showRedDot() {
        // The dot is shown only while the chat is not visible.
        if (mChatDialog == null || !mChatDialog.isShowing()) {
            mChatButtonRl.setRedDotShowOrHide(true);
        }
    }

    // Maps a recycler position to an index in the customer list, skipping the enlarged windows.
    private Customer getCustomerFromRv(int position) {
        int customerPos = position;
        if (!isShareMode()) {
            // Both enlarged slots are skipped, lower index first, so the second test sees the
            // already shifted index. With enlarged customers at 0 and 2, recycler item 0 maps to
            // customer 1 and item 1 maps to customer 3 (1 becomes 2, then 2 becomes 3).
            if (customerPos >= Math.min(mEnlargePos, mEnlarge2Pos)) {
                customerPos += 1;
            }
            if (customerPos >= Math.max(mEnlargePos, mEnlarge2Pos)) {
                customerPos += 1;
            }
        } else {
            // In share mode only the second enlarged slot is skipped, and the test uses the raw
            // position rather than the shifted one.
            if (isDualMode() && position >= mEnlarge2Pos) {
                customerPos += 1;
            }
            // When the share window sits in the recycler, it takes the first enlarged slot instead
            // of a list entry.
            if (isShareInRecycler() && customerPos == mEnlargePos) {
                return mShareWindow.mCustomer;
            }
        }
        LogUtil.lv("MeetingActivity", "getCustomerFromRv, rvPos:", position, ", cPos:", customerPos);
        // The mapped index must be inside the customer list, or List.get throws
        // IndexOutOfBoundsException.
        return getCustomerList().get(customerPos);
    }

    public boolean isShareInRecycler() {
        // A share window that is not the enlarged one takes a slot in the recycler.
        return mShareWindow != null && mEnlarge != mShareWindow;
    }

    public boolean isFocusMode() {
        return !TextUtils.isEmpty(getFocusRtcId());
    }

    public String getFocusRtcId() {
        List<Customer> adderList = getAdderList();
        // The list is locked while scanning, so code that changes it must lock the same list. The
        // first match wins, and null means none.
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.isFocus()) {
                    return customer.getRtcUserId();
                }
            }
        }
        return null;
    }

    public boolean isLookHimMode() {
        return !TextUtils.isEmpty(getLookHimRtcId());
    }

    public String getLookHimRtcId() {
        List<Customer> adderList = getAdderList();
        // Same locking and first-match rule as getFocusRtcId.
        synchronized (adderList) {
            for (Customer customer : adderList) {
                if (customer.isLookHim()) {
                    return customer.getRtcUserId();
                }
            }
        }
        return null;
    }

    private RelativeLayout.LayoutParams getMatchParentLp() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    public boolean isVr() {
        return mIsVr;
    }

    public boolean isPolling() {
        return mIsPolling;
    }

    public boolean isMax(String rtcUserId) {
        if (mEnlarge == null) {
            return false;
        }
        // false when nothing is enlarged or the enlarged window has no customer.
        if (mEnlarge.mCustomer == null) {
            return false;
        }
        return TextUtils.equals(rtcUserId, mEnlarge.mCustomer.getRtcUserId());
    }

    public int getLayers(String rtcUserId, boolean remote) {
        return getConferenceManager().getVideoLayers(isGridMode(), rtcUserId, remote);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch-down restarts the 10-second auto-hide of the button bar, cancels a pending
        // focus hide and refreshes the finish timer. It also re-shows the share name, comment
        // button and participant view. The event is still passed to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mButtonRl.removeCallbacks(mHideButtonRunnable);
            mButtonRl.removeCallbacks(mHideFocusRunnable);
            mButtonRl.postDelayed(mHideButtonRunnable, 10_000);
            if (mShareWindow != null) {
                mShareWindow.showShareName();
            }
            if (mCommentRl.getVisibility() != View.VISIBLE) {
                showCommentBtn(true);
            }
            refreshFinishTimer();
            if (mFloatParticipantV.getVisibility() != View.VISIBLE) {
                showParticipant();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // In grid mode the arrows flip pages; in other modes they scroll the window list.
        if (id == R.id.image_right) {
            if (isGridMode()) {
                goNextPagerByScroll(View.FOCUS_RIGHT);
            } else {
                scrollToNextPager(true);
            }
        } else if (id == R.id.image_left) {
            if (isGridMode()) {
                goNextPagerByScroll(View.FOCUS_LEFT);
            } else {
                scrollToNextPager(false);
            }
        }
    }

    //flip image show and hide
    private void flipImageShow() {
        boolean showButtonRl = isShowButtonRl();
        int maxWindow = mMaxWindow;
        // The arrows are never shown in a virtual scene or while polling.
        if (mIsVr || isPoll()) {
            mRightImg.setVisibility(View.GONE);
            mLeftImg.setVisibility(View.GONE);
        } else {
            if (mFullScreen || !isGridBase() || showButtonRl) {
                if (isSpeakMode() && mLayoutFlag != ChatLayoutHelper.Flag.SPEAKER_RIGHT && !mFullScreen && !showButtonRl) {
                    // Any failure here, such as the layout manager cast or the adapter list
                    // access, is logged and leaves the arrows as they were.
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mWindowRv.getLayoutManager();
                        boolean isEndPosition = layoutManager.findLastVisibleItemPosition() == (mWindowAdapter.mCustomerList.size() - 1);
                        // A value of 1 means hide. The right arrow is hidden once the last item is
                        // visible, or when there are at most 6 items. The left arrow below mirrors
                        // this using the first item.
                        int hideRight = isEndPosition || mWindowAdapter.mCustomerList.size() <= 6 ? 1 : 0;
                        mRightImg.setVisibility(hideRight == 0 ? View.VISIBLE : View.GONE);
                        boolean isTopPosition = layoutManager.findFirstVisibleItemPosition() == 0;
                        int hideLeft = isTopPosition || mWindowAdapter.mCustomerList.size() <= 6 ? 1 : 0;
                        mLeftImg.setVisibility(hideLeft == 0 ? View.VISIBLE : View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e("MeetingActivity", "flipImageShow error,cause:", e.getCause(), " ,message:", e.getMessage());
                    }
                } else {
                    mRightImg.setVisibility(View.GONE);
                    mLeftImg.setVisibility(View.GONE);
                }
            } else {
                // A next page exists when items remain after the current one. Example: with 9
                // windows per page, page 1 covers items 9 to 17; with 19 items, 19 > 18, so the
                // right arrow shows.
                boolean hasNextPager = getCustomerList().size() > mPageNum * maxWindow + maxWindow;
                int showRight = hasNextPager ? 1 : 0;
                mRightImg.setVisibility(showRight != 0 ? View.VISIBLE : View.GONE);
                // The left arrow shows on any page after the first, since mPageNum starts at 0.
                mLeftImg.setVisibility(mPageNum > 0 ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setFlipImageLocation() {
        ConstraintLayout.LayoutParams paramsR = (ConstraintLayout.LayoutParams) mRightImg.getLayoutParams();
        ConstraintLayout.LayoutParams paramsL = (ConstraintLayout.LayoutParams) mLeftImg.getLayoutParams();
        if (isGridBase()) {
            // With subtitles open, the right arrow's end margin widens from px_27 to px_519.
            paramsR.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.px_523), getResources().getDimensionPixelOffset(mOpenSubtitle ? R.dimen.px_519 : R.dimen.px_27), 0);
            paramsL.setMargins(getResources().getDimensionPixelOffset(R.dimen.px_27), getResources().getDimensionPixelOffset(R.dimen.px_523), 0, 0);
        } else if (isSpeakMode() || (isShareMode() && !isPipMode())) {
            // SPEAKER_RIGHT hides both arrows. SPEAKER_DOWN, SPEAKER_UP and dual mode each use
            // their own top offset; any other flag uses top 0.
            if (mLayoutFlag != ChatLayoutHelper.Flag.SPEAKER_RIGHT) {
                int top = 0;
                if (mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_DOWN) {
                    top = getResources().getDimensionPixelOffset(R.dimen.px_973);
                } else if (mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_UP) {
                    top = getResources().getDimensionPixelOffset(R.dimen.px_73);
                } else if (isDualMode()) {
                    top = getResources().getDimensionPixelOffset(R.dimen.px_883);
                }
                paramsR.setMargins(0, top, getResources().getDimensionPixelOffset(R.dimen.px_27), 0);
                paramsL.setMargins(getResources().getDimensionPixelOffset(R.dimen.px_27), top, 0, 0);
            } else {
                mRightImg.setVisibility(View.GONE);
                mLeftImg.setVisibility(View.GONE);
            }
        } else {
            mRightImg.setVisibility(View.GONE);
            mLeftImg.setVisibility(View.GONE);
        }

        // Params are reapplied even in branches that only hid the arrows; in that case the margins
        // stay as before.
        mRightImg.setLayoutParams(paramsR);
        mLeftImg.setLayoutParams(paramsL);
    }

    private boolean isVideoWall() {
        // True if any video-wall uuid is pooled, even when mVideoWall is false.
        return !mVideoWallUuidPool.isEmpty() || mVideoWall;
    }

    public boolean isShowButtonRl() {
        return mButtonRl.getVisibility() == View.VISIBLE;
    }

    private boolean isGridMode() {
        return mLayoutMode == LayoutMode.GRID;
    }

    private boolean isPollCtrl() {
        PollCtrlHelper helper = getPollCtrl();
        // A poll helper applies only when its dual-screen setting matches whether the second
        // display is currently showing.
        return helper != null && (helper.getSetting().isDualScreen() == secondDisplayShowing());
    }

    private boolean isPoll() {
        return mIsPolling || isPollCtrl();
    }

    private boolean isPollGrid() {
        // Counts as grid polling when any of the low four bits of the setting flag is set.
        return isPollCtrl() && (getPollCtrl().getSetting().flag & 0xf) != 0;
    }

    private PollCtrlHelper getPollCtrl() {
        // The share helper is used while sharing or in whiteboard share mode; otherwise the normal
        // helper is used.
        return !(isSharing() || isWBShareMode()) ? mPollHelper : mPollShareHelper;
    }

    private boolean isGridBase() {
        return ChatLayoutHelper.isGridBase(mLayoutFlag);
    }

    private boolean isDualMode() {
        return mLayoutFlag == ChatLayoutHelper.Flag.SPEAKER_DUAL;
    }

    public boolean isShareMode() {
        return mShareWindow != null;
    }

    public boolean isSharing() {
        // Also true when only the second display has a share user, even with no local share
        // window.
        return isShareMode() || (secondDisplayShowing() && !TextUtils.isEmpty(mMeetingSecondDisplay.getShareUser()));
    }

    public boolean isWBShareMode() {
        // A whiteboard fragment counts as whiteboard share only while mIsSharing is false.
        return mWBFragment != null && !mIsSharing;
    }

    public boolean isMiaWBSharing() {
        return mWBFragment instanceof WbBaseFragment;
    }

    public boolean isComment() {
        ChatWindowLayout window = getShareWindow();
        return window != null && window.isShareBoard();
    }

    public boolean isPipMode() {
        return mLayoutMode == LayoutMode.PIP;
    }

    private boolean isSpeakMode() {
        return mLayoutMode == LayoutMode.SPEAKER;
    }

    public boolean isShareOwnScreen() {
        return mCapType == Capture.SCREEN_SHARE || mCapType == Capture.HISENSE_CAP;
    }

    public boolean notShare() {
        return !isWBShareMode() && !isShareMode();
    }

    public boolean isSecondShare() {
        return mMeetingSecondDisplay != null && mMeetingSecondDisplay.isInShareMode;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        usbScreenRecord(false);
        PairManager.get().sendSet("meeting.status", "status", 0);

        dismissAllDialog();

        getConferenceManager().removeChatCallback(this);
        // RTC is released only when the adder list is non-empty.
        if (getAdderList().size() != 0) releaseRtc();
        mBusiness.onDestroy();
        mGridRl.removeCallbacks(mBoardCheck);
        mGridRl.removeCallbacks(mStartComment);
        if (mControlReceiver != null) {
            // unregisterReceiver throws for a receiver that was never registered, so this runs
            // only when one was created.
            unregisterReceiver(mControlReceiver);
        }
        if (mCustomTimer != null) {
            mCustomTimer.stopTimer();
        }
        mFinishTimer.cancel();

        EventBus.getDefault().unregister(this);

        stopNotificationService();

        DeviceStatusManager.get().stopListen(cameraListener);
        DeviceStatusManager.get().stopListen(micListener);

        if (getConferenceManager().needAutoLogReport()) {
            getConferenceManager().autoReportLog();
        }

        VirtualSceneManager.get().release();
        // The flag is cleared after triggering, so each request causes one update check.
        if (getConferenceManager().needCheckUpdate()) {
            StrategyFactory.getStrategy().checkUpdate();
            getConferenceManager().setNeedCheckUpdate(false);
        }
        TvUtil.onMeetingStop();
        if (CheckUpdateUtil.sUpdateAfterMeeting) {
            UpdateConfirmDialog.showUpdateDialog(CheckUpdateUtil.INFO, UpdateConfirmDialog.Stage.INSTALL);
        }

        // Broadcasts that the meeting ended; the isExit extra carries mExit.
        BaseUtil.sApp.sendBroadcast(new Intent("com.zalmevik.tv.videoconference.EXIT_MEETING").putExtra("isExit", mExit));
        ExternalProvider.notifyInMeeting();
        UsbHidUtil.get().setReadListener(null);
        UsbHidUtil.get().onJoinMeeting(false);

        // Queued as a back task after all the teardown above.
        TaskService.getInstance().doBackTask(() -> RtcWrapper.rtcEngine().getSysConfig(0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBusiness.onResume();
        isFront = true;
        stopSurface = false;
        // When the settings dialog handles the restart, it takes precedence over every camera
        // restore below.
        if (mSettingDialog != null && mSettingDialog.isShowing() && mSettingDialog.onActivityStart()) {
            LogUtil.i("MeetingActivity", "onResume handle by setting");
        } else if (restoreVideo) {
            if (!userChangeBackCamera) {
                startLocalVideo();
            }
            restoreVideo = false;
        } else if (Boolean.FALSE.equals(mCameraDisconnect)) {
            reOpenCamera();
        }
        if (restoreAudio) {
            mConfig.openMic = true;
            getConferenceManager().startLocalAudio();
            getConferenceManager().enableDetectMic(true);
        }
        // Both restore flags are one-shot. They are cleared on every resume, so a later resume
        // without a matching background stop restores nothing.
        userChangeBackCamera = false;
        restoreAudio = false;
        QosShowHelper.get().start(mQosDesc);
        // Removes the floating control window that onStop may have shown during customer-service
        // screen sharing.
        dismissFloatMenu();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBusiness.onPause();
        QosShowHelper.get().stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        showSecondDisplay();
        checkShowSecondSharing();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mBusiness.onStop();
        isFront = false;
        if (isFinishing()) {
            // The second display is dismissed only when finishing; onRestart shows it again after
            // an ordinary stop.
            dismissSecondDisplay();
        }
        // Guards against a second onStop before the next onResume. Without it, the restore flags
        // saved on the first stop would be overwritten with the already-stopped state. Returning
        // here also skips the float menu and the back-task reset below.
        if (stopSurface) {
            return;
        }
        boolean appActive = AppState.getInstance().isAppActive();
        LogUtil.i("MeetingActivity", "onStop , appActive", appActive);
        // When the app has gone to the background, camera and mic state are recorded so onResume
        // can restore them once. Video is always stopped. On commercial devices restoreAudio stays
        // false, so the mic is neither stopped nor restored.
        if (!appActive) {
            // remember camera/mic state so onResume can restore it
            boolean commercial = TvUtil.isCommercial();
            // While a camera change is closing the camera, mCameraOn does not show the user's
            // choice, so the earlier restoreVideo value is kept.
            if (!mCameraChangeClosing) {
                restoreVideo = mLocal.mCameraOn;
            }
            restoreAudio = !commercial && mLocal.mMicOn;
            getConferenceManager().stopLocalVideo();
            if (restoreAudio) {
                mConfig.openMic = false;
                getConferenceManager().stopLocalAudio();
                getConferenceManager().enableDetectMic(false);
            }
        } else {
            // The app is still active, so onResume skips restarting local video.
            userChangeBackCamera = true;
        }
        // For a customer-service session that is still sharing the screen, a floating control
        // window is shown while the activity is hidden. It is never shown when finishing.
        if (mIsCustomerService && isSharingScreen(mCapType) && !isFinishing()) {
            showFloatMenu();
        }
        mCustomerServiceBackTask = false;
        stopSurface = true;
    }

    private void showFloatMenu() {
        if (mIsCustomerService) {
            mControlMeetingWc = new ControlMeetingWc(this);
            mControlMeetingWc.show();
            mControlMeetingWc.changeWindow(null);
            // Posted so the mic and camera status refresh runs on the float menu view's message
            // queue.
            mControlMeetingWc.getView().post(() -> {
                mControlMeetingWc.refreshMicStatus(mLocal.mCustomer.micOn());
                mControlMeetingWc.refreshCameraStatus(mLocal.mCustomer.cameraOn());
            });
        }
    }

    private void dismissFloatMenu() {
        if (mControlMeetingWc != null) {
            mControlMeetingWc.remove();
            mControlMeetingWc = null;
        }
    }

    public boolean showingFloatMenu() {
        return mControlMeetingWc != null && mControlMeetingWc.isShowing();
    }

    private void showTipLayout(boolean show) {
        // The key tip is never shown in a virtual scene.
        mKeyTipRl.setVisibility(show && !mIsVr ? View.VISIBLE : View.GONE);
        // A participant view the user has dragged keeps its position.
        if (!mFloatParticipantV.isMoved()) {
            changeParticipantVTop(mKeyTipRl.isHigher());
        }
    }

    // move the participant float view below the key tip / record prompt
    private void changeParticipantVTop(boolean higher) {
        // Skipped entirely while virtual scene data is present.
        if (mVrData != null) {
            return;
        }
        int top = getResources().getDimensionPixelOffset(R.dimen.px_10);
        // PIP_UP uses a fixed top regardless of the key tip. Otherwise, with the tip
        // visible, the top is px_150 or px_100 depending on the tip height, plus px_50 when the
        // record prompt is also visible. Example: a lower tip with the prompt gives px_100 +
        // px_50.
        if (mLayoutFlag == ChatLayoutHelper.Flag.PIP_UP) {
            top = getResources().getDimensionPixelOffset(R.dimen.px_290);
        } else if (mKeyTipRl.getVisibility() == View.VISIBLE) {
            top = getResources().getDimensionPixelOffset(higher ? R.dimen.px_150 : R.dimen.px_100);
            if (mRecordCloudRl.getVisibility() == View.VISIBLE) {
                top += getResources().getDimensionPixelOffset(R.dimen.px_50);
            }
        }
        LogUtil.i("MeetingActivity", "changeParticipantVTop mKeyTipRl height:", top);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFloatParticipantV.getLayoutParams();
        params.topMargin = top;
        mFloatParticipantV.setLayoutParams(params);
    }

    private boolean isTipShowing() {
        return mKeyTipRl.getVisibility() == View.VISIBLE;
    }

    public void debugWindowLog() {
        StringBuilder builder = new StringBuilder("Windows:\n");
        for (ChatWindowLayout window : mWindows.values()) {
            builder.append(window.getDescUI());
            builder.append("\n");
        }
        builder.append("SubWindows:\n");
        for (ChatWindowLayout window : mSubStreamWindows.values()) {
            builder.append(window.getDescUI());
            builder.append("\n");
        }
        TextView v = getHintTextView();
        v.setText(builder.toString());
        // Constrained to all four sides of the root so the text is centered. It is removed after
        // 10 seconds.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftToLeft = mRootCl.getId();
        params.rightToRight = mRootCl.getId();
        params.topToTop = mRootCl.getId();
        params.bottomToBottom = mRootCl.getId();
        mRootCl.addView(v, params);
        mRootCl.postDelayed(() -> ViewUtil.removeParent(v), 10_000);
    }

    public void showResolution() {
        // The flag is static, so the toggle is shared by all instances. Sub-stream windows and
        // windows without a customer are not updated.
        SHOW_RESOLUTION = !SHOW_RESOLUTION;
        for (ChatWindowLayout window : mWindows.values()) {
            if (window.mCustomer != null) {
                window.showQos(SHOW_RESOLUTION);
            }
        }
    }

    public void setLoading(boolean isLoading) {
        LogUtil.i("MeetingActivity", "setLoading, loading:", isLoading);
        // Posted to the loading view so it may be called from any thread. The drawable must be an
        // AnimationDrawable. start is skipped when the animation is already running, so it does
        // not restart.
        mLoadingRl.post(() -> {
            mLoadingRl.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            AnimationDrawable ad = (AnimationDrawable) mLoadingIv.getDrawable();
            if (isLoading) {
                if (!ad.isRunning()) {
                    ad.start();
                }
            } else {
                ad.stop();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHdmiChange(HdmiChangeEvent event) {
        boolean open = showDualScreen();
        LogUtil.i("MeetingActivity", "onHdmiChange detect hdmi, open:", open);
        TvUtil.setSpeakerType(null);

        mDualExtend = open;
        // Turning dual extend off applies at once; turning it on applies after 200 ms.
        if (!mDualExtend) {
            changeHdmiRunnable.run();
        } else {
            mParentRl.postDelayed(changeHdmiRunnable, 200);
        }
        // Poll control is re-evaluated after every HDMI change.
        onPollCtrl(null);
    }


    public boolean isSharingScreen(@Capture int captureType) {
        return captureType == Capture.HISENSE_CAP || captureType == Capture.SCREEN_SHARE;
    }

    @Override
    public void onRtcWarning(HiCloudRTCCode.HiCloudRTCWarningCode code, String msg) {
    }

    @Override
    public boolean prohibit() {
        return true;
    }

    private void requestScreenCapture(boolean open) {
        LogUtil.d("MeetingActivity", "requestScreenCapture");
        if (open) {
            ScreenRecorder.requestRecord(this, REQ_CAP_SHARE);
        } else {
            if (null != mRecorderConnection) {
                ScreenRecorder.stopRecord(this, mRecorderConnection);
                mRecorderConnection = null;
            }
        }
    }

    private void refreshAnim(boolean animating) {
        if (mRotation == null) {
            // 360 and 0 look the same, so this is two full turns per second, repeated until
            // cancelled.
            mRotation = ObjectAnimator.ofFloat(mNetStatusImg, "rotation", 0f + 360f, 360f * 3f);
            mRotation.setDuration(1000L);
            mRotation.setRepeatMode(ValueAnimator.RESTART);
            mRotation.setRepeatCount(ValueAnimator.INFINITE);
        }
        if (animating) {
            if (!mRotation.isRunning()) {
                mRotation.start();
            }
        } else {
            if (mRotation.isRunning()) {
                // Rotation is reset before cancelling so the icon is not left at an angle.
                mNetStatusImg.setRotation(0);
                mRotation.cancel();
            }
        }
    }

    private boolean isVideoWallShare() {
        return false;
    }

    private void startPolling(boolean polling) {
        LogUtil.i("MeetingActivity", "startPolling:", polling);
        // Turning polling on needs the second display. In copy mode the user is asked to switch,
        // and polling is retried after confirming. If extending is on but no second display shows,
        // the request is dropped without a prompt. Turning polling off is never blocked here.
        if (polling && !secondDisplayShowing()) {
            if (!isDualScreenExtending()) {
                showRemindDialog(getString(R.string.copy_mode_cannot_open_meeting_polling_remind)
                        , true, confirm -> {
                            if (confirm) {
                                switchDualScreenMode(true);
                                startPolling(true);
                            }
                        });
            }
            return;
        }
        mIsPolling = polling;
        mPageNum = 0;
        if (mIsPolling) {
            rememberLayoutMode();
            setLayoutMode(LayoutMode.GRID);
            setLayoutFlag(ChatLayoutHelper.Flag.GRID_4x4);
            schedulePolling();
        } else {
            mParentRl.removeCallbacks(mPollingRunnable);
            recoverLayoutMode();
        }
        ToastUtil.showTV(getString(R.string.meeting_polling,
                getString(polling ? R.string.open : R.string.close)));
        refreshLayout();
    }


    private void schedulePolling() {
        // Removing first keeps at most one pending polling runnable, so repeated calls do not
        // stack ticks.
        mParentRl.removeCallbacks(mPollingRunnable);
        mParentRl.postDelayed(mPollingRunnable, mPollingDuration * 1000);
    }

    private void scheduleCtrlPolling(boolean immediately) {

        mParentRl.removeCallbacks(mPollingCtrlRunnable);
        long period;
        PollCtrlHelper ctrl = getPollCtrl();
        if (ctrl != null) {
            int duration = ctrl.getSetting().duration;
            // duration is in seconds. A value of 0 or less turns control polling off, and a run
            // that is not immediate is posted with no delay.
            if (duration > 0) {
                period = duration * 1000;
            } else {
                period = 0;
                mPollCtrl = false;
            }
        } else {
            // With no helper, the period falls back to 20 s, the same as mPollingDuration.
            period = 20 * 1000;
        }
        LogUtil.i("MeetingActivity", "scheduleCtrlPolling, first:", immediately);
        if (immediately) {
            // The first run happens synchronously on the calling thread rather than being posted.
            mPollingCtrlRunnable.run();
            boolean videoWall = isVideoWall();
            if (videoWall) {
                refreshCustomerList(false);
            }
        } else {
            mParentRl.postDelayed(mPollingCtrlRunnable, period);
        }
    }

    private void micErrorRemind(boolean error) {
        LogUtil.i("MeetingActivity", "micErrorRemind:", error);
        // With the permission missing, the mic counts as available and no error tip is shown.
        if (checkLackPermission(RequestPermissionType.InMeetingMic).size() > 0) {
            LogUtil.i("MeetingActivity", "no permission:");
            mMicAvailable = true;
            return;
        }

        mMicAvailable = !error;
        mChatButtonRl.post(new Runnable() {

            @Override
            public void run() {
                if (error) {
                    int tipId;
                    if (DeviceStatusManager.checkRecordingConflict()) {
                        tipId = R.string.audio_occupied;
                    } else {
                        tipId = R.string.audio_undetected;
                    }
                    String tip = getString(tipId);
                    mChatButtonRl.showTip("mic", tip);
                    mMiniMenuML.showMicTip(tip);
                    mParentRl.removeCallbacks(mCheckMicRunnable);
                    // While the error lasts, the mic is checked again every 5 s. Clearing the
                    // error cancels the pending check.
                    mParentRl.postDelayed(mCheckMicRunnable, 5000L);
                } else {
                    mChatButtonRl.showTip("mic", null);
                    mMiniMenuML.showMicTip(null);
                    mParentRl.removeCallbacks(mCheckMicRunnable);
                }
                mChatButtonRl.setButtonSwitch("mic", mLocal.mMicOn, mMicAvailable);
                refreshMenuMic(mLocal.mMicOn);
                // Pad mic state: 2 is error, 1 is on, 0 is off. Error takes priority over the on
                // or off state.
                notifyPadMic(error ? 2 : mLocal.mMicOn ? 1 : 0);
            }
        });

    }

    private void refreshFinishTimer() {
        // The finish timer runs only when the adder list has exactly one entry and nothing is
        // being shared. Cancelling before start restarts the full countdown rather than continuing
        // it.
        if (getAdderList().size() == 1 && !isSharing() && !isMiaWBSharing()) {
            mFinishTimer.cancel();
            mFinishTimer.start();
        } else {
            mFinishTimer.cancel();
        }
        mDownTimerLayout.setVisibility(View.GONE);
    }


    public void captureScreen(boolean isFromMessage) {
        if (screenCaptureManager != null) {
            if (screenCaptureManager.checkScreenCapture()) {
                // The user info change is sent only when the capture was asked for by a message.
                // Request code REQ_CAP_PIC identifies the result in onActivityResult.
                if (isFromMessage) {
                    getConferenceManager().applyChangeUserInfo("031900", "{\"eventParam\":\"CaptureScreen\"}");
                }
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQ_CAP_PIC);
            }
        }
    }

    private void showCountDownView(long time, boolean isAdd, boolean show) {
        LogUtil.i("MeetingActivity", "startCountDown  showCountDownView", time);
        mIsTiming = show;
        if (!show) {
            if (mCountDownTv.getAnimation() != null) {
                mCountDownTv.clearAnimation();
            }
            mCountDownTv.setVisibility(View.GONE);
            mOverTime = 0L;
            return;
        }
        // time is narrowed to int before dividing, so values above Integer.MAX_VALUE ms overflow.
        String formatTime = TimeUtil.getHourMinSecond((int) time / 1000);
        String timeText = getString(isAdd ? R.string.remaining_time : R.string.overtime, formatTime);
        SpannableStringBuilder builder = new SpannableStringBuilder(timeText);
        // Digit highlighting applies only to remaining-time text. Overtime text keeps one style.
        if (isAdd) {
            for (int i = 0; i < timeText.length(); i++) {
                if (Character.isDigit(timeText.charAt(i))) {
                    builder.setSpan(new TextAppearanceSpan(this, R.style.number_text_color), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        mCountDownTv.setText(builder);
        mCountDownTv.setBackground(getResources().getDrawable(isAdd ? R.drawable.shape_rect_countdown_normal : R.drawable.shape_rect_countdown_overtime));
        mCountDownTv.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = mCountDownTv.getLayoutParams();
        params.width = getCountDownWidth(time);
        mCountDownTv.setLayoutParams(params);
    }

    private int getCountDownWidth(long time) {
        int width;
        // Widths by range: up to 60000 ms uses px_256, up to 3600000 ms uses px_316, and anything
        // longer uses px_386.
        if (time <= 1000 * 60) {
            width = getResources().getDimensionPixelOffset(R.dimen.px_256);
        } else if (time <= 1000 * 60 * 60) {
            width = getResources().getDimensionPixelOffset(R.dimen.px_316);
        } else {
            width = getResources().getDimensionPixelOffset(R.dimen.px_386);
        }
        return width;
    }

    private void startCountDown(long startTime, long time, boolean timing) {
        if (mCustomTimer == null) {
            mCustomTimer = new CustomTimer();
        } else {
            mCustomTimer.stopTimer();
        }
        long delay = 0L;
        if (!timing) {
            showCountDownView(0, false, false);
        } else {

            long nowTime = com.zalmevik.tv.videoconference.util.TimeUtil.getCurrentTime();
            long spend = nowTime - startTime;
            // If the meeting started before now, spend is positive; if it starts in the future,
            // spend is negative. For example, time 600000 and spend 630000 give mCountDownTime
            // -30000 and mOverTime 30000.
            mCountDownTime = time - spend;
            mOverTime = 0L;
            if (spend > time) {
                mOverTime = spend - time;
            }
            // When the start lies ahead, the view stays hidden and the timer waits: startTime
            // 60000 ms after now gives delay 60000, so the first tick comes 60 s later with the
            // full time left.
            if (spend < 0) {
                delay = startTime - nowTime;
                mCountDownTime = time;
            } else {
                showCountDownView(mCountDownTime, true, true);
            }
            LogUtil.i("MeetingActivity", "startCountDown  startTime:", startTime, " ,time:", time, ",nowtime:", nowTime, "delay", delay);
            // delay is narrowed to int before dividing, so it must stay below Integer.MAX_VALUE
            // milliseconds. The division also drops any part of a second.
            mCustomTimer.startTimer((int) delay / 1000, 1, new CustomTimer.CountDownListener() {
                @Override
                public void onTimeTick() {
                    try {
                        LogUtil.i("MeetingActivity", "mCustomTimer mCountDownTime:", mCountDownTime, " ,mOverTime:", mOverTime
                                , "nowtime:", com.zalmevik.tv.videoconference.util.TimeUtil.getCurrentTime());
                        runOnUiThread(() -> {
                            // A negative remainder means overtime, so each tick adds one second to
                            // mOverTime and shows the overtime style instead.
                            if (mCountDownTime < 0) {
                                mOverTime += 1000L;
                                showCountDownView(mOverTime, false, true);
                            } else {
                                showCountDownView(mCountDownTime, true, true);
                            }
                            mCountDownTime -= 1000L;
                            // The blink runs while the remainder is in (-1000, 10000], from the
                            // last ten seconds through the tick that crosses zero. Outside that
                            // range it is cleared.
                            if (mCountDownTime <= 10000 && mCountDownTime > -1000) {
                                if (mCountDownTv.getAnimation() == null) {
                                    mCountDownTv.startAnimation(AnimationUtil.getAlphaAnimation(getApplicationContext()));
                                }
                            } else {
                                if (mCountDownTv.getAnimation() != null) {
                                    mCountDownTv.clearAnimation();
                                }
                            }
                        });
                    } catch (Exception e) {
                        LogUtil.d("MeetingActivity", "onTimeTick error:", e);
                    }
                }
            });
        }

    }

    private void startRecordTimer(boolean recording) {
        LogUtil.i("MeetingActivity", "startRecordTimer ");
        if (mRecordTimer == null) {
            mRecordTimer = new CustomTimer();
        } else {
            // Any running timer is stopped first, so false just stops it. mCloudRecordTime is not
            // reset, so a restart continues from the stored value.
            mRecordTimer.stopTimer();
        }
        if (!recording) {
            return;
        }
        mRecordTimer.startTimer(0, 1, new CustomTimer.CountDownListener() {
            @Override
            public void onTimeTick() {
                try {
                    LogUtil.i("MeetingActivity", "mCustomTimer mRecordTime:", mCloudRecordTime, "nowtime:",
                            com.zalmevik.tv.videoconference.util.TimeUtil.getCurrentTime());
                    mCloudRecordTime += 1000L;
                    // The menu is refreshed only while it is showing. The time still advances when
                    // it is hidden.
                    if (mMenuDialog != null && mMenuDialog.isShowing()) {
                        runOnUiThread(() -> mMenuDialog.refreshRecordTime(mCloudRecordTime));
                    }
                } catch (Exception e) {
                    LogUtil.d("MeetingActivity", "onTimeTick error:", e);
                }
            }
        });
    }

    public String findDefaultExtendActId(Collection<Customer> users) {
        String id = null;
        List<Customer> attendees = new ArrayList<>(getAdderList());
        // With a single attendee, that id is returned without the users, empty-id or local-user
        // checks below.
        if (attendees.size() == 1) {
            return attendees.get(0).getRtcUserId();
        }
        try {
            // Order: camera on first, then mic on, then the higher getNoLocalActiveSortFlag first.
            // A sort failure is only logged, and the scan below still runs.
            Collections.sort(attendees, (customer, other) -> {
                if (customer.cameraOn() ^ other.cameraOn()) {
                    return customer.cameraOn() ? -1 : 1;
                }
                if (customer.micOn() ^ other.micOn()) {
                    return customer.micOn() ? -1 : 1;
                }
                return other.getNoLocalActiveSortFlag() - customer.getNoLocalActiveSortFlag();
            });
        } catch (Exception e) {
            LogUtil.e("MeetingActivity", "findDefaultExtendActId sort error:", e);
        }
        // This returns the first attendee not in users, with a non-empty id, that is not the local
        // user. It returns null if none qualifies.
        for (Customer attendee : attendees) {
            String attendeeId = attendee.getRtcUserId();
            if (users != null && users.contains(attendee)) {
                continue;
            }
            if (TextUtils.isEmpty(attendeeId)) {
                continue;
            }
            if (TextUtils.equals(attendeeId, mRtcUserId)) {
                continue;
            }
            LogUtil.i("MeetingActivity", "findDefaultExtendActId found:", attendeeId);
            id = attendeeId;
            break;
        }
        return id;
    }

    public void onPollCtrl(String json) {
        LogUtil.i("MeetingActivity", "onPollCtrl:", json);
        // The empty-position map is dropped on every call, whether polling starts or stops.
        posEmptyFillList = null;
        // An empty json stops control polling. It resets both helpers and cursors, restores the
        // single layout when focus or look-him mode has no share, and closes remote subscriptions
        // opened for attendees.
        if (TextUtils.isEmpty(json)) {
            mPollHelper = null;
            mPollShareHelper = null;
            mPollCursor = 0;
            mPollNextCursor = 0;
            if ((isFocusMode() || isLookHimMode()) && notShare()) {
                if (secondDisplayShowing()) {
                    mMeetingSecondDisplay.changeSingleLayout();
                } else if (isDualMode()) {
                    setLayoutFlag(ChatLayoutHelper.Flag.SPEAKER_RIGHT);
                }
                setLayoutMode(LayoutMode.SPEAKER);
            }
            mParentRl.removeCallbacks(mPollingCtrlRunnable);
            runOnUiThread(() -> refreshLayout());
            for (ChatWindowLayout window : mWindows.values()) {
                Customer customer = window.mCustomer;
                if (customer != null && customer.isAttendee() && customer.startRemoteVideo) {
                    LogUtil.i("MeetingActivity", "onPollCtrl stop, release attendee:", customer.getRtcUserId());
                    getConferenceManager().closeSubscribe(customer.getRtcUserId());
                }
            }
        } else {
            Pair<?, ?> pair = PollCtrlHelper.parsePollSettings(json);
            // The first element of the pair is the general poll helper, and the second is the one
            // used while sharing.
            mPollHelper = (PollCtrlHelper) pair.first;
            mPollShareHelper = (PollCtrlHelper) pair.second;
            startPollCtrl();
        }
    }

    private void startPollCtrl() {
        final PollCtrlHelper ctrl = getPollCtrl();
        if (ctrl != null) {
            runOnUiThread(() -> {
                // mode above 0 turns control polling on. dualScreen 1 forces the second display
                // out of replacing, 2 forces it into replacing, and any other value leaves it as
                // it is.
                mPollCtrl = ctrl.getSetting().mode > 0;
                int dual = ctrl.getSetting().dualScreen;
                boolean replace = secondReplacing();
                LogUtil.i("MeetingActivity", "startPollCtrl, poll:", mPollCtrl, ", dual:", dual
                        , ", replacing:", replace);
                if (dual == 1 && replace) {
                    switchReplaceSecond();
                } else if (dual == 2 && !replace) {
                    switchReplaceSecond();
                }
                scheduleCtrlPolling(true);
            });

        }
    }

    /**
     * Synchronized so concurrent pool updates do not interleave clear and addAll on the set.
     */
    private synchronized void onVideoWallPool(String json) {
        if (TextUtils.isEmpty(json)) {
            cancelVideoWallPool();
            return;
        }
        try {
            JSONObject jo = new JSONObject(json);
            JSONArray uuids = jo.getJSONArray("uuids");
            // Each message replaces the whole pool instead of merging into it.
            mVideoWallUuidPool.clear();
            mVideoWallUuidPool.addAll(JsonUtil.fromJsonArray(uuids.toString(), String[].class));
            LogUtil.i("MeetingActivity", "onVideoWallPool, pool size:", mVideoWallUuidPool.size());
            PollSetting setting = JsonUtil.fromJson(json, PollSetting.class);
            // An empty uuid list forces mode 2 regardless of the mode in the json.
            if (mVideoWallUuidPool.isEmpty()) {
                setting.mode = 2;
            }
            mPollHelper = PollCtrlHelper.genVideoWallHelper(setting);
            mVideoWall = true;
            if (isSharing()) {
                String uuid = getConferenceModel().getSubStreamUserId();
                openShareScreen(uuid, isVideoWallShare(), false);
            }
            startPollCtrl();
        } catch (Throwable e) {
            LogUtil.e("MeetingActivity", "onVideoWallPool, e:", e);
            cancelVideoWallPool();
        }
    }

    private void cancelVideoWallPool() {
        mVideoWall = false;
        mVideoWallUuidPool.clear();
        // Passing an empty json here also clears the poll helpers, cursors and scheduled control
        // polling.
        onPollCtrl("");
    }

    public class ControlReceiver extends BroadcastReceiver {

        public static final String ACTION_TV_EXIT = "com.zalmevik.tv.videoconference.EXIT_MEETING";
        public static final String ACTION_TV_BOX = "com.zalmevik.tvbox_entry";
        private MeetingActivity mActivity;

        public ControlReceiver(MeetingActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i("MeetingActivity", "ControlReceiver onReceive:", intent);
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // A tv box state above 0 ends the meeting. The exit action ends it only when isExit is
            // true. In both cases the finish-remind event is sent before finishing.
            if (ACTION_TV_BOX.equals(action)) {
                int mode = intent.getIntExtra("tvbox_mode_state", 0);
                LogUtil.i("MeetingActivity", "ControlReceiver detect tv box, state:", mode);
                if (mode > 0) {
                    sendFinishRemindEvent(true);
                    MeetingActivity.this.finish();
                }
            } else if (ACTION_TV_EXIT.equals(action)) {
                boolean isExit = intent.getBooleanExtra("isExit", false);
                if (isExit) {
                    sendFinishRemindEvent(true);
                    MeetingActivity.this.finish();
                }
            }
        }
    }


    class SubtitleHolder extends RecyclerView.ViewHolder {
        HeadCircleView mHeadHcv;
        TextView mContentTv;

        SubtitleHolder(View itemView) {
            super(itemView);
            mHeadHcv = itemView.findViewById(R.id.hcv_head);
            mContentTv = itemView.findViewById(R.id.tv_subtitle_content);
        }

        /**
         * In full-screen grid mode and in speaker mode only the newest four subtitles are shown,
         * so the position is shifted to the end of the list. For example, with 6 entries, position
         * 0 reads index 2. This must match the cap in getItemCount.
         */
        void onBind(int position) {
            List<SubtitleModel> list = getConferenceManager().getSubtitleList();

            if (isGridMode()) {
                if (mFullScreen) {
                    if (list.size() >= 4) {
                        position = position + (list.size() - 4);
                    }
                }
            } else {
                if (list.size() >= 4) {
                    position = position + (list.size() - 4);
                }
            }

            SubtitleModel data = list.get(position);
            int language = getConferenceModel().getShowLanguage();

            mHeadHcv.setCircleTint(
                    getResources().getColor(HEAD_COLORS[data.color % HEAD_COLORS.length]));
            ViewUtil.setEmojiCompatText(mHeadHcv, CommonUtils.getNickNameInitial(data.customerName));

            //多语言
            if (data.customerMessage.messageInfoArray != null) {
                if (data.customerMessage.messageInfoArray.length == 1) {
                    mContentTv.setText(data.customerMessage.messageInfoArray[0].messageBody);
                } else if (data.customerMessage.messageInfoArray.length > 1) {
                    boolean hasMessage = false;
                    // The loop does not stop at the first hit, so if several entries match the
                    // display language, the last one wins. If none match, the first entry is
                    // shown.
                    for (Parameter.MessageInfo info : data.customerMessage.messageInfoArray) {
                        int messageLanguage = info.messageLanguage;
                        String message = info.messageBody;
                        if (messageLanguage == language) {
                            mContentTv.setText(message);
                            hasMessage = true;
                        }
                    }
                    if (!hasMessage) {
                        mContentTv.setText(data.customerMessage.messageInfoArray[0].messageBody);
                    }
                }
            }

        }
    }

    class SubtitleAdapter extends RecyclerView.Adapter<SubtitleHolder> {
        private boolean mIsGrid;

        SubtitleAdapter(boolean isGird) {

            mIsGrid = isGird;
        }

        @NonNull
        @Override
        public SubtitleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The layout is chosen once, when the adapter is built, so switching between grid and
            // speaker needs a new adapter.
            View view = LayoutInflater.from(MeetingActivity.this).inflate(mIsGrid ? R.layout.item_subtitle_grid : R.layout.item_subtitle_speaker, parent, false);
            return new SubtitleHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SubtitleHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {

            List<SubtitleModel> lastList = getConferenceManager().getSubtitleList();

            if (isGridMode()) {
                if (mFullScreen) {
                    return Math.min(lastList.size(), 4);
                } else {
                    return lastList.size();
                }
            } else {
                return Math.min(lastList.size(), 4);
            }
        }
    }

    class WindowHolder extends RecyclerView.ViewHolder {
        RelativeLayout parent;

        WindowHolder(View itemView) {
            super(itemView);
            parent = (RelativeLayout) itemView;
        }

        void onBind(int position) {
            final Customer customer = getCustomerFromRv(position);

            //全屏添加一次即可
            if (mFullScreen && mFullScrWindow != null && mFullScrWindow.mCustomer != null) {
                if (TextUtils.equals(mFullScrWindow.mCustomer.getRtcUserId(), customer.getRtcUserId())) {
                    LogUtil.i("MeetingActivity", "onBind, mFullScreen");
                    return;
                }
            }

            parent.removeAllViews();
            ChatWindowLayout chatWindowLayout = getWindow(customer.getRtcUserId());

            //共享界面放入共享页面列表中对应位置，与其他一起滑动
            if (isShareInRecycler()) {
                if (position == mEnlargePos) {
                    chatWindowLayout = mShareWindow;
                    LogUtil.i("MeetingActivity", "onBind, share window:", chatWindowLayout);
                }
            }

            // A view can have only one parent, so it is detached before it is added here.
            ViewUtil.removeParent(chatWindowLayout);
            chatWindowLayout.mRender.setZOrderMediaOverlay(false);

            parent.addView(chatWindowLayout, new RelativeLayout.LayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.px_320),
                    getResources().getDimensionPixelSize(R.dimen.px_180)));
        }

        /**
         * This returns an empty string when the cell holds no window with a customer. Callers
         * check for empty before using it.
         */
        String getRtcId() {
            return (parent.getChildAt(0) instanceof ChatWindowLayout
                    && ((ChatWindowLayout) parent.getChildAt(0)).mCustomer != null) ?
                    ((ChatWindowLayout) parent.getChildAt(0)).mCustomer.getRtcUserId() : "";
        }
    }

    class WindowAdapter extends RecyclerView.Adapter<WindowHolder> {

        public List<Customer> mCustomerList;

        WindowAdapter() {
            setHasStableIds(true);
        }

        @NonNull
        @Override
        public WindowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new WindowHolder(new RelativeLayout(MeetingActivity.this));
        }

        @Override
        public void onBindViewHolder(@NonNull WindowHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public void onViewAttachedToWindow(@NonNull WindowHolder holder) {
            super.onViewAttachedToWindow(holder);
            String rtcId = holder.getRtcId();
            if (!TextUtils.isEmpty(rtcId)) {
                // 开始接受视频
                LogUtil.i("MeetingActivity", "refreshPresenter, startVideo:", rtcId);
                muteRemoteVideo(getWindow(rtcId), false);
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull WindowHolder holder) {
            // The local user and the enlarged window keep receiving video even when their cell
            // scrolls off.
            super.onViewDetachedFromWindow(holder);
            String rtcId = holder.getRtcId();
            ChatWindowLayout window = getWindow(rtcId);
            //非本地用户，非放大窗口，停止接受视频
            if (!TextUtils.isEmpty(rtcId) && !rtcId.equals(mRtcUserId) && window != mEnlarge) {
                LogUtil.i("MeetingActivity", "refreshPresenter, stopVideo:", rtcId);
                muteRemoteVideo(window, true);
            }
        }

        @Override
        public int getItemCount() {
            // Under poll control the list is empty.
            if (isPollCtrl()) {
                return 0;
            }

            // In share mode, dual mode leaves out one customer. In speaker mode, one customer is
            // left out, or two in dual mode. For example, 5 customers in dual speaker mode give 3
            // cells.
            if (isShareMode()) {
                return getCustomerList().size() - (isDualMode() ? 1 : 0);
            }

            if (isSpeakMode()) {
                return getCustomerList().size() - (isDualMode() ? 2 : 1);
            }

            return 0;
        }

        @Override
        public long getItemId(int position) {
            // Stable ids come from the rtc user id's hash, so two ids with equal hash codes would
            // share an item id.
            return getCustomerFromRv(position).getRtcUserId().hashCode();
        }
    }
}

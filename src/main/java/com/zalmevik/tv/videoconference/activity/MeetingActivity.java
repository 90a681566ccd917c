package com.zalmevik.tv.videoconference.activity;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.projection.MediaProjectionManager;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.IntDef;
import androidx.collection.ArraySet;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.ConferenceManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.rtc.model.Customer;
import com.zalmevik.conference.task.CustomTimer;
import com.zalmevik.conference.util.FastClickChecker;
import com.zalmevik.conference.vr.VirtualSceneData;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;
import com.zalmevik.miaboard.event.MBTranslationEvent;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.business.IMeetView;
import com.zalmevik.tv.videoconference.business.IMeetingActivityBusiness;
import com.zalmevik.tv.videoconference.capture.Capture;
import com.zalmevik.tv.videoconference.capture.VHDAudioCapture;
import com.zalmevik.tv.videoconference.capture.VHDHdmiCapture;
import com.zalmevik.tv.videoconference.dialog.BaseDialog;
import com.zalmevik.tv.videoconference.dialog.ChatDialog;
import com.zalmevik.tv.videoconference.dialog.DualScreenModeDialog;
import com.zalmevik.tv.videoconference.dialog.ImproveCapacityDialog;
import com.zalmevik.tv.videoconference.dialog.InnerSettingDialog2;
import com.zalmevik.tv.videoconference.dialog.MeetingFinishDialog;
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
import com.zalmevik.tv.videoconference.dialog.VirtualGroupSelectDialog;
import com.zalmevik.tv.videoconference.dialog.VrSceneDialog;
import com.zalmevik.tv.videoconference.dialog.VrTipDialog;
import com.zalmevik.tv.videoconference.entity.ConferenceConfig;
import com.zalmevik.tv.videoconference.layout.ChatButtonLayout;
import com.zalmevik.tv.videoconference.layout.DragRelativeLayout;
import com.zalmevik.tv.videoconference.layout.KeyTipLayout;
import com.zalmevik.tv.videoconference.layout.QrImageLayout;
import com.zalmevik.tv.videoconference.media.ScreenRecorder;
import com.zalmevik.tv.videoconference.service.ControlMeetingWc;
import com.zalmevik.tv.videoconference.service.FrontService;
import com.zalmevik.tv.videoconference.util.ChatLayoutHelper;
import com.zalmevik.tv.videoconference.util.DeviceStatusManager;
import com.zalmevik.tv.videoconference.util.LayoutPosHelper;
import com.zalmevik.tv.videoconference.util.PollCtrlHelper;
import com.zalmevik.tv.videoconference.util.ScreenCaptureManager;
import com.zalmevik.tv.videoconference.widget.ChatWindowLayout;
import com.zalmevik.tv.videoconference.widget.FloatParticipantLayout;
import com.zalmevik.tv.videoconference.widget.GridRelativeLayout;
import com.zalmevik.tv.videoconference.widget.MiniMenuLayout;
import com.zalmevik.tv.videoconference.widget.TouchRelativeLayout;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
    public ChatWindowLayout mLocal;
    private ChatWindowLayout mPip;
    private ChatWindowLayout mShareWindow;

    private ChatDialog mChatDialog;
    private ParticipantDialog mParticipantDialog;
    /**
     * This list is copy-on-write, so it can be iterated while being modified without a
     * ConcurrentModificationException. The other customer lists are plain ArrayLists and lack this
     * property.
     */
    private final List<Customer> mParticipantList = new CopyOnWriteArrayList<>();
    private final List<Customer> mHideAudioList = new ArrayList<>();
    public final List<Customer> mGuestList = new ArrayList<>();


    private final List<Customer> mAllList = new ArrayList<>();

    private final List<Customer> mVideoWallList = new ArrayList<>();
    /**
     * This holds uuids as a set, so each uuid appears at most once however often it is added.
     */
    private final Set<String> mVideoWallUuidPool = new ArraySet<>();


    /**
     * These window maps are TreeMaps keyed by string, so iterating them visits windows in
     * ascending key order rather than insertion order.
     */
    public final TreeMap<String, ChatWindowLayout> mWindows = new TreeMap<>();

    public final TreeMap<String, ChatWindowLayout> mReplicaWindows = new TreeMap<>();
    public final TreeMap<String, ChatWindowLayout> mSubStreamWindows = new TreeMap<>();

    public LayoutPosHelper mLayoutPosHelper = new LayoutPosHelper();

    @LayoutMode
    private int mLayoutMode = LayoutMode.GRID;
    @LayoutMode
    private int mLastLayoutMode = LayoutMode.GRID;

    @ChatLayoutHelper.Flag
    private int mLastLayoutFlag = ChatLayoutHelper.getGridDefault();
    @ChatLayoutHelper.Flag
    public int mLayoutFlag = ChatLayoutHelper.getGridDefault();
    @ChatLayoutHelper.Flag
    public int mStoreFlag = ChatLayoutHelper.getGridDefault();
    @ChatLayoutHelper.Flag
    public int mPadLayoutFlag = -1;

    /**
     * This is derived from the same grid default as the initial layout flags, so the window limit
     * matches the starting layout. It must be recomputed whenever the flag changes.
     */
    private int mMaxWindow = ChatLayoutHelper.getMaxCount(ChatLayoutHelper.getGridDefault());


    private boolean isFront = false;

    /**
     * This is read from SPUtil once, when the activity instance is created. A preference change
     * after that is not seen unless the field is reassigned.
     */
    private boolean mActivateEnabled = SPUtil.getInstance().isVoiceActivate();
    private ChatWindowLayout mFullScrWindow;
    private RelativeLayout.LayoutParams mFullScrLp;
    private ViewGroup mFullScrParent;
    private int mCloudRecordLayout;
    private boolean mFullScrRefresh = false;
    private String mShareUser = "";
    private String mIngoreActivated = "";
    private String mCurActivated = "";
    private String mShowingActivated = "";
    private String mLastActivated = "";

    private MBTranslationEvent mFoldTranslation;


    private boolean mDualExtend = true;
    public boolean mForceFinish;

    private boolean mFullScreen = false;

    private boolean mOpenSubtitle = false;

    private boolean mFlipPip = false;

    private boolean mCameraChangeClosing = false;
    private boolean mNeedReopenCameraAfterChange = false;

    private boolean mIsVr = false;


    private boolean mPairControl = true;
    boolean mDualModeActivate = true;


    int tryGetCameraTimes;
    private HiCloudRTCBase.NetworkQuality mNetStatus = HiCloudRTCBase.NetworkQuality.Excellent;

    private boolean mMicAvailable = true;

    /**
     * The boxed Boolean gives three states. Null means no camera status has arrived yet, and the
     * listener tests for this to detect its first report.
     */
    private Boolean mCameraDisconnect;
    Boolean mMicDisconnect;

    private boolean mIsReconnecting;

    private PermitsDialog mPermitsDialog;

    private long mCountDownTime;
    private long mOverTime = 0;

    public boolean mIsTiming;

    public boolean mIsSigned;

    private View mFocusV;

    private View mHideFocusV;

    private String mJustClosedFocusId;

    private FastClickChecker mPcClickChecker = new FastClickChecker();


    @Capture
    private int mCapType = -1;
    @Capture
    private int mLastCapType = -1;

    private String mRecorderDir;

    public int padStatusCamera = -1;

    public int padStatusMic = -1;

    private boolean mIsSharing;


    private long mCloudRecordTime;

    private String mCloudRecordApplyId;

    public boolean mHaveSendCloudRecordingApply = false;
    public boolean mRecordingCloud = false;
    public boolean mPauseCloudRecord = false;


    private CustomTimer mRecordTimer;


    private RemindDialog mCloudRecordRemindDialog;

    private InnerSettingDialog2 mSettingDialog;

    private static final int SUB_COUNT = 4;

    private boolean mValidPage;

    private boolean mLayoutControl;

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

    private boolean mStartCommnet = false;

    private int mDistanceX;
    private int mDistanceY;
    private int mScrollDistanceX;
    private int mScrollDistanceY;


    private PollCtrlHelper mPollHelper = null;
    private PollCtrlHelper mPollShareHelper = null;

    private long mPollingDuration = 20L;
    private boolean mIsPolling;


    private boolean mIsCustomerService;


    private long mRefreshCustomerDelayTs;
    private long mRefreshLayoutDelayTs;


    private int mPageNum;
    private int mPollCursor;
    private int mPollNextCursor;
    private RelativeLayout mPresenterLargeRl;
    private boolean mCustomPos;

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

    private ChatButtonLayout mChatButtonRl;
    private QrImageLayout mSignQl;
    private RelativeLayout mSignQrLayout;
    private RelativeLayout mRecordCloudRl;
    private DragRelativeLayout mCommentRl;

    private DragRelativeLayout mPipSmallRl;
    private RelativeLayout mVirtualParent;
    private RelativeLayout mFullScreenRl;

    private RelativeLayout mButtonRl;
    private TouchRelativeLayout mTouchRl;

    private RelativeLayout mMoreDialogBgRl;

    private GridRelativeLayout mGridRl;
    private RelativeLayout mPresenterLarge2Rl;

    private RelativeLayout mWhiteBoardRl;

    private ConstraintLayout mRootCl;
    private RelativeLayout mParentRl;

    private KeyTipLayout mKeyTipRl;

    private FocusKeepRecyclerView mWindowRv;

    private RelativeLayout mSubtitleRl;
    private ChatWindowLayout mEnlarge;
    private ChatWindowLayout mEnlarge2;
    private RelativeLayout mSubtitleSpeakerRl;
    private FocusKeepRecyclerView mSubtitleGrilRv;

    boolean mSetSecondReplacing;
    private FocusKeepRecyclerView mSubtitleSpeakerRv;
    private LinearLayout mShareNameLl;
    private TextView mShareNameTv;

    private TextView tvToast;


    protected FloatParticipantLayout mFloatParticipantV;

    private ImageView mNetStatusImg;
    private TextView mNetStatusTv;
    private TextView mMeetingIdTv;
    private TextView mDownTimerTv;
    private RelativeLayout mDownTimerLayout;

    private int mEnlargePos;
    private int mEnlarge2Pos;

    private MeetingFinishDialog mFinishDialog;

    private MiniMenuLayout mMiniMenuML;

    private LinearLayout mNetStatusLayout;

    private View mGradientView;

    private ImageView mLeftImg;
    private ImageView mRightImg;


    private VrTipDialog mVrTipDialog;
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

    private VirtualSceneData mVrData;
    private ScreenShareDialog mScreenShareDialog;

    private VrSceneDialog mVrSceneDialog;

    private VirtualGroupSelectDialog mVrGroupSelectDialog;

    public ConferenceConfig mConfig;
    private Fragment mWBFragment;
    private MediaProjectionManager mediaProjectionManager;
    private ScreenCaptureManager screenCaptureManager;
    private VHDHdmiCapture vhdCapture;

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


}

/*
 * Drives the TV home screen of the video-conference app: login status and avatar, a clock, the
 * list of upcoming appointments, and cards to create or join a meeting or show HDMI input.
 * onCreate starts login in one of three ways: through the account app, through a
 * pairing-environment check followed by autoLogin, or by reusing an earlier auto login. A
 * successful login then unlocks the one-time update check, which also needs the licence to be
 * agreed. Once logged in, refreshLogin starts a TimeTask that fetches the first appointment page
 * every two minutes. Each page arrives in callback, which replaces or extends mAppointments and
 * redraws the list; the adapter asks for more pages as the end of the list scrolls into view.
 * Polling stops in onPause and on customer change, and restarts from onRestart, refreshLogin,
 * paging and network-connect events, with mPollingAppointment keeping a second timer from being
 * started.
 */
package com.zalmevik.tv.videoconference.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnovia.himtgsig.Parameter;
import com.zalmevik.conference.engine.event.ConferenceEventId;
import com.zalmevik.conference.engine.event.MeetingDataApiEvent;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.img.ImgUtil;
import com.zalmevik.conference.pair.PairManager;
import com.zalmevik.conference.report.ReportExecutor;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AppExitManager;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CommonUtils;
import com.zalmevik.conference.util.JsonUtil;
import com.zalmevik.conference.util.NetworkUtil;
import com.zalmevik.conference.util.SpTool;
import com.zalmevik.conference.util.TimeUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.R;
import com.zalmevik.tv.videoconference.activity.base.RtcBaseActivity;
import com.zalmevik.tv.videoconference.api.strategy.StrategyFactory;
import com.zalmevik.tv.videoconference.business.PadController;
import com.zalmevik.tv.videoconference.dialog.AppointmentMessageDialog;
import com.zalmevik.tv.videoconference.dialog.CustomerAgreementDialog;
import com.zalmevik.tv.videoconference.dialog.LoginMessageDialog;
import com.zalmevik.tv.videoconference.dialog.MeetingFeelingDialog;
import com.zalmevik.tv.videoconference.dialog.RemindDialog;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;
import com.zalmevik.tv.videoconference.entity.RemindEvent;
import com.zalmevik.tv.videoconference.service.CheckUpdateJob;
import com.zalmevik.tv.videoconference.service.ExternalProvider;
import com.zalmevik.tv.videoconference.service.JuWidgetBusiness;
import com.zalmevik.tv.videoconference.service.LoginModule;
import com.zalmevik.tv.videoconference.system.SystemEvent;
import com.zalmevik.tv.videoconference.system.SystemEventListener;
import com.zalmevik.tv.videoconference.system.SystemEventMonitor;
import com.zalmevik.tv.videoconference.util.KeyEventHelper;
import com.zalmevik.tv.videoconference.util.PartyUtil;
import com.zalmevik.tv.videoconference.util.TimeTask;
import com.zalmevik.tv.videoconference.util.ToastUtil;
import com.zalmevik.tv.videoconference.util.TvConst;
import com.zalmevik.tv.videoconference.util.TvUtil;
import com.zalmevik.tv.videoconference.util.UsbHidUtil;
import com.zalmevik.tv.videoconference.util.VhdUtil;
import com.zalmevik.tv.videoconference.util.ViewUtil;
import com.zalmevik.tv.videoconference.widget.FocusImageView;
import com.zalmevik.tv.videoconference.widget.HeadCircleView;
import com.zalmevik.tv.videoconference.widget.LauncherCard;
import com.zalmevik.tv.videoconference.widget.MarqueeTextView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusKeepRecyclerView;
import com.zalmevik.tv.videoconference.widget.recycler.FocusLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Callback to receive appointment pages, OnFocusChangeListener for the login, setting
 * and exit buttons, and SystemEventListener to react when the network connects.
 */
public class EnterActivity extends RtcBaseActivity
        implements com.zalmevik.conference.task.Callback<Parameter.AppointmentsInfo>, View.OnFocusChangeListener, SystemEventListener {

    /**
     * Intent extra holding the appointment to open on arrival; tryShowIntent and callback treat a
     * missing value or any value <= 0 as no request.
     */
    public static final String KEY_APPOINTMENT_ID = "appointmentId";
    /**
     * When true, a MeetingActivity that is alive and not finishing is force-finished first, and
     * opening the appointment waits 2000 ms.
     */
    public static final String KEY_FORCE_IN = "forceIn";
    /**
     * The camera and mic extras are applied to the appointment dialog only when present in the
     * intent, before its click handler runs.
     */
    public static final String KEY_OPEN_CAMERA = "openCamera";
    public static final String KEY_OPEN_MIC = "openMic";
    private static final String TAG = "EnterActivity";
    /**
     * Pattern for the start time and, when the meeting spans two days, for the end time too.
     */
    public static final String FORMAT_DATE = "yyyy/MM/dd HH:mm";
    /**
     * 2 * 60 * 1000 = 120000 ms; this is both the polling period and the pause before polling
     * resumes after a page fetch.
     */
    private static final int REFERSH_TIME = 2 * 60 * 1000;
    private static final int REFERSH_NUM = 4;
    private static final int LIST_NUM = 8;
    /**
     * Preference key written as true on every onCreate.
     */
    public static final String OPENED = "opened";
    /**
     * Passed with report code "09" when the running version code matches the recorded update.
     */
    public static final String INSTALL_SUCCESS_CODE = "40";

    /**
     * Static, so it survives across instances of this activity in one process. It holds the latest
     * appointments result (possibly null); onStart hands it to tryShowIntent, and callback calls
     * tryShowIntent itself only while it is still null.
     */
    public static Parameter.AppointmentsInfo APPOINTMENT;

    private boolean mFirstResume = true;
    /**
     * Static flag set after the first autoCheckEnvLogin, so later instances in the same process
     * only refresh the login view.
     */
    private static boolean AUTO_LOGIN;
    /**
     * Set when the create card is clicked while logged out. refreshLogin clicks the card again
     * once a login is shown, and onResume clears the flag if the user is still logged out.
     */
    private boolean isCreateMeetAfterLogin = false;
    /**
     * Lets checkUpdate schedule its work at most once per activity instance.
     */
    private boolean mUpdateUnchecked = true;
    /**
     * One of the three gates in checkUpdate. It is set immediately in account-app mode, otherwise
     * by checkAfterUpdate.
     */
    private boolean mLoginFinished = false;
    /**
     * Read from TvUtil.canHdmiIn before initView runs; when false, the screen-share card becomes a
     * settings entry.
     */
    private boolean mCouldShareScreen;
    /**
     * Error code of the last failed auto login in the isXZTW variant, or "-2" when no ErrorInfo
     * came back; the create card shows it in a toast.
     */
    private String mThirdBindError;

    View mCreateCard;
    View mJoinCard;
    LauncherCard mScreenCard;
    ImageView mAvatarIv;
    HeadCircleView mAvatarHcv;
    TextView mLoginTv;
    RelativeLayout mTimeRl;
    RelativeLayout mDateRl;
    TextView mNoMeetingTv;
    FocusKeepRecyclerView mAppointmentRv;
    RelativeLayout mSettingRl;
    RelativeLayout mExitRl;

    /**
     * Shared by the adapter, the holders and callback. A first page replaces the contents, later
     * pages append, and logout clears it.
     */
    private final List<Parameter.AppointmentAttend> mAppointments = new ArrayList<>();
    /**
     * True after a response that carried attends, false after an empty one; fetchNextAppointment
     * does nothing while it is false.
     */
    private boolean mNeedFetchNext;
    /**
     * Derived from start == 0 in getMeetingAppointment; callback reads it to choose between
     * replacing and appending.
     */
    private boolean mFirstPage = true;
    /**
     * True while a request is in flight, so scrolling cannot start a second page fetch.
     */
    private boolean mFetching;
    /**
     * Guards against starting a second TimeTask. onPause and onCustomerChange clear it so polling
     * can be restarted.
     */
    private boolean mPollingAppointment = false;
    /**
     * startTime of the last appointment in the list, used as the start of the next page request; 0
     * when the list is empty.
     */
    private long mStartTime = 0;
    private MeetingFeelingDialog mFeelingDialog;
    private LoginMessageDialog mMessageDialog;
    private TimeTask mTimeTask;
    private TextClock mClockTime;
    private TextClock mClockDate;
    private AppointmentAdapter mAppointmentAdapter;
    private AppointmentMessageDialog mAppointmentDialog;
    /**
     * Detects the bottom key sequence on the setting button of meeting boxes, which then shows a
     * toast with the IP and DNS.
     */
    private final KeyEventHelper mSettingHelper = new KeyEventHelper(KeyEventHelper.KEYS_BTM);
    /**
     * Tint of the letter avatar; the same color is passed to the login message dialog so both
     * match.
     */
    private int mHeadColor = AppointmentMessageDialog.HEAD_COLORS[0];
    /**
     * Compared in onCustomerChange to decide whether a login report is sent.
     */
    private int mLastCustomerId;
    /**
     * Set just before the back handling finishes the activity; onWindowFocusChanged then runs the
     * strategy's quit.
     */
    private boolean isQuiting;
    private CustomerAgreementDialog mAgreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read before initView, which uses it to turn the screen card into a settings
        // card.
        mCouldShareScreen = TvUtil.canHdmiIn();
        setContentView(R.layout.activity_enter2);
        initView();
        LogUtil.i(TAG, "onCreate, Version:", BaseUtil.getVersionName());
        // Registered here and unregistered in onDestroy; the @Subscribe methods below rely on it.
        EventBus.getDefault().register(this);

        ImgUtil.loadCircle(this, R.drawable.default_avatar, mAvatarIv, R.drawable.default_avatar);
        // The list container itself is not a focus target.
        mAppointmentRv.setFocusable(false);
        initClockView();

        // Account-app mode only shows an already valid user. Otherwise the first instance in the
        // process runs the environment check and auto login, and later instances just redraw the
        // login state.
        if (TvUtil.useAccountApp()) {
            mLoginFinished = true;
            if (LoginModule.getInstance().isUserValid()) {
                refreshLogin(true);
            }
        } else if (!AUTO_LOGIN) {
            autoCheckEnvLogin();
            AUTO_LOGIN = true;
        } else {
            LogUtil.i(TAG, "onCreate, already auto login");
            refreshLogin(false);
        }
        // The list is still empty at this point, so this lays out the empty state with the larger
        // clock margin.
        showAppointments();
        SystemEventMonitor.getInstance().registerSystemEvent(this);
        SPUtil.getInstance().put(OPENED, true);
        // When the licence is agreed or the variant skips the agreement, only account-app mode
        // checks for updates here; other modes reach checkUpdate through checkAfterUpdate after
        // login. Without agreement, the agreement dialog is shown instead.
        if (SPUtil.getInstance().isLicenceAgreed() || TvUtil.isXZTW() || TvUtil.isZigongPolice()) {
            if (TvUtil.useAccountApp()) {
                checkUpdate();
            }
        } else {
            showContract();
        }
        // Probes the camera on a background task unless a resolution was already stored; no
        // callback is needed here.
        checkSupport720P(null);

        float density = getResources().getDisplayMetrics().density;
        int res1000px = getResources().getDimensionPixelSize(R.dimen.px_1000);
        LogUtil.i(TAG, "onCreate, check res, density:", density, ", 1000px:", res1000px);

        if (TvUtil.isVhd()) {
            TvUtil.simulateKeystroke(55);
        }
        // Runs once after the first layout pass, when view sizes exist for drawing the blur. The
        // listener removes itself, and the focus request is posted so it happens after this layout
        // pass completes, making the create card the initial focus.
        mCreateCard.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                LogUtil.i(TAG, "onLayout");
                drawBlurBg();
                mCreateCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mCreateCard.post(() -> {
                    mCreateCard.requestFocus();
                });
            }
        });
        UsbHidUtil.get().checkConnectUsb();
        // Starting offline shows the network notice right away.
        if (!NetworkUtil.isNetWorkAvailable()) {
            unavailableNetwork(false);
        }
    }

    /**
     * Resolves the pairing environment, then logs in automatically. Without a connection the
     * retries stop, and a NETWORK_CONNECT system event starts the check again (see onSystemEvent).
     */
    private void autoCheckEnvLogin() {
        // An invalid-network code shows the offline text. Any other code picks the environment: a
        // code of 1 leads to autoLogin(false), every other value to autoLogin(true).
        PadController.getPairEnv(pairCode -> {
            if (PairManager.isNetInvalidCode(pairCode)) {
                runOnUiThread(() -> mLoginTv.setText(R.string.net_unavailable));
                // retry the environment check later while a connection exists
                if (!NetworkUtil.notConnected()) {
                    // Each retry can schedule another one after 5000 ms on the main thread, so the
                    // loop runs until a usable code arrives or the device goes offline.
                    TaskService.getInstance().postTaskInMain(this::autoCheckEnvLogin, 5000);
                }
            } else {
                autoLogin(pairCode.intValue() != 1);
            }
        });
    }

    /**
     * Two listeners go to sdkAutoLogin: listener handles the login outcome, and fetchListener only
     * reaches checkAfterUpdate on success. If both succeed, the first checkAfterUpdate consumes
     * any pending update record and the second then reaches checkUpdate, which mUpdateUnchecked
     * keeps to one run.
     */
    private void autoLogin(boolean publicEnv) {
        LogUtil.i(TAG, "autoLogin, pub:", publicEnv);
        LoginModule lm = LoginModule.getInstance();
        LoginModule.OnResultListener listener = new LoginModule.OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo result) {
                LogUtil.d(TAG, "autoLogin, onSuccessResult:", result);
                if (TvUtil.isXZTW()) {
                    // remember the device name as the alias of this customer
                    String name = PartyUtil.getDeviceName();
                    if (!TextUtils.isEmpty(name)) {
                        SpTool.putString("alias" + result.customerId, name);
                    }
                }
                // refreshLogin touches views, so it is posted to the UI thread.
                runOnUiThread(() -> refreshLogin(false));

                checkAfterUpdate();
            }

            @Override
            public void onErrorResult(ErrorInfo error) {
                // The account info is reset first, so every branch below and the final
                // refreshLogin work from the empty CustomerInfo, not the failed login.
                lm.setAccountInfo(new CustomerInfo());
                LogUtil.d(TAG, "autoLogin, onErrorResult error:", error);
                // Error "202011" only shows a toast. In the isXZTW variant the code is kept:
                // "202010" clears the cached data and retries at once, and any other code retries
                // after 5000 ms on a background task. All other variants, including a null error,
                // fall to the token-expired path.
                if (error != null && TextUtils.equals(error.getErrorCode(), "202011")) {
                    ToastUtil.showTV(R.string.account_not_exist);
                } else if (TvUtil.isXZTW()) {
                    mThirdBindError = error == null ? "-2" : error.getErrorCode();
                    if (TextUtils.equals(mThirdBindError, "202010")) {
                        SPUtil.getInstance().setAutoLoginData("");   // clear cached login data
                        autoLogin(PairManager.isPublicEnv());
                    } else {
                        // try again later
                        TaskService.getInstance().doBackTask(() -> autoLogin(PairManager.isPublicEnv()), 5000);
                    }
                } else {
                    ToastUtil.showTV(R.string.token_out_date);
                    runOnUiThread(() -> {
                        lm.resetLoginSaves();
                        // Inside this lambda, this is the enclosing OnResultListener, so the
                        // anonymous sign-in reports back to these same callbacks.
                        lm.sdkSignInAnonymous(PairManager.isPublicEnv(), this);
                        startActivity(new Intent(EnterActivity.this, LoginActivity.class));
                    });
                }
                runOnUiThread(() -> refreshLogin(false));

            }

            // Network failures are only logged; a later NETWORK_CONNECT event starts
            // autoCheckEnvLogin again.
            @Override
            public void onExceptionResult() {
                LogUtil.w(TAG, "autoLogin, net error");
            }
        };
        LoginModule.OnResultListener fetchListener = new LoginModule.OnResultListener() {
            @Override
            public void onSuccessResult(CustomerInfo result) {
                checkAfterUpdate();
            }

            @Override
            public void onErrorResult(ErrorInfo error) {

            }
        };

        lm.sdkAutoLogin(publicEnv, listener, fetchListener);
    }

    /**
     * Marks login as finished before anything else, so checkUpdate can pass that gate. If an
     * update was recorded, it is reported and cleaned up instead of checking again. For example, a
     * stored 120 with the running version code "120" reports "09" with the success code; a
     * different running code reports "10". Either way the download is deleted and the record reset
     * to 0.
     */
    private void checkAfterUpdate() {
        mLoginFinished = true;
        // The stored value must be a Long for this cast; a missing key yields 0L, which counts as
        // no pending update.
        long lastUpdate = (Long) SPUtil.getInstance().get("updating_ver", 0L);
        LogUtil.i(TAG, "checkAfterUpdate, found last update:", lastUpdate);
        if (lastUpdate > 0) {
            if (TextUtils.equals(BaseUtil.getVersionCode(), String.valueOf(lastUpdate))) {
                LoginModule.reportUpdateEvent("09", INSTALL_SUCCESS_CODE);
            } else {
                LoginModule.reportUpdateEvent("10");
            }
            FileUtil.deleteFile(LoginModule.getDownloadFilePath());
            SPUtil.getInstance().put("updating_ver", 0L);
        } else {
            checkUpdate();
        }
    }

    /**
     * Needs all three flags. The flag is cleared synchronously, so a second call during the 200 ms
     * delay schedules nothing more. The periodic CheckUpdateJob is started only on Lollipop and
     * newer.
     */
    public void checkUpdate() {
        boolean agreed = SPUtil.getInstance().isLicenceAgreed();
        LogUtil.i(TAG, "checkUpdate, unchecked:", mUpdateUnchecked, ", login:", mLoginFinished, ", agreed:", agreed);
        if (mUpdateUnchecked && mLoginFinished && agreed) {
            mLoginTv.postDelayed(() -> {
                StrategyFactory.getStrategy().checkUpdate();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CheckUpdateJob.startScheduler(getApplicationContext());
                }
            }, 200);
            mUpdateUnchecked = false;
        }
    }


    @Override
    protected void onSetTheme() {
        if (TvUtil.useLaserGrayTheme()) {
            this.setTheme(R.style.enterActivityLaserGray);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        tryShowIntent(APPOINTMENT);
        if (BaseUtil.isVhdT() || BaseUtil.isVhd() || BaseUtil.isRk3588() || BaseUtil.isUT()) {
            try {
                TvUtil.setAutoTime();
                TvUtil.checkLauncherPreference();
            } catch (Throwable e) {
                LogUtil.i(TAG, "checkLauncherPreference error:", e.getMessage());
            }
        }
    }

    /**
     * Looks for the appointment whose id the intent carries and opens it through a dialog that is
     * built but not shown. The extras are read again when the posted task runs, so a newer intent
     * set in between is the one used. Nothing happens for a null result or an id <= 0. The id and
     * force extras are removed after a match so the same request is not repeated; if no attend
     * matches they stay in place.
     */
    private void tryShowIntent(Parameter.AppointmentsInfo result) {
        if (result == null) {
            return;
        }
        if (getIntent() != null) {
            long delay = 0;
            Intent intent = getIntent();
            if (intent.getBooleanExtra(KEY_FORCE_IN, false)) {
                // A meeting still running is force-finished, and the 2000 ms delay gives it time
                // to close before the new one opens.
                Activity meeting = AppExitManager.getInstance().findActivity(MeetingActivity.class);
                if (meeting != null && !meeting.isDestroyed() && !meeting.isFinishing()) {
                    ((MeetingActivity) meeting).forceFinish();
                    delay = 2000;
                }
            }

            // Posted even with zero delay, so the lookup runs after the current lifecycle step; it
            // is skipped if the activity is finishing or destroyed by then.
            mTimeRl.postDelayed(() -> {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                long aid = getIntent().getLongExtra(KEY_APPOINTMENT_ID, 0);
                LogUtil.i(TAG, "tryShowIntent:", aid);
                if (aid <= 0) {
                    return;
                }
                // Only the first matching attend is used.
                for (Parameter.AppointmentAttend ca : result.attends) {
                    if (ca.appointmentId == aid) {
                        showAppointmentMessageDialog(ca, false);
                        if (getIntent().hasExtra(KEY_OPEN_CAMERA)) {
                            boolean open = getIntent().getBooleanExtra(KEY_OPEN_CAMERA, false);
                            mAppointmentDialog.setCameraStatus(open);
                        }
                        if (getIntent().hasExtra(KEY_OPEN_MIC)) {
                            boolean open = getIntent().getBooleanExtra(KEY_OPEN_MIC, false);
                            mAppointmentDialog.setMicStatus(open);
                        }
                        // Triggers the dialog's click handler directly, with no view, after camera
                        // and mic were set.
                        mAppointmentDialog.onClick(null);
                        getIntent().removeExtra(KEY_APPOINTMENT_ID);
                        getIntent().removeExtra(KEY_FORCE_IN);
                        break;
                    }
                }
            }, delay);

        }
    }


    /**
     * Binds views and focus listeners, hides parts per variant, sets up meeting-box extras and
     * prepares the cards' blur and images.
     */
    private void initView() {
        mCreateCard = findViewById(R.id.rl_create);
        mJoinCard = findViewById(R.id.rl_join);
        mScreenCard = findViewById(R.id.rl_screen_share);
        mAvatarIv = findViewById(R.id.iv_avatar);
        mAvatarHcv = findViewById(R.id.hcv_head);
        mLoginTv = findViewById(R.id.tv_login_status);
        mTimeRl = findViewById(R.id.rl_time);
        mDateRl = findViewById(R.id.rl_date);
        mNoMeetingTv = findViewById(R.id.tv_no_meeting);
        mAppointmentRv = findViewById(R.id.rv_appointment);
        mExitRl = findViewById(R.id.rl_exit);
        mExitRl.setOnFocusChangeListener(this);
        // Meeting boxes hide the exit button; onBackPressed also ignores back there.
        mExitRl.setVisibility(BaseUtil.isMeetingBox() ? View.GONE : View.VISIBLE);
        mSettingRl = findViewById(R.id.rl_setting);
        mSettingRl.setOnFocusChangeListener(this);
        ViewGroup loginRl = findViewById(R.id.rl_login_status);
        loginRl.setOnFocusChangeListener(this);
        TextView tvLogo = findViewById(R.id.tv_logo);
        ImageView ivLogo = findViewById(R.id.iv_logo);
        tvLogo.setText(getApplicationInfo().loadLabel(getPackageManager()));
        if (TvUtil.isXZTW()) {
            ivLogo.setVisibility(View.GONE);
            tvLogo.setVisibility(View.GONE);
            loginRl.setVisibility(View.GONE);
        } else if (TvUtil.isZigongPolice()) {
            ivLogo.setImageResource(R.drawable.logo_white_64);
        }
        if (BaseUtil.isMeetingBox()) {
            // Returning false keeps every key flowing to normal handling; the helper only watches
            // for its sequence.
            mSettingRl.setOnKeyListener((v, keyCode, event) -> {
                if (mSettingHelper.onKeyEvent(event)) {
                    ToastUtil.showTV("IP:" + BaseUtil.getNetIp() + "\nDNS:" + TvUtil.getProp("net.dns1"));
                }
                return false;
            });
            if (!SPUtil.getInstance().hasRemindHDMI()) {
                String version = BaseUtil.getVersionName();
                if (version.startsWith("1.1.9")) {
                    // show the HDMI guide once for this version
                    mLoginTv.postDelayed(() -> {
                        LogUtil.i(TAG, "vhd  HDMI remind:", version);
                        showHdmiGuide(true);
                        SPUtil.getInstance().setHasRemindHDMI(true);
                    }, 1000);
                } else {
                    SPUtil.getInstance().setHasRemindHDMI(true);
                }
            }
        }
        // Marks the four containers for blur; the drawing itself happens in drawBlurBg after the
        // first layout.
        setBlur((ViewGroup) findViewById(R.id.rl_appointment));
        setBlur((ViewGroup) mCreateCard);
        setBlur((ViewGroup) mJoinCard);
        setBlur(mScreenCard);
        // Without HDMI input, the big card takes over the settings role, so the small setting
        // button is hidden; onClick then opens SettingTvActivity for this card.
        if (!mCouldShareScreen) {
            mScreenCard.setDesc(getString(R.string.setting));
            mScreenCard.setIcon(R.drawable.icon_setting_big);
            mSettingRl.setVisibility(View.GONE);
        }
        // Only applies when the layout supplies the create card as a FocusImageView; the join card
        // is cast to ImageView in the same step.
        if (mCreateCard instanceof FocusImageView) {
            boolean gray = TvUtil.useLaserGrayTheme();
            ((ImageView) mCreateCard).setImageResource(gray ? R.drawable.bg_create_meeting_lg : R.drawable.bg_create_meeting);
            ((ImageView) mJoinCard).setImageResource(gray ? R.drawable.bg_join_meeting_lg : R.drawable.bg_join_meeting);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRemindDialog(RemindEvent event) {
        if (event.remind == null) {
            if (event.showFeebBack) {
                showFeelingDialog();
            }
            return;
        }
        RemindDialog dialog = showCommonDialog(event.type, event.remind, b -> {
            if (event.showFeebBack) {
                showFeelingDialog();
            }
        });
        if (!TextUtils.isEmpty(event.title)) {
            dialog.setTitle(event.title);
        }
    }

    /**
     * Shown only when the preference asks for feedback and the variant is not isXZTW; one dialog
     * instance is reused.
     */
    private void showFeelingDialog() {
        boolean showFeedback = SPUtil.getInstance().showAskFeedback() && !TvUtil.isXZTW();
        if (!showFeedback) return;
        if (mFeelingDialog == null) {
            mFeelingDialog = new MeetingFeelingDialog(this);
        }
        mFeelingDialog.show();
        mFeelingDialog.requestFocus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomerChange(CustomerInfo event) {
        LogUtil.i(TAG, "****** method exe:onCustomerChange");
        closeTimer();
        mPollingAppointment = false;
        int customerId = event.customerId;
        refreshLogin(mLastCustomerId != customerId);
        mLastCustomerId = customerId;
        // For a private login, the nickname becomes the alias only if no alias is stored for this
        // customer; an existing alias, such as one set from the device name, is kept.
        if (LoginModule.getInstance().isPrivateLogin() && event.isLogin()) {
            // store the nickname as alias if none is recorded yet
            String key = "alias" + event.customerId;
            if (TextUtils.isEmpty(SpTool.getString(key, null))) {
                SpTool.putString(key, event.nickName);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMeetingDataApiEvent(MeetingDataApiEvent event) {
        LogUtil.d(TAG, "dataApiEvent:", event.event);
        // On ErrInvalidToken the login dialog is closed. XZTW then logs in again from scratch,
        // while other variants refresh the token.
        if (event.event == ConferenceEventId.ErrInvalidToken) {
            if (mMessageDialog != null && mMessageDialog.isShowing()) {
                mMessageDialog.dismiss();
            }
            if (TvUtil.isXZTW()) {
                SPUtil.getInstance().setAutoLoginData("");   // clear cached login data
                autoLogin(PairManager.isPublicEnv());
                return;
            }
            LoginModule.getInstance().refreshToken();
        } else if (event.event == ConferenceEventId.ErrTempInvalid) {
            ToastUtil.showTV(R.string.error_1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        addTextClock();
        if (NetworkUtil.isNetWorkAvailable()) {
            TvUtil.startDetectNetwork();
        }
        // bring a still running meeting back to front
        MeetingActivity meeting = AppExitManager.getInstance().find(MeetingActivity.class);
        if (meeting != null && !meeting.isFinishing()
                && !meeting.isDestroyed() && !meeting.noAutoFront()) {
            startActivity(new Intent(this, MeetingActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
        if (!LoginModule.getInstance().getInfo().isLogin()) {
            isCreateMeetAfterLogin = false;
        }
        // refreshLogin starts polling only when mPollingAppointment is false; onRestart runs
        // before this and sets it, so a return from the background does not create a second timer.
        if (!mFirstResume && !TvUtil.useAccountApp()) {
            refreshLogin(false);
        }
        TaskService.getInstance().postTaskInMain(() -> VhdUtil.setVhdLed(false, false), 1000);
        mFirstResume = false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (!mPollingAppointment) {
            mPollingAppointment = true;
            closeTimer();
            setTimer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAppointmentDialog != null && mAppointmentDialog.isShowing()) {
            mAppointmentDialog.dismiss();
        }
        showHdmiGuide(false);
        mAppointmentRv.removeCallbacks(startTimerRunnable);
        closeTimer();
        EventBus.getDefault().unregister(this);
        SystemEventMonitor.getInstance().unregisterSystemEvent(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeTextClock();
    }

    @Override
    protected void onPause() {
        super.onPause();
        closeTimer();
        mPollingAppointment = false;
    }

    /**
     * Each tick requests the first page (start 0), which replaces the whole list, so polling
     * always refreshes from the top.
     */
    private void setTimer() {
        mTimeTask = new TimeTask(REFERSH_TIME,
                new TimerTask() {
                    @Override
                    public void run() {
                        LogUtil.i(TAG, "getAppointments");
                        getMeetingAppointment(0);
                    }
                });
        mTimeTask.start();
    }

    /**
     * Clearing the field after stopping makes repeated calls no-ops.
     */
    private void closeTimer() {
        if (mTimeTask != null) {
            mTimeTask.stop();
            mTimeTask = null;
        }
    }

    /**
     * When logged in, shows the name and either the avatar image or a tinted initial, starts
     * polling if it is not running, and clears the network notice. Otherwise it shows the
     * logged-out text, empties the list and restores the default avatar. reLogin only controls
     * whether a login report is sent.
     */
    private void refreshLogin(boolean reLogin) {
        CustomerInfo customer = LoginModule.getInstance().getInfo();
        LogUtil.i(TAG, "refreshLogin:", customer.isLogin());
        if (customer.isLogin()) {
            if (reLogin) {
                reportLogin();
            }
            ViewUtil.setEmojiCompatText(mLoginTv, customer.nickName);
            boolean hasAvatar = !TextUtils.isEmpty(customer.avatar);
            if (hasAvatar) {
                ImgUtil.loadCircle(this, customer.avatar, mAvatarIv, R.drawable.default_avatar);
            } else {
                mAvatarHcv.setText(CommonUtils.getNickNameInitial(customer.nickName));
                // Math.random() * 10 truncates to 0..9, and % 4 maps it onto four colors; for
                // example 0.73 gives 7, then 7 % 4 = 3, so HEAD_COLORS[3].
                int index = (int) (Math.random() * 10);
                mHeadColor = AppointmentMessageDialog.HEAD_COLORS[index % 4];
                mAvatarHcv.setCircleTint(getResources().getColor(mHeadColor));
            }
            mAvatarIv.setVisibility(hasAvatar ? View.VISIBLE : View.INVISIBLE);
            mAvatarHcv.setVisibility(hasAvatar ? View.GONE : View.VISIBLE);
            // Completes a create request made while logged out; the flag is cleared so it fires
            // once.
            if (isCreateMeetAfterLogin) {
                mCreateCard.performClick();
                isCreateMeetAfterLogin = false;
            }
            // Makes the next response replace the list rather than append to it.
            mFirstPage = true;
            if (!mPollingAppointment) {
                mPollingAppointment = true;
                closeTimer();
                setTimer();
            }
            LoginModule.getInstance().getMeetingUserInfo(null);
            dismissNetworkRemind();
        } else {
            mLoginTv.setText(R.string.unlogin);
            mAppointments.clear();   // clear appointments on logout
            showAppointments();
            ImgUtil.loadCircle(this, R.drawable.default_avatar, mAvatarIv, R.drawable.default_avatar);
            mAvatarIv.setVisibility(View.VISIBLE);
            mAvatarHcv.setVisibility(View.GONE);
        }
    }

    /**
     * Always reports a successful login with empty error fields.
     */
    private void reportLogin() {
        Map<String, String> params = new ArrayMap<>();
        params.put("logintype", "1");
        params.put("eventresult", "1");
        params.put("errorcode", "");
        params.put("errormessage", "");
        ReportExecutor.getInstance().reportLogin(params);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (((TvUtil.isVhd() || BaseUtil.isRk3588()) && keyCode == KeyEvent.KEYCODE_CALL)
                    || (BaseUtil.isUT30() && keyCode == KeyEvent.KEYCODE_F6)
                    || (BaseUtil.isUT600() && keyCode == KeyEvent.KEYCODE_F5)) {
                mCreateCard.performClick();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Routes clicks by view id. Join and create need a login in some variants. The screen card
     * opens HDMI input, a guide or settings depending on hardware, and the login area opens the
     * account page, the profile dialog or LoginActivity.
     */
    public void onClick(View v) {
        int id = v.getId();
        boolean logined = LoginModule.getInstance().getInfo().isLogin();
        if (id == R.id.rl_join) {
            if (!logined && TvUtil.isXZTW()) {
                ToastUtil.showTV(R.string.third_binding);
                return;
            }
            if (!logined && TvUtil.isZigongPolice()) {
                ToastUtil.showTV(R.string.login_before_join_meet);
                LoginModule.getInstance().showLoginPage(this, "");
                return;
            }
            startActivity(new Intent(this, JoinConferenceActivity.class));
        } else if (id == R.id.rl_create) {
            if (LoginModule.getInstance().getInfo().isLogin()) {
                // A LoginActivity left in the stack is finished before creation opens.
                LoginActivity loginActivity = AppExitManager.getInstance().find(LoginActivity.class);
                if (loginActivity != null) {
                    loginActivity.finish();
                }
                startActivity(new Intent(this, CreateConferenceActivity.class));
            } else {
                if (TvUtil.isXZTW()) {
                    if (!TextUtils.isEmpty(mThirdBindError)) {
                        ToastUtil.showTV(getString(R.string.third_bind_fail_code, mThirdBindError));
                    } else {
                        ToastUtil.showTV(R.string.third_binding);
                    }
                } else {
                    isCreateMeetAfterLogin = true;   // open meeting creation once logged in
                    ToastUtil.showTV(R.string.login_before_create_meet);
                    LoginModule.getInstance().showLoginPage(this, "");
                }
            }
        } else if (id == R.id.rl_screen_share) {
            if (mCouldShareScreen) {
                if (BaseUtil.isDahua()) {
                    HdmiShowActivity.launchHdmi(this, 7);
                } else if (TvConst.HDMI_IN_PLUGGED) {
                    HdmiShowActivity.launchHdmi(this);
                } else {
                    showHdmiGuide(true);
                }
            } else {
                startActivity(new Intent(this, SettingTvActivity.class));
            }
        } else if (id == R.id.rl_login_status) {
            if (TvUtil.useAccountApp()) {
                LoginModule.getInstance().showLoginPage(this, "");
            } else if (logined) {
                showLoginMessageDialog();
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
        } else if (id == R.id.rl_setting) {
            startActivity(new Intent(this, SettingTvActivity.class));
        } else if (id == R.id.rl_exit) {
            LogUtil.i(TAG, "click exit btn");
            quitMeeting();
        }
    }

    /**
     * One dialog is reused; user info is set after show, with the same head color as the home
     * avatar.
     */
    private void showLoginMessageDialog() {
        if (mMessageDialog == null) {
            mMessageDialog = new LoginMessageDialog(this);
        }
        mMessageDialog.show();
        mMessageDialog.setUserInfo(LoginModule.getInstance().getInfo(), mHeadColor);
    }

    /**
     * Calls the superclass back handling directly, skipping the meeting-box and quitTip checks in
     * this class's onBackPressed; the quit strategy then runs when the window loses focus.
     */
    public void quitMeeting() {
        LogUtil.i(TAG, "quitMeeting");
        isQuiting = true;
        super.onBackPressed();
    }

    /**
     * Returns at once with callback 0 if a resolution was already stored; otherwise it probes on a
     * background task and always calls back with 0 from there.
     */
    public static void checkSupport720P(Callback callback) {
        if (SPUtil.getInstance().hadSetResolution()) {
            if (callback != null) {
                callback.callback(0);
            }
            return;
        }
        TaskService.getInstance().doBackTask(() -> {
            try {
                int cameraCount = Camera.getNumberOfCameras();
                int noCameraCount = BaseUtil.noCameraCount();
                // Only the camera at index noCameraCount is opened, and nothing is stored when no
                // such index exists.
                if (cameraCount > noCameraCount) {
                    Camera camera = Camera.open(noCameraCount);
                    Camera.Parameters params = camera.getParameters();
                    List<Camera.Size> sizes = params.getSupportedPreviewSizes();
                    boolean high = false;  // default 720
                    // A 720-high size forces false and stops the scan; otherwise any 1080-high
                    // size gives true. For example, sizes 1920x1080 then 1280x720 end as false,
                    // while 1920x1080 then 640x480 end as true.
                    for (Camera.Size s : sizes) {
                        LogUtil.i(TAG, "checkSupport720P handle size:", s.width, "x", s.height);
                        if (s.height == 720) {
                            high = false;
                            break;
                        }
                        if (s.height == 1080) {
                            high = true;
                        }
                    }
                    LogUtil.i(TAG, "checkSupport720P fallback to high:", high);
                    SPUtil.getInstance().setHighResolution(high);
                    // The camera is released in the try, so an exception thrown earlier skips the
                    // release and is only logged.
                    camera.setPreviewDisplay(null);
                    camera.stopPreview();
                    camera.release();
                }
            } catch (Throwable e) {
                LogUtil.e(TAG, "checkSupport720P error:", e.getMessage());
            } finally {
                if (callback != null) {
                    callback.callback(0);
                }
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ViewUtil.setViewSize(v);
        ImageView iconView = null;
        if (v.getId() == R.id.rl_login_status) {
            ((MarqueeTextView) v.findViewById(R.id.tv_login_status)).marquee(hasFocus);
        } else if (v.getId() == R.id.rl_setting) {
            iconView = v.findViewById(R.id.iv_setting);
        } else if (v.getId() == R.id.rl_exit) {
            iconView = v.findViewById(R.id.iv_exit);
        }
        boolean gray = TvUtil.useLaserGrayTheme();
        boolean xztw = TvUtil.isXZTW();
        if (iconView != null && (!gray || xztw)) {
            int color;
            if (xztw) {
                color = getResources().getColor(R.color.color_9a0004);
                TextView textView = v.findViewById(R.id.tv_exit);
                if (textView != null) {
                    textView.setTextColor(hasFocus ? color : getResources().getColor(R.color.white));
                }
            } else {
                color = getResources().getColor(gray ? R.color.color_ff4141 : R.color.color_00697e);
            }
            if (hasFocus) {
                iconView.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                iconView.getDrawable().clearColorFilter();
            }
        }
    }

    /**
     * Skipped when logged out. A start of 0 marks the request as the first page, and the result
     * comes back through callback on this activity.
     */
    private void getMeetingAppointment(long start) {
        CustomerInfo account = LoginModule.getInstance().getInfo();
        if (account.isLogin()) {
            mFirstPage = start == 0;
            mFetching = true;
            Parameter.GetAppointmentParam param = new Parameter.GetAppointmentParam();
            param.startTime = start;
            getConferenceManager().getMeetingAppointments(param, this);
        }
    }

    /**
     * Builds both clocks once; the same format for 12- and 24-hour modes keeps the display
     * independent of the system setting.
     */
    private void initClockView() {
        mClockTime = new TextClock(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mClockTime.setLayoutParams(params);
        mClockTime.setGravity(Gravity.CENTER);
        mClockTime.setIncludeFontPadding(false);
        mClockTime.setTextColor(Color.WHITE);
        mClockTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.px_96));
        mClockTime.setFormat12Hour(getString(R.string.time_format));
        mClockTime.setFormat24Hour(getString(R.string.time_format));

        mClockDate = new TextClock(this);
        RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mClockDate.setLayoutParams(dateParams);
        mClockDate.setGravity(Gravity.CENTER);
        mClockDate.setIncludeFontPadding(false);
        mClockDate.setTextColor(Color.WHITE);
        mClockDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelOffset(R.dimen.px_30));
        mClockDate.setFormat12Hour(getString(R.string.date_format));
        mClockDate.setFormat24Hour(getString(R.string.date_format));
    }

    /**
     * Adding only into empty containers avoids adding a view that already has a parent, which
     * Android rejects.
     */
    private void addTextClock() {
        if (mTimeRl.getChildCount() == 0) {
            mTimeRl.addView(mClockTime);
        }
        if (mDateRl.getChildCount() == 0) {
            mDateRl.addView(mClockDate);
        }
    }

    /**
     * Each container only ever holds its clock, so removing child 0 detaches it.
     */
    private void removeTextClock() {
        if (mTimeRl.getChildCount() > 0) {
            mTimeRl.removeViewAt(0);
        }
        if (mDateRl.getChildCount() > 0) {
            mDateRl.removeViewAt(0);
        }
    }

    @Override
    public void callback(Parameter.AppointmentsInfo data) {
        LogUtil.i(TAG, "onGetAppointments:", data, ", first:", mFirstPage);
        runOnUiThread(() -> {
            mFetching = false;
            boolean change = false;
            int lastSize = -1;
            int lastResultHash = 0;
            if (mFirstPage) {
                lastSize = mAppointments.size();
                lastResultHash = JsonUtil.toJson(mAppointments).hashCode();
                LogUtil.i(TAG, "onGetAppointments last:", lastSize, "|", lastResultHash);
                mAppointments.clear();
            }
            // ignore results that arrive after logout
            if (!LoginModule.getInstance().getInfo().isLogin())
                return;
            // Any non-null attends array, even an empty one, keeps paging enabled.
            if (data != null && data.attends != null) {
                Parameter.AppointmentAttend[] array = data.attends;
                mAppointments.addAll(Arrays.asList(array));
                int newSize = array.length;
                if (mFirstPage) {
                    int newResultHash = JsonUtil.toJson(mAppointments).hashCode();
                    LogUtil.i(TAG, "onGetAppointments new :", newSize, "|", newResultHash);
                    if (lastSize != newSize || newResultHash != lastResultHash) {
                        change = true;
                    }
                } else {
                    LogUtil.i(TAG, "onGetAppointments append:", newSize);
                }
                mNeedFetchNext = true;
            } else {
                // An empty first page counts as a change only if the list had items; for example,
                // 2 old items and a null result give true.
                change = (mFirstPage && lastSize > 0);
                mNeedFetchNext = false;
            }
            if (mAppointments.size() > 0) {
                mStartTime = mAppointments.get(mAppointments.size() - 1).startTime;
            } else {
                mStartTime = 0;
            }
            // Covers an intent that arrived before any data existed, since onStart's attempt
            // returned on a null APPOINTMENT.
            if (getIntent().getLongExtra(KEY_APPOINTMENT_ID, 0) > 0 && APPOINTMENT == null) {
                // the appointment requested by the intent can only be shown once data has arrived
                tryShowIntent(data);
            }
            // Stored even when null, so a failed first fetch leaves onStart with nothing to show.
            APPOINTMENT = data;
            showAppointments();
            // Only on non-commercial devices that pass this brand check.
            if (TvUtil.isHisense() && !TvUtil.isCommercial()) {
                JuWidgetBusiness.notify(this);
            }
            // notify only when the first page changed
            if (mFirstPage && change) {
                ExternalProvider.notifyAppointment();
            }
        });
    }

    /**
     * Moves the clock up (px_56) when there are appointments and down (px_161) when there are
     * none, and swaps the list with the date and empty text. The adapter and divider are created
     * on the first call; later calls only refresh the data.
     */
    private void showAppointments() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTimeRl.getLayoutParams();
        boolean has = mAppointments.size() > 0;
        LogUtil.i(TAG, "showAppointments:", has);
        params.topMargin = getResources().getDimensionPixelSize(has ? R.dimen.px_56 : R.dimen.px_161);
        if (mAppointmentAdapter == null) {
            mAppointmentAdapter = new AppointmentAdapter();
            FocusLinearLayoutManager layoutManager = new FocusLinearLayoutManager(this,
                    RecyclerView.VERTICAL, false);
            mAppointmentRv.setLayoutManager(layoutManager);
            mAppointmentAdapter.setHasStableIds(true);
            mAppointmentRv.setAdapter(mAppointmentAdapter);
            DividerItemDecoration decoration = new DividerItemDecoration(this, RecyclerView.VERTICAL);
            decoration.setDrawable(getResources().getDrawable(R.drawable.divider_bg2));
            mAppointmentRv.addItemDecoration(decoration);
        } else {
            mAppointmentAdapter.notifyDataSetChanged();
        }
        mTimeRl.setLayoutParams(params);
        mDateRl.setVisibility(has ? View.GONE : View.VISIBLE);
        mNoMeetingTv.setVisibility(has ? View.GONE : View.VISIBLE);
        View seg = findViewById(R.id.v_appointment_seg);
        if (seg != null) {
            seg.setVisibility(has ? View.VISIBLE : View.GONE);
        }
        mAppointmentRv.setVisibility(has ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops the timer so a poll's first-page reset cannot mix with the page being appended, then
     * requests the page after mStartTime and restarts polling after REFERSH_TIME. Removing the
     * pending runnable first keeps only one restart scheduled.
     */
    private void fetchNextAppointment() {
        if (!mNeedFetchNext || mFetching) {
            return;
        }
        closeTimer();
        LogUtil.i(TAG, "fetchNextAppointment:", mStartTime);
        getMeetingAppointment(mStartTime);
        // restart polling later so paging and polling do not overlap
        mAppointmentRv.removeCallbacks(startTimerRunnable);
        mAppointmentRv.postDelayed(startTimerRunnable, REFERSH_TIME);
    }

    /**
     * Restarts polling without touching mPollingAppointment; it is used after paging and on
     * network connect.
     */
    Runnable startTimerRunnable = () -> {
        closeTimer();
        setTimer();
    };

    @Override
    public void onSystemEvent(final int action) {
        // events arrive on a worker thread
        LogUtil.i(TAG, "onSystemEvent  event:", action);
        if (action == SystemEvent.NETWORK_CONNECT) {
            runOnUiThread(startTimerRunnable);
            PairManager.get().checkPairOnline();
            if (!TvUtil.useAccountApp()) {
                autoCheckEnvLogin();
            }
        }
    }

    /**
     * The flag passed to the dialog is whether the logged-in customer id equals the appointment's
     * customerId. Any previous dialog is dismissed first so only one is held. Callers passing
     * false drive the dialog through onClick(null) without showing it.
     */
    private void showAppointmentMessageDialog(Parameter.AppointmentAttend ca, boolean shouldShow) {
        boolean e = LoginModule.getInstance().getInfo().customerId == ca.customerId;
        if (mAppointmentDialog != null) {
            mAppointmentDialog.dismiss();
        }
        mAppointmentDialog = new AppointmentMessageDialog(this, e, ca);
        if (shouldShow) {
            mAppointmentDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (BaseUtil.isMeetingBox()) {
            return;
        }
        if (StrategyFactory.getStrategy().quitTip()) {
            isQuiting = true;
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        LogUtil.i(TAG, "****** onWindowFocusChanged");
        if (!hasFocus && isQuiting) {
            mAppointmentRv.post(() -> {
                StrategyFactory.getStrategy().quit(this);
            });
        }
    }

    private void showContract() {
        // One agreement dialog instance is reused.
        if (mAgreementDialog == null) {
            mAgreementDialog = new CustomerAgreementDialog(this);
        }
        mAgreementDialog.show();
    }

    class AppointmentAdapter extends RecyclerView.Adapter<AppointmentHolder> {

        @NonNull
        @Override
        public AppointmentHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(EnterActivity.this)
                    .inflate(R.layout.item_appointment2, parent, false);
            return new AppointmentHolder(root);
        }

        @Override
        public void onBindViewHolder(@NonNull AppointmentHolder holder, int position) {
            holder.onBind(position);
        }

        @Override
        public int getItemCount() {
            return mAppointments == null ? 0 : mAppointments.size();
        }

        @Override
        public void onViewAttachedToWindow(@NonNull final AppointmentHolder holder) {
            super.onViewAttachedToWindow(holder);
            LogUtil.i(TAG, "onViewAttachedToWindow :", holder.getAdapterPosition());
            if (holder.getAdapterPosition() > mAppointments.size() - 6) {
                fetchNextAppointment();
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    class AppointmentHolder extends RecyclerView.ViewHolder {

        ConstraintLayout mParentCl;
        ImageView mMoreIv;
        TextView mTimeTv;
        MarqueeTextView mTitleTv;

        public AppointmentHolder(@NonNull View itemView) {
            super(itemView);
            mParentCl = itemView.findViewById(R.id.cl_appointment);
            mMoreIv = itemView.findViewById(R.id.iv_more);
            mTimeTv = itemView.findViewById(R.id.tv_time);
            mTitleTv = itemView.findViewById(R.id.tv_title);
        }

        /**
         * Positions beyond the list are skipped, since the list can shrink before a pending bind
         * runs. A meeting on one day shows its end as a time of day only; one spanning days shows
         * both full dates. The position is kept in the view tag for the click handlers.
         */
        void onBind(int pos) {
            int size = mAppointments.size();
            if (pos >= size) {
                LogUtil.i(TAG, "indexOutOfBound pos", pos, " ,size", size);
                return;
            }
            Parameter.AppointmentAttend ca = mAppointments.get(pos);
            boolean sameDay = TimeUtil.isSameDay(ca.startTime, ca.endTime);

            String startDate = TimeUtil.getSimpleDate(new Date(ca.startTime), FORMAT_DATE);
            String endDate = TimeUtil.getSimpleDate(new Date(ca.endTime), sameDay
                    ? getString(R.string.time_format) : FORMAT_DATE);
            mTimeTv.setText(getString(R.string.string_separator, startDate, endDate));
            mTitleTv.setText(ca.theme);
            mParentCl.setTag(pos);
            // Recycled views may already hold focus, so the initial color and alpha follow the
            // current focus state.
            if (!TvUtil.useLaserGrayTheme()) {
                mMoreIv.setColorFilter(getResources().getColor(mParentCl.hasFocus()
                        ? R.color.color_00697e : R.color.white));
                mMoreIv.setAlpha(mParentCl.hasFocus() ? 1.0f : 0.5f);
            }
            // Set again on each bind so the listener acts on this holder's views.
            mParentCl.setOnFocusChangeListener((v, hasFocus) -> {
                if (!TvUtil.useLaserGrayTheme()) {
                    mMoreIv.setColorFilter(getResources().getColor(hasFocus
                            ? R.color.color_00697e : R.color.white));
                    mMoreIv.setAlpha(mParentCl.hasFocus() ? 1.0f : 0.5f);
                    mTimeTv.setTextColor(getResources().getColor(hasFocus
                            ? R.color.color_00697e : R.color.white));
                    mTitleTv.setTextColor(getResources().getColor(hasFocus
                            ? R.color.color_00697e : R.color.white));
                }
                if (hasFocus) {
                    mTitleTv.startMarqueeIfNeed();
                } else {
                    mTitleTv.stopMarquee();
                }
            });
            mParentCl.setOnClickListener(onClickListener);
            // Reads the position from the tag at click time, then builds the dialog without
            // showing it and runs its click handler directly.
            mParentCl.findViewById(R.id.iv_more).setOnClickListener(v -> {
                Parameter.AppointmentAttend taggedAppointment = mAppointments.get((Integer) (mParentCl.getTag()));
                showAppointmentMessageDialog(taggedAppointment, false);
                mAppointmentDialog.onClick(null);
            });
        }
    }

    /**
     * Shared by all rows; the tag set in onBind gives the row's position, and the dialog is shown.
     */
    View.OnClickListener onClickListener = v -> {
        int position = (int) v.getTag();
        Parameter.AppointmentAttend ca = mAppointments.get(position);
        showAppointmentMessageDialog(ca, true);
    };
}

/*
 * Collects analytics and crash events for the conference app and hands them to a Reporter obtained
 * from the data-report library's ReportManager. A single lazily created instance is set up through
 * init or checkInit, which build the reporter and cache per-device parameters; every reporting
 * path runs checkInit before sending. Business events go through businessLogReport, which merges
 * the caller's fields with the cached static parameters, freshly computed dynamic parameters and
 * the type and position parts split from a six-digit event code. Crashes are either sent at once
 * from a Throwable, or written to the log directory by prepareForExceptionReport and later read
 * back, annotated and sent by exceptionReport(String). Most lookups read StoreUtil on phones and
 * pads and SPUtil or RtcWrapper on other devices.
 */
package com.zalmevik.conference.report;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.FileUtil;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.engine.utils.StringUtils;
import com.zalmevik.conference.rtc.RtcWrapper;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.util.AESUtil;
import com.zalmevik.conference.util.BaseConst;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.CrashHandler;
import com.zalmevik.conferencebase.R;
import com.ju.lib.datareport.ReportManager;
import com.ju.lib.datareport.Reporter;

import java.util.HashMap;
import java.util.Map;

public class ReportExecutor {
    private static final String TAG = "MeetingReportExecutor";

    /**
     * Placeholder sent for any field that is empty or unknown, so the reported map never carries
     * an empty value for those keys.
     */
    public static final String NONE = "-1";
    /**
     * Separate placeholder used only for the feedback log field, so "no log attached" can be told
     * apart from other missing values.
     */
    public static final String NO_LOG = "-2";
    /**
     * Stays null if building it in init threw; businessLogReport then drops every event, and
     * exceptionReport(Throwable) skips sending.
     */
    private Reporter reporter;
    private String mDeviceId;
    private String mDeviceType;
    private String mVersionName;
    private String mVersionCode;
    //公共参数(不变)
    private Map<String, String> mStaticPublicParams = new HashMap<>();

    /**
     * Guards reportStartLog so the app-start event is sent at most once per instance.
     */
    private boolean isReportStart = false;
    /**
     * Set at the end of init even if the reporter could not be built, so checkInit does not retry
     * after a failure.
     */
    private volatile boolean mHasInit = false;

    /**
     * Private so the only instance is the one held by SingletonHolder.
     */
    private ReportExecutor() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and only
     * once under the JVM's class initialisation rules.
     */
    public static ReportExecutor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds the reporter for this device id and caches the fields that getStaticPublicParams
     * reads; any failure from the reporter setup is logged and does not stop the parameter caching
     * below.
     */
    public void init(String deviceId) {
        Application application = BaseUtil.sApp;

        try {
            String key = "";
            // Picks one of several encoded strings by product class and device form;
            // AESUtil.decrypt turns the chosen one into the key passed to getReporter.
            if (BaseUtil.isJlClass()) {
                if (BaseUtil.isPhone()) {
                    key = "UIKBxvhoE0e4Izava4uxLw==";
                } else if (BaseUtil.isNotPad()) {
                    key = "BOWJaASAZ4QmM4LumExz4A==";
                } else {
                    key = "BOWJaASAZ4QmM4LumExz4A==";
                }
            } else {
                if (BaseUtil.isPhone()) {
                    key = "Y9Yp5e5nWbyIgB5lH/hhLA==";
                } else if (BaseUtil.isNotPad()) {
                    key = "BOWJaASAZ4QmM4LumExz4A==";
                } else {
                    key = "RDRg1RHWcM+6eamS6De8wA==";
                }
            }

            key = AESUtil.decrypt(key);
            reporter = ReportManager.getInstance(application, deviceId, BaseUtil.getVersionCode()).getReporter(key);
        } catch (Throwable e) {
            LogUtil.e(TAG, "ReportManager.getInstance error:", e);
        }
        // These fields must be assigned before getStaticPublicParams runs on the next step,
        // because it reads them to fill the cached map.
        mDeviceId = deviceId;
        mDeviceType = String.valueOf(BaseUtil.getDeviceType());
        mVersionCode = BaseUtil.getVersionCode();
        mVersionName = BaseUtil.getVersionName();

        // putAll into the existing map means a second init overwrites the same keys rather than
        // adding duplicates.
        mStaticPublicParams.putAll(getStaticPublicParams());
        mHasInit = true;
    }

    /**
     * Lazily calls init with a device id from StoreUtil on phones and pads, or from BaseUtil on
     * other devices; does nothing once init has finished.
     */
    public void checkInit() {
        LogUtil.d(TAG, "checkInit mHasInit:", mHasInit);
        if (!mHasInit) {
            if (BaseUtil.isPhone() || !BaseUtil.isNotPad()) {
                init(StoreUtil.getInstance().getDeviceId());
            } else {
                String deviceId = BaseUtil.getDeviceId();
                init(deviceId);
            }

        }
    }

    /**
     * 上报事件编码 login_sign
     */
    public void reportLogin(Map<String, String> mapElement) {
        // The caller's map is filled in place with the common parameters before it is sent.
        businessLogReport(EventCode.LOGIN_SIGN, mapElement);
    }

    /**
     * 上报事件编码 INVITE
     */
    public void reportInvite(Map<String, String> mapElement) {
        businessLogReport(EventCode.INVITE, mapElement);
    }

    /**
     * 上报事件编码 VIEWMODE
     */
    public void reportViewMode(Map<String, String> mapElement) {
        businessLogReport(EventCode.VIEWMODE, mapElement);
    }

    /**
     * 上报事件编码 INSPIRE
     */
    public void reportInspire(Map<String, String> mapElement) {
        businessLogReport(EventCode.INSPIRE, mapElement);
    }

    /**
     * 上报事件编码 APP_CRASH
     */
    public void exceptionReport(Throwable cause, String logName) {
        // Builds and sends a crash event straight away, unlike the file-based
        // exceptionReport(String).
        checkInit();
        HashMap<String, String> map = new HashMap<>();
        // Static parameters go in first, then dynamic ones, then the event code fields, so later
        // entries overwrite earlier ones with the same key.
        map.putAll(mStaticPublicParams);
        map.putAll(getDynamicParams());

        // APP_CRASH "099999" yields eventType "099" and eventPos "999".
        setCommonElement(map, EventCode.APP_CRASH);

        map.put(KeySet.OPERATIONNAME, "CrashHandlerException");

        // With a null cause only the common fields, operation name and extra message are sent.
        if (cause != null) {
            String exceptionMessage = cause.getMessage();
            if (TextUtils.isEmpty(exceptionMessage)) {
                exceptionMessage = NONE;
            }
            map.put(KeySet.EXCEPTIONMESSAGE, exceptionMessage);
            map.put(KeySet.EXCEPTIONNAME, cause.getClass().getSimpleName());
            // The stack text is prefixed with the log name and a "|" separator in the
            // exceptioninfo field.
            String stackInfo = CrashHandler.getInstance().getExceptionInfo(cause, 500);
            map.put(KeySet.EXCEPTIONINFO, logName + "|" + stackInfo);
        }
        map.put(KeySet.EXTRAMESSAGE, NONE);
        if (reporter != null) {
            reporter.reportCrash(map);
        }
    }

    /**
     * Reads the crash map that prepareForExceptionReport wrote to BaseConst.LOG_PATH; nothing is
     * sent if no map is read back.
     */
    public void exceptionReport(String logName) {
        checkInit();
        HashMap<String, String> map = FileUtil.readCurCrash(BaseConst.LOG_PATH);
        if (map != null) {
            String exceptionInfo = map.get(KeySet.EXCEPTIONINFO);
            // Rewrites exceptioninfo as the log path, the Android SDK level, a fixed build-time
            // string, then the stored exception info.
            map.put(KeySet.EXCEPTIONINFO, StringUtils.jointString("logpath:", logName,
                    "--->AndroidSdk:", String.valueOf(Build.VERSION.SDK_INT),
                    ",sdkBuildTime:", "2023-03-01 12:07:59",
                    "--->", exceptionInfo));
            // Exceptions thrown while reporting are logged at debug level and dropped.
            try {
                reporter.reportCrash(map);
            } catch (Exception e) {
                LogUtil.d(TAG, "exceptionReport catch exception:", e.getMessage());
            }
            LogUtil.d(TAG, "exceptionReport logPath:", logName, ", map:", map);
        }
    }


    /**
     * 准备上报异常的文件
     *
     * @param map 传入其他会涉及到异常的数据
     */
    public void prepareForExceptionReport(HashMap<String, String> map) {
        // Fills the given map, or a new one when null, with the same common crash fields as
        // exceptionReport(Throwable), then stores it on disk for exceptionReport(String) to send
        // later.
        checkInit();
        if (map == null) {
            map = new HashMap<>();
        }
        map.putAll(mStaticPublicParams);
        map.putAll(getDynamicParams());
        setCommonElement(map, EventCode.APP_CRASH);

        map.put(KeySet.OPERATIONNAME, "CrashHandlerException");
        map.put(KeySet.EXTRAMESSAGE, NONE);
        LogUtil.d(TAG, "prepareForExceptionReport map:", map);
        // Entries the caller put in the map stay unless a common key overwrites them.
        FileUtil.writeCurCrash(map, BaseConst.LOG_PATH);

    }

    /**
     * Expects a code of at least six characters; businessLogReport only calls it with exactly six.
     */
    private void setCommonElement(Map<String, String> map, String eventCode) {
        map.put(KeySet.EVENTCODE, eventCode);
        // For "203000" this gives eventType "203" and eventPos "000".
        map.put(KeySet.EVENTTYPE, eventCode.substring(0, 3));
        map.put(KeySet.EVENTPOS, eventCode.substring(3, 6));
    }

    /**
     * Reports an automatic log upload as a failed feedback, with the phone number taken from
     * StoreUtil on phones and pads or SPUtil otherwise.
     */
    public void feedbackLogAutoReport(String logCompress) {
        String phone = BaseUtil.isPhone() || !BaseUtil.isNotPad() ? StoreUtil.getInstance().getPhone() : SPUtil.getInstance().getPhone();
        feedbackReport(NONE, NONE, logCompress, Result.FAIL, phone);
    }

    /**
     * 使用点赞评价，默认只有结果是成功，其他字段上报-1
     */
    public void feedbackGoodReport() {
        // The empty phone number means no phone text is appended to the user id.
        feedbackReport(NONE, NONE, NONE, Result.SUCCESS, "");
    }

    /**
     * 使用点差评价并提交
     */
    public void feedbackBadReport(String feedbackContent, String feedbackIssues, String logUrl, String phNum) {
        // Passes result "2", which is neither Result.FAIL nor Result.SUCCESS, to mark a negative
        // rating.
        feedbackReport(feedbackContent, feedbackIssues, logUrl, "2", phNum);
    }

    /**
     * 使用点差评价再弹框提交
     */
    public void feedbackBadReport(String feedbackContent, String feedbackIssues, String logUrl) {
        feedbackBadReport(feedbackContent, feedbackIssues, logUrl, "");
    }

    /**
     * Resolves the meeting and user ids from the live conference state first, falling back to the
     * stored values, then sends a FEEDBACK event.
     */
    private void feedbackReport(String feedbackContent, String feedbackIssues, String logUrl, String result, String phNum) {
        Map<String, String> mapElement = new HashMap<>();
        String meetingId;
        String userId;
        if (BaseUtil.isPhone() || !BaseUtil.isNotPad()) {
            meetingId = ConferenceManager.get().getMeetingId(true);
            if (TextUtils.isEmpty(meetingId)) {
                meetingId = StoreUtil.getInstance().getRoomId();
            }

            userId = ConferenceManager.get().getLocalRtcId();
            if (TextUtils.isEmpty(userId)) {
                userId = StoreUtil.getInstance().getLocalUserRtcId();
            }
        } else {
            meetingId = RtcWrapper.rtcEngine().getModel().getConferenceId();
            if (TextUtils.isEmpty(meetingId)) {
                meetingId = SPUtil.getInstance().getRoomId();
            }

            userId = RtcWrapper.rtcEngine().getLocalRtcUserId();
            if (TextUtils.isEmpty(userId)) {
                userId = SPUtil.getInstance().getLocalUserRtcId();
            }
        }
        // Set before the phone check so the phone text is always appended to a non-empty user id.
        if (TextUtils.isEmpty(userId)) {
            userId = NONE;
        }
        // The phone is formatted with the phone_format string resource and joined onto the user
        // id, so one field carries both.
        if (!TextUtils.isEmpty(phNum)) {
            String phone = BaseUtil.sApp.getString(R.string.phone_format, phNum);
            userId = StringUtils.jointString(userId, phone);
        }

        mapElement.put(KeySet.ROOM_ID, TextUtils.isEmpty(meetingId) ? NONE : meetingId);
        mapElement.put(KeySet.USER_ID, userId);
        mapElement.put(KeySet.FEEDBACK_CONTENT, TextUtils.isEmpty(feedbackContent) ? NONE : feedbackContent);
        mapElement.put(KeySet.FEEDBACK_ISSUES, TextUtils.isEmpty(feedbackIssues) ? NONE : feedbackIssues);
        // An empty log url maps to NO_LOG, while other empty text fields map to NONE.
        mapElement.put(KeySet.FEEDBACK_LOG, TextUtils.isEmpty(logUrl) ? NO_LOG : logUrl);
        mapElement.put(KeySet.FEEDBACK_RESULT, result);
        businessLogReport(EventCode.FEEDBACK, mapElement);
    }

    public void reportStartLog() {
        if (!isReportStart) {
            isReportStart = true;
            Map<String, String> map = new ArrayMap<>();
            String distributeId;
            // Only phones and pads report a channel value as the distribution id; other devices
            // send NONE.
            if (BaseUtil.isPhone() || !BaseUtil.isNotPad()) {
                distributeId = BaseUtil.getChannelValue();
            } else {
                distributeId = NONE;
            }
            map.put(KeySet.DISTRIBUTEID, distributeId);
            businessLogReport(EventCode.APP_START, map);
            LogUtil.d(TAG, "thisReport reportStartLog:", map.toString());
        }
    }


    /**
     * 会议日志上报
     *
     * @param eventCode  6位的
     * @param mapElement 具体上报日志参数
     */
    public void businessLogReport(String eventCode, Map<String, String> mapElement) {
        // The event is dropped without error if the reporter is missing or the code is not exactly
        // six characters, e.g. "20300" or null.
        checkInit();

        if (reporter == null || TextUtils.isEmpty(eventCode) || eventCode.length() != 6) {
            return;
        }
        if (mapElement == null) {
            mapElement = new ArrayMap<>();
        }

        // The caller's map is changed in place, and any caller value for a common key is replaced
        // by the common value.
        mapElement.putAll(mStaticPublicParams);
        mapElement.putAll(getDynamicParams());

        setCommonElement(mapElement, eventCode);

        LogUtil.e(TAG, "businessLogReport:", eventCode, ", map:", mapElement.toString());
        reporter.report(mapElement);
    }

    /**
     * 获取公共不变参数
     */
    private Map<String, String> getStaticPublicParams() {

        Map<String, String> params = new HashMap<>();
        // Reads mDeviceId, mVersionCode, mVersionName and mDeviceType, so it only gives real
        // values after init has assigned them.
        params.put(KeySet.DEVICEID, TextUtils.isEmpty(mDeviceId) ? NONE : mDeviceId);
        params.put(KeySet.APPVERSION_CODE, mVersionCode);
        params.put(KeySet.APPVERSION_NAME, mVersionName);
        // 增加当前应用场地设备的型号
        String deviceModel;
        if (BaseUtil.isPhone() || !BaseUtil.isNotPad()) {
            deviceModel = Build.MODEL;
        } else {
            deviceModel = BaseUtil.getDeviceModel();
        }
        params.put(KeySet.DEVICE_MSG, deviceModel);
        // Version and log stamp values depend only on the product class, so they are cached once
        // with the rest.
        if (BaseUtil.isJlClass()) {
            params.put(KeySet.VERSION, "1.0");
            params.put(KeySet.LOG_STAMP, "220");
        } else {
            params.put(KeySet.VERSION, "2.0");
            params.put(KeySet.LOG_STAMP, "141");
        }
        String ip = BaseUtil.getNetIp();
        params.put(KeySet.IP, TextUtils.isEmpty(ip) ? NONE : ip);
        params.put(KeySet.DEVICE_TYPE, mDeviceType);
        return params;
    }


    /**
     * 获取线上可以改变的公共参数
     */
    private Map<String, String> getDynamicParams() {
        // Rebuilt on every report so that values which change during the session, such as ids and
        // event time, are current.
        Map<String, String> params = new HashMap<>();
        //上报时间不能本地缓存再上报，得放在上报前才赋值
        params.put(KeySet.EVENT_TIME, String.valueOf(System.currentTimeMillis()));
        // Chooses the store by the sIsTv flag, unlike the other methods, which test isPhone and
        // isNotPad.
        boolean isPhoneVersion = !BaseUtil.sIsTv;
        String subscriberid = isPhoneVersion ? StoreUtil.getInstance().getSubscriberId() : SPUtil.getInstance().getSubscriberId();
        String customerid = isPhoneVersion ? StoreUtil.getInstance().getCustomerId() : SPUtil.getInstance().getCustomerId();
        params.put(KeySet.SUBSCRIBER_ID, TextUtils.isEmpty(subscriberid) ? NONE : subscriberid);
        params.put(KeySet.CUSTOMER_ID, TextUtils.isEmpty(customerid) ? NONE : customerid);
        int companyid = isPhoneVersion ? StoreUtil.getInstance().getCompanyId() : SPUtil.getInstance().getCompanyId();
        // Non-positive company ids are sent as -1, e.g. 0 becomes "-1".
        companyid = companyid <= 0 ? -1 : companyid;
        params.put(KeySet.COMPANY_ID, String.valueOf(companyid));
        return params;
    }

    private boolean checkNotNull(Object data) {
        return data != null;
    }

    /**
     * Field names used as keys in every reported map.
     */
    public class KeySet {
        //---------------------公共参数-----------
        public static final String DEVICEID = "deviceid";
        public static final String EVENTCODE = "eventcode";
        public static final String EVENTTYPE = "eventType";
        public static final String EVENTPOS = "eventPos";
        public static final String EVENT_TIME = "eventtime";
        public static final String APPVERSION_CODE = "appversioncode";
        public static final String APPVERSION_NAME = "appversionname";
        public static final String DEVICE_MSG = "devicemsg";
        public static final String VERSION = "version";
        public static final String LOG_STAMP = "logstamp";
        public static final String SUBSCRIBER_ID = "subscriberid";
        public static final String CUSTOMER_ID = "customerid";
        public static final String COMPANY_ID = "companyid";
        public static final String IP = "ip";
        public static final String DEVICE_TYPE = "devicetype";
        //---------------------app_start----------
        public static final String DISTRIBUTEID = "distributeid";

        //---------------------login_sign----------
        public static final String LGOINTYPE = "logintype";
        public static final String GLOBAL_MEETINGID = "globalmeetingid";
        public static final String VIEW_TYPE = "viewtype";
        public static final String EXCITTYPE = "excittype";
        //--------------------Feedback--------
        public static final String MEETINGID = "meetingid";
        public static final String USER_ID = "userid";
        public static final String ROOM_ID = "roomid";
        public static final String FEEDBACK_CONTENT = "feedbackcontent";
        public static final String FEEDBACK_ISSUES = "feedbackissues";
        public static final String FEEDBACK_LOG = "feedbacklog";
        public static final String FEEDBACK_RESULT = "feedbackresult";
        //--------------------Invite_type------------
        public static final String INVITE_TYPE = "invitetype";
        public static final String SHORT_URL = "shorturl";
        public static final String ENDTIME = "endtime";
        //------------------事件结果----------------
        public static final String EVENTRESULT = "eventresult";
        public static final String ERRORCODE = "errorcode";
        public static final String ERRORMESSAGE = "errormessage";
        //-----------------时长-----------------
        public static final String DURATION = "duration";
        //---------------------crash---------------
        public static final String OPERATIONNAME = "operationname";
        public static final String START_TIME = "starttime";
        public static final String EXCEPTIONNAME = "exceptionname";
        public static final String EXCEPTIONMESSAGE = "exceptionmessage";
        public static final String EXCEPTIONINFO = "exceptioninfo";
        public static final String EXTRAMESSAGE = "extramessage";
    }

    /**
     * Values sent as feedbackresult; "0" is also used for automatic log reports.
     */
    public @interface Result {
        String FAIL = "0";
        String SUCCESS = "1";
    }


    public @interface LoginType {
        String LOGIN = "1";
        String REGISTER = "2";
    }

    public @interface InviteType {
        String QCODE = "1";
        String CLICK_URL = "2";
        String COPY_URL = "3";
        String COPY_CONTENT = "4";
        String REQUEST_GET_URL = "5";
    }

    public @interface ViewMode {
        String GRID_BASE = "1";
        String GRID_SIX_SEG = "2";
        String GRID_EIGHT_SEG = "3";
        String SPEAKER_RIGHT = "6";
        String PIP_DOWN = "5";
        String PIP_UP = "4";
        String SPEAKER_DOWN = "7";
        String SPEAKER_UP = "8";
        String SPEAKER_DUAL = "9";
    }

    public @interface ExcitType {
        String OFF = "0";
        String ON = "1";
    }

    /**
     * Six-digit codes whose first three and last three digits are split into eventType and
     * eventPos by setCommonElement.
     */
    public @interface EventCode {
        //启动事件
        String APP_START = "200000";
        //登录注册
        String LOGIN_SIGN = "203000";
        //创建会议
        String CREATE_MEET = "202000";
        String JOIN_MEET = "202002";
        String lEAVE_MEET = "202003";
        String SHARE_STOP = "202004";
        //订阅会议
        String SUBSCRIBE = "207000";
        //菜单项操作
        String MENU = "205000";
        //录屏
        String RECORD_MEET = "206000";
        String VIEWMODE = "210000";
        //反馈
        String FEEDBACK = "208000";
        String INVITE = "209000";
        //系统设置
        String SETTING_PAGE = "204000";
        //闪退
        String APP_CRASH = "099999";
        String INSPIRE = "211000";
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first loaded, which happens in
     * getInstance.
     */
    private static class SingletonHolder {
        public static final ReportExecutor INSTANCE = new ReportExecutor();
    }
}

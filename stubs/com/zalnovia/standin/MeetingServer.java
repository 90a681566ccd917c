// Stand-in for the vendor's meeting and signalling servers behind the native signalling library
// (libHiMeetingApi / libHiSignaling): an in-process server with real state. Each JniMtgSignal is
// one connected terminal; requests are handled in order on the server's thread and answered
// through the terminal's JavaOn* up-calls, as the native library does. Meetings made by one call
// are found by the next; members, roles, rights, applications, messages, sign-in, appointments,
// short links, history, cloud records, pairing codes, board shares, virtual scenes and the system
// config all live here.
package com.zalnovia.standin;

import com.zalnovia.himtgsig.JniMtgSignal;
import com.zalnovia.himtgsig.Parameter;
import com.zalnovia.himtgsig.Parameter.ComCustomerInfo;
import com.zalnovia.himtgsig.Parameter.FullCustomerInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public final class MeetingServer {
    // error codes of Parameter.ErrCode
    public static final int ERR_INVALID_TOKEN = 20000;
    public static final int ERR_REQUEST_PARAMS = 100001;
    public static final int ERR_MEETING_EXIST = 100002;
    public static final int ERR_MEETING_NOT_EXIST = 100005;
    public static final int ERR_STATE_INVALID = 100006;
    public static final int ERR_PASSWORD = 100008;
    public static final int ERR_NO_PERMISSION = 100014;
    public static final int ERR_TARGET_INVALID = 100015;
    public static final int ERR_APPLY = 100019;
    public static final int ERR_REQUEST_EXPIRED = 100021;
    public static final int ERR_OVER_MAX_MEMBER = 100022;
    public static final int ERR_NEED_PASSWORD = 100024;
    public static final int ERR_EMPTY_MESSAGE = 100027;
    public static final int ERR_APP_VERSION_NOT_SUPPORTED = 100043;
    public static final int ERR_APPOINTMENT_NOT_EXIST = 100052;
    public static final int ERR_APPOINT_TIME = 10204;
    public static final int ERR_SIGN_IN_REPEAT = 10223;
    public static final int ERR_SIGN_IN_EXPIRED = 10224;
    public static final int ERR_PAIR_CODE_INVALID = 10225;
    public static final int ERR_PAIR_CODE_USED = 10226;

    private static final int STATUS_ERROR = 101;
    private static final int MAX_MEMBERS = 100;
    private static final long SYS_CONFIG_VERSION = 1;
    private static final String TRANSLATOR_KEY = "standin-translator-key";
    private static final String SPEECH_KEY = "standin-speech-key";

    /** the virtual scenes: title, mode (VirtualSceneData.SceneMod) and seats; a scene's id is its place + 1 */
    private static final String[] VR_TITLES = {"会议室", "演播厅", "教室"};
    private static final int[] VR_MODES = {0, 1, 1};
    private static final int[] VR_SEATS = {6, 10, 14};

    private static final MeetingServer INSTANCE = new MeetingServer();

    /** Answers come a network round trip after the request, never within the sending call. */
    static final long LATENCY_MS = 20;
    /**
     * All requests run one at a time on this single thread, and the maps below are read and
     * written there; connect, shorten and expand are the synchronized exceptions.
     */
    private final ScheduledExecutorService mThread = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "meeting-server");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Thread mServerThread;
    private final SecureRandom mRandom = new SecureRandom();
    private long mNextHandle = 1;
    private final Map<Long, Terminal> mTerminals = new HashMap<>();
    private final Map<String, Meeting> mMeetings = new HashMap<>();
    private final Map<Integer, Parameter.AppointmentAttend> mAppointments = new TreeMap<>();
    private int mNextAppointmentId = 1;
    private final Map<String, String> mShortUrls = new HashMap<>();
    private final List<Parameter.MeetingHistoryItem> mHistory = new ArrayList<>();
    private int mNextHistoryId = 1;
    private final List<CloudRecord> mCloudRecords = new ArrayList<>();
    private int mNextRecordFileId = 1;
    private final Map<String, Pairing> mPairings = new HashMap<>();
    private String mBaseUrl = "http://127.0.0.1";

    public static MeetingServer get() {
        return INSTANCE;
    }

    /** One connected signalling client. */
    private static final class Terminal {
        final long handle;
        final JniMtgSignal jni;
        Parameter.MeetingPublicParameter publicParameter;
        Parameter.MeetingInfoReqParams pendingRequest;
        Meeting pendingMeeting;
        Meeting meeting;

        Terminal(long handle, JniMtgSignal jni) {
            this.handle = handle;
            this.jni = jni;
        }

        ComCustomerInfo info() {
            return new ComCustomerInfo(publicParameter.customerId, publicParameter.deviceId, publicParameter.deviceType);
        }

        String key() {
            return publicParameter.customerId + "/" + publicParameter.deviceId + "/" + publicParameter.deviceType;
        }
    }

    private static final class Meeting {
        final String meetingId;
        final String globalMeetingId = UUID.randomUUID().toString();
        final long createTime = System.currentTimeMillis();
        final ComCustomerInfo creator;
        String password;
        String theme;
        int appointmentId;
        final Parameter.CurMeetingInfo state = new Parameter.CurMeetingInfo();
        /** member key to terminal and member record, in joining order */
        final Map<String, Terminal> terminals = new LinkedHashMap<>();
        final Map<String, FullCustomerInfo> members = new LinkedHashMap<>();
        final List<Integer> attended = new ArrayList<>();
        final Map<String, Apply> applies = new HashMap<>();
        /** sign-in: code, creator and the signed members */
        String signCode;
        String signCreator;
        final JSONArray signList = new JSONArray();
        long recordStart;
        /** member key to the board version its app runs (the join request's jhkBoardAbility) */
        final Map<String, Integer> boardAbility = new HashMap<>();
        int boardShares;
        /** who may comment on the shared board: 0 nobody, 1 the listed members, 2 everyone */
        int boardEditControl;
        /** the virtual scene the meeting is in, 0 for none */
        int vrSceneId;

        Meeting(String meetingId, ComCustomerInfo creator) {
            this.meetingId = meetingId;
            this.creator = creator;
        }
    }

    private static final class Apply {
        final String requestId;
        final Terminal applicant;
        final String event;
        final String param;

        Apply(String requestId, Terminal applicant, String event, String param) {
            this.requestId = requestId;
            this.applicant = applicant;
            this.event = event;
            this.param = param;
        }
    }

    private static final class CloudRecord {
        final int customerId;
        final Parameter.CloudRecordFolder folder = new Parameter.CloudRecordFolder();
        final List<Parameter.CloudRecordFile> files = new ArrayList<>();

        CloudRecord(int customerId) {
            this.customerId = customerId;
        }
    }

    private static final class Pairing {
        final String code;
        final Terminal tv;
        final String tvUserId;
        ComCustomerInfo phone;
        String phoneUserId;
        long pairTime;

        Pairing(String code, Terminal tv, String tvUserId) {
            this.code = code;
            this.tv = tv;
            this.tvUserId = tvUserId;
        }
    }

    /** Where the local HTTP stand-in answers; invitation, short and sign-in links point there. */
    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    // ---------------------------------------------------------------- plumbing

    private void post(Runnable work) {
        mThread.schedule(() -> {
            mServerThread = Thread.currentThread();
            work.run();
        }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * From the server thread the work runs in line, because scheduling it there and waiting on
     * get() would block the only thread until the 10-second timeout.
     */
    private <T> T call(Callable<T> work) {
        if (Thread.currentThread() == mServerThread) {
            try {
                return work.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            // in line with the requests sent before it
            return mThread.schedule(() -> {
                mServerThread = Thread.currentThread();
                return work.call();
            }, LATENCY_MS, TimeUnit.MILLISECONDS).get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until every request sent so far has been answered. */
    public void awaitIdle() {
        // Every task waits the same LATENCY_MS, so this empty task is due after all earlier ones
        // and runs behind them.
        call(() -> null);
    }

    private Terminal terminal(long handle) {
        return mTerminals.get(handle);
    }

    private AccountServer.Account account(Terminal terminal) {
        return terminal.publicParameter == null ? null : AccountServer.get().byToken(terminal.publicParameter.token);
    }

    private static void status(Terminal terminal, int detail, int methodId) {
        terminal.jni.JavaOnStatus(STATUS_ERROR, detail, methodId);
    }

    private static void each(Meeting meeting, Terminal except, Consumer<Terminal> send) {
        for (Terminal terminal : new ArrayList<>(meeting.terminals.values())) {
            if (terminal != except) {
                send.accept(terminal);
            }
        }
    }

    private static boolean isManager(Meeting meeting, Terminal terminal) {
        FullCustomerInfo member = meeting.members.get(terminal.key());
        return member != null && (member.role == Parameter.Role.Host || member.role == Parameter.Role.Admin);
    }

    private static String jsonString(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (Exception e) {
            return "";
        }
    }

    private static int jsonInt(String json, String name) {
        try {
            return new JSONObject(json).optInt(name);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String key(ComCustomerInfo info) {
        return info.customerId + "/" + info.deviceId + "/" + info.deviceType;
    }

    /**
     * Lowercase hex of the MD5 of deviceId, deviceType and customerId joined in that order, so a
     * device always gets the same 32-character id in RTC, IM and the virtual scenes.
     */
    static String rtcUserId(ComCustomerInfo info) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    (info.deviceId + info.deviceType + info.customerId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String newMeetingId() {
        String id;
        do {
            // nextInt(70000000) gives 0 to 69999999, so ids run from 10000000 to 79999999, always
            // eight digits; a clash with a running meeting draws again.
            id = String.valueOf(10000000 + mRandom.nextInt(70000000));
        } while (mMeetings.containsKey(id));
        return id;
    }

    // ---------------------------------------------------------------- session

    public synchronized long connect(JniMtgSignal jni) {
        long handle = mNextHandle++;
        Terminal terminal = new Terminal(handle, jni);
        // The put goes through call, so the terminal is in the map before the handle is returned
        // and before any request posted for it.
        call(() -> mTerminals.put(handle, terminal));
        return handle;
    }

    public void disconnect(long handle) {
        post(() -> {
            Terminal terminal = mTerminals.remove(handle);
            if (terminal != null && terminal.meeting != null) {
                // Leave type 1 marks a dropped connection, unlike 0 for a requested leave and 2
                // for removal by a manager.
                leave(terminal, 1);
            }
        });
    }

    public boolean setPublicParameter(long handle, Parameter.MeetingPublicParameter parameter) {
        post(() -> terminal(handle).publicParameter = parameter);
        return true;
    }

    public boolean getSysConfig(long handle) {
        post(() -> {
            Parameter.MeetingSysConfig config = new Parameter.MeetingSysConfig();
            // Every value here is fixed except the links, which follow mBaseUrl; no version
            // comparison is made, so each request gets the full config.
            config.lastVersion = SYS_CONFIG_VERSION;
            config.heartbeatInterval = 5;
            config.IMHeartbeatInterval = 30;
            config.reconnectTimeout = 30;
            config.serviceReportInterval = 5;
            config.maxMembers = MAX_MEMBERS;
            config.invitationUrl = mBaseUrl + "/join";
            config.feedbackIssues = "";
            config.autoLogReport = "";
            config.privateRoomRange = "[{\"f\":900000000,\"t\":999999999}]";
            config.privateShareCodeRange = "";
            config.pwdLimit = "6";
            config.microSoftSpeechKey = encrypt(SPEECH_KEY);
            config.microSoftSpeechRegion = "local";
            config.microSoftSTranslatorKey = encrypt(TRANSLATOR_KEY);
            config.microSoftTranslatorUrl = mBaseUrl + "/translate";
            config.microSoftTranslatorRegion = "local";
            config.audioAlg = "";
            config.useCloudRecord = "1";
            config.enableBeauty = "1";
            config.enableVirtualBg = "1";
            terminal(handle).jni.JavaOnGetSysConfig(config);
        });
        return true;
    }

    /** The config carries its keys encrypted; the library turns them back into plain text. */
    private static String encrypt(String key) {
        // Only Base64, which decodeEncryptKey reverses; a key that is not valid Base64 there
        // answers with an error status.
        return Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
    }

    public boolean decodeEncryptKey(long handle, int type, String key) {
        post(() -> {
            String plain;
            try {
                plain = new String(Base64.getDecoder().decode(key), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException | NullPointerException e) {
                status(terminal(handle), 1013, 66);
                return;
            }
            terminal(handle).jni.JavaOnDecodeEncryptKey(type, plain);
        });
        return true;
    }

    /** Whether a translator request carries the key the config handed out. */
    public static boolean isTranslatorKey(String key) {
        return TRANSLATOR_KEY.equals(key);
    }

    public boolean getUserInfo(long handle) {
        post(() -> {
            Terminal terminal = terminal(handle);
            AccountServer.Account account = account(terminal);
            if (account == null) {
                status(terminal, ERR_INVALID_TOKEN, Parameter.NativeMethodId.GetUserInfoID);
                return;
            }
            Parameter.MeetingUserInfo info = new Parameter.MeetingUserInfo();
            info.status = account.anonymous ? 0 : 1;
            info.nickName = account.nickName;
            info.roomId = account.roomId;
            info.companyName = "";
            // Every account gets the same fixed right: type and id 1, capacity MAX_MEMBERS,
            // subtitles on, and an expiry one year from the request.
            info.rightType = 1;
            info.rightId = 1;
            // epoch milliseconds, as the app compares and shows it
            info.rightExpired = System.currentTimeMillis() + 365L * 24 * 3600 * 1000;
            info.rightCapacity = MAX_MEMBERS;
            info.hasRightSubtitle = true;
            info.fixedMeetingUrl = mBaseUrl + "/join?meetingId=" + account.roomId;
            terminal.jni.JavaOnGetUserInfo(info);
        });
        return true;
    }

    public boolean modifyNickname(long handle, String nickname) {
        post(() -> {
            Terminal terminal = terminal(handle);
            AccountServer.Account account = account(terminal);
            boolean ok = account != null && nickname != null && !nickname.trim().isEmpty();
            if (ok) {
                account.nickName = nickname;
            }
            terminal.jni.JavaOnModifyNickname(ok);
        });
        return true;
    }

    // ---------------------------------------------------------------- meetings

    public boolean requestMeeting(long handle, Parameter.MeetingInfoReqParams request) {
        post(() -> {
            Terminal terminal = terminal(handle);
            int method = Parameter.NativeMethodId.RequestMeetingID;
            AccountServer.Account account = account(terminal);
            // The token must belong to the customer named in the request, or the request fails
            // with ERR_INVALID_TOKEN.
            if (account == null || account.customerId != request.customerInfo.customerId) {
                status(terminal, ERR_INVALID_TOKEN, method);
                return;
            }
            String meetingId = request.meetingId;
            String password = request.meetingPswd;
            Parameter.MInfoReqParamsExpand expand = request.expand;
            Parameter.AppointmentAttend appointment = null;
            // An appointment id overrides the request's meeting id and password with those stored
            // for the appointment.
            if (expand != null && expand.appointId > 0) {
                appointment = mAppointments.get(expand.appointId);
                if (appointment == null) {
                    status(terminal, ERR_APPOINTMENT_NOT_EXIST, method);
                    return;
                }
                meetingId = appointment.meetingId;
                password = appointment.meetingPassword;
            }
            if (meetingId == null || meetingId.isEmpty()) {
                status(terminal, ERR_REQUEST_PARAMS, method);
                return;
            }
            Meeting meeting = mMeetings.get(meetingId);
            boolean create = request.joinType == Parameter.JoinType.Create || request.joinType == Parameter.JoinType.OwnerReCreate;
            // An appointment whose meeting is not running is created by whoever joins it first,
            // whatever the join type; OwnerReCreate instead dissolves a running meeting with the
            // same id and starts a new one.
            if (create || (appointment != null && meeting == null)) {
                if (meeting != null && request.joinType == Parameter.JoinType.Create) {
                    status(terminal, ERR_MEETING_EXIST, method);
                    return;
                }
                if (meeting != null) {
                    dissolve(meeting, null);
                }
                meeting = new Meeting(meetingId, request.customerInfo);
                meeting.password = password == null ? "" : password;
                meeting.theme = request.theme != null ? request.theme
                        : appointment != null ? appointment.theme : "";
                meeting.appointmentId = appointment != null ? appointment.appointmentId : 0;
                if (expand != null) {
                    meeting.state.joinAudioMute = expand.joinAudioMute;
                    meeting.state.joinVideoMute = expand.joinVideoMute;
                    meeting.state.allCanShare = expand.allCanShare;
                    meeting.state.removeAudioMute = expand.removeAudioMute;
                    meeting.state.shareAddWatermark = expand.shareAddWatermark;
                    meeting.state.useMeetingMinutes = expand.useMeetingMinutes ? 1 : 0;
                }
                mMeetings.put(meetingId, meeting);
            } else {
                if (meeting == null) {
                    status(terminal, ERR_MEETING_NOT_EXIST, method);
                    return;
                }
                boolean owner = meeting.creator.customerId == account.customerId;
                // The creator and anyone joining through an appointment skip the password check.
                if (!owner && !meeting.password.isEmpty() && appointment == null) {
                    if (password == null || password.isEmpty()) {
                        status(terminal, ERR_NEED_PASSWORD, method);
                        return;
                    }
                    if (!meeting.password.equals(password)) {
                        status(terminal, ERR_PASSWORD, method);
                        return;
                    }
                }
                // With MAX_MEMBERS at 100, the 101st joiner is refused. A terminal already in the
                // meeting is counted too.
                if (meeting.members.size() >= MAX_MEMBERS) {
                    status(terminal, ERR_OVER_MAX_MEMBER, method);
                    return;
                }
            }
            // The join ends in joinMeetingWithPassword, which reads the request and meeting kept
            // here.
            terminal.pendingRequest = request;
            terminal.pendingMeeting = meeting;
            Parameter.MeetingInfo info = new Parameter.MeetingInfo();
            info.globalMeetingId = meeting.globalMeetingId;
            info.meetingId = meeting.meetingId;
            info.meetingKey = meeting.globalMeetingId;
            info.serviceId = "standin";
            // The RTC service key is the caller's login token, and the board key is the meeting's
            // global id.
            info.serviceKey = terminal.publicParameter.token;
            info.roomName = meeting.meetingId;
            info.boardServiceId = "standin-board";
            info.boardServiceKey = meeting.globalMeetingId;
            info.companyName = "";
            terminal.jni.JavaOnRequestMeeting(0, info);
        });
        return true;
    }

    public boolean joinMeetingWithPassword(long handle) {
        post(() -> {
            Terminal terminal = terminal(handle);
            Meeting meeting = terminal.pendingMeeting;
            Parameter.MeetingInfoReqParams request = terminal.pendingRequest;
            // Fails if the meeting was dissolved or recreated after requestMeeting answered.
            if (meeting == null || mMeetings.get(meeting.meetingId) != meeting) {
                status(terminal, ERR_STATE_INVALID, Parameter.NativeMethodId.OnJoinMeetingResponseID);
                return;
            }
            terminal.pendingMeeting = null;
            terminal.pendingRequest = null;
            if (terminal.meeting != null && terminal.meeting != meeting) {
                leave(terminal, 0);
            }
            FullCustomerInfo member = new FullCustomerInfo();
            member.customerInfo = terminal.info();
            member.deviceStatus = 1;
            // The creator becomes Host only while no member holds that role. A creator who rejoins
            // after the role passed on comes back as Presenter, and every other member joins as
            // Presenter.
            member.role = meeting.creator.customerId == member.customerInfo.customerId && hasNoHost(meeting)
                    ? Parameter.Role.Host : Parameter.Role.Presenter;
            member.joinMeetingTime = System.currentTimeMillis();
            member.meetingNickName = request.meetingNickName;
            if (request.expand != null) {
                member.audioStatus = request.expand.audioStatus;
                member.videoStatus = request.expand.videoStatus;
                member.vrAbility = request.expand.vrAbility;
                meeting.boardAbility.put(terminal.key(), request.expand.prilaLioAbility);
            }
            // A rejoin by the same customer, device id and type replaces the member record and
            // gets no join broadcast.
            boolean rejoin = meeting.members.containsKey(terminal.key());
            meeting.members.put(terminal.key(), member);
            meeting.terminals.put(terminal.key(), terminal);
            if (!meeting.attended.contains(member.customerInfo.customerId)) {
                meeting.attended.add(member.customerInfo.customerId);
            }
            terminal.meeting = meeting;

            Parameter.JoinedMeetingResponse response = new Parameter.JoinedMeetingResponse();
            response.resultCode = 0;
            response.resultDetail = "";
            response.curMeetingInfo = curMeetingInfo(meeting);
            response.customerInfoArray = meeting.members.values().toArray(new FullCustomerInfo[0]);
            response.imGroupInfo = new Parameter.IMGroupInfo();
            response.imGroupInfo.groupId = "meeting-" + meeting.meetingId;
            response.imGroupInfo.businessTag = "meeting";
            response.imGroupInfo.guid = meeting.globalMeetingId;
            response.imGroupInfo.groupUid = rtcUserId(member.customerInfo);
            terminal.jni.JavaOnJoinedMeeting(response);
            if (!rejoin) {
                Parameter.JoinedMeetingBroadcast broadcast = new Parameter.JoinedMeetingBroadcast();
                broadcast.addCustomerInfo = member;
                each(meeting, terminal, other -> other.jni.JavaOnJoinedMTGBroadcast(broadcast));
            }
            if (meeting.signCode != null) {
                terminal.jni.JavaOnMeetingPrivilegeBroadcast(meetingBroadcast(meeting.creator,
                        Parameter.MeetingPrivilege.SignInList, signParam(meeting)));
            }
            if (meeting.vrSceneId != 0) {
                // the scene seats the new member too
                vrBroadcast(meeting);
            }
        });
        return true;
    }

    private static boolean hasNoHost(Meeting meeting) {
        for (FullCustomerInfo member : meeting.members.values()) {
            if (member.role == Parameter.Role.Host) {
                return false;
            }
        }
        return true;
    }

    private static Parameter.CurMeetingInfo curMeetingInfo(Meeting meeting) {
        // Fills and returns the meeting's own state object, so every response shares one instance.
        Parameter.CurMeetingInfo info = meeting.state;
        info.createCustomerInfo = meeting.creator;
        info.meetingCreateTime = meeting.createTime;
        info.meetingTheme = meeting.theme;
        info.meetingPassword = meeting.password;
        info.appointmentId = meeting.appointmentId;
        info.maxGuest = MAX_MEMBERS;
        info.creatorCompanyName = "";
        info.onlineSign = meeting.signCode != null ? 1 : 0;
        // the accounts here hold every right, the virtual scenes included
        info.rightVrSwitch = 1;
        for (FullCustomerInfo member : meeting.members.values()) {
            if (member.role == Parameter.Role.Host) {
                info.masterCustomerInfo = member.customerInfo;
            }
        }
        return info;
    }

    public boolean leaveMeetingReq(long handle) {
        post(() -> {
            Terminal terminal = terminal(handle);
            if (terminal.meeting == null) {
                terminal.pendingMeeting = null;
                terminal.jni.JavaOnLeaveMTGResponse(new Parameter.ResponseParameter(0, "not in meeting"));
                return;
            }
            leave(terminal, 0);
            terminal.jni.JavaOnLeaveMTGResponse(new Parameter.ResponseParameter(0, "ok"));
        });
        return true;
    }

    /** Takes the terminal out of its meeting; the host role passes on, and an empty meeting ends. */
    private void leave(Terminal terminal, int leaveType) {
        Meeting meeting = terminal.meeting;
        terminal.meeting = null;
        FullCustomerInfo member = meeting.members.remove(terminal.key());
        meeting.terminals.remove(terminal.key());
        if (member == null) {
            return;
        }
        Parameter.LeftMeetingBroadcast broadcast = new Parameter.LeftMeetingBroadcast();
        broadcast.customerInfo = member.customerInfo;
        broadcast.leaveType = leaveType;
        each(meeting, null, other -> other.jni.JavaOnLeftMTGBroadcast(broadcast));
        if (!meeting.members.isEmpty() && meeting.vrSceneId != 0) {
            vrBroadcast(meeting);
        }
        if (meeting.members.isEmpty()) {
            end(meeting);
        } else if (member.role == Parameter.Role.Host) {
            // The host role goes to the earliest joiner still present; the broadcast names the
            // departed host as its sender.
            FullCustomerInfo next = meeting.members.values().iterator().next();
            next.role = Parameter.Role.Host;
            Parameter.CustomerPrivilegeBroadcast host = new Parameter.CustomerPrivilegeBroadcast();
            host.applyCustomerInfo = member.customerInfo;
            host.requestId = UUID.randomUUID().toString();
            host.eventCode = Parameter.CustomerPrivilege.NameHost;
            host.eventParam = "1";
            each(meeting, null, other -> other.jni.JavaOnCustomerPrivilegeBroadcast(host, next.customerInfo));
        }
    }

    private void dissolve(Meeting meeting, ComCustomerInfo by) {
        Parameter.MeetingPrivilegeBroadcast broadcast = meetingBroadcast(by == null ? meeting.creator : by,
                Parameter.MeetingPrivilege.Dissolution, "");
        // Each terminal's meeting is cleared before it hears of the dissolution, so requests it
        // sends in reply find no meeting.
        each(meeting, null, other -> {
            other.meeting = null;
            other.jni.JavaOnMeetingPrivilegeBroadcast(broadcast);
        });
        meeting.members.clear();
        meeting.terminals.clear();
        end(meeting);
    }

    private void end(Meeting meeting) {
        // Guards against ending twice and against ending a meeting that a recreate has already
        // replaced under the same id.
        if (mMeetings.get(meeting.meetingId) != meeting) {
            return;
        }
        mMeetings.remove(meeting.meetingId);
        if (meeting.recordStart > 0) {
            stopRecord(meeting);
        }
        // One history item goes to each customer who ever attended, with an empty member list.
        for (int customerId : meeting.attended) {
            Parameter.MeetingHistoryItem item = new Parameter.MeetingHistoryItem();
            item.historyId = mNextHistoryId++;
            item.customerId = customerId;
            item.meetingId = meeting.meetingId;
            item.globalMeetingId = meeting.globalMeetingId;
            AccountServer.Account starter = AccountServer.get().byId(meeting.creator.customerId);
            item.starterNickName = starter == null ? "" : starter.nickName;
            item.theme = meeting.theme;
            item.startTime = meeting.createTime;
            item.endTime = System.currentTimeMillis();
            item.existCloudRecord = hasRecord(meeting.meetingId);
            item.members = new Parameter.Attendee[0];
            mHistory.add(item);
        }
    }

    private static Parameter.MeetingPrivilegeBroadcast meetingBroadcast(ComCustomerInfo by, String event, String param) {
        Parameter.MeetingPrivilegeBroadcast broadcast = new Parameter.MeetingPrivilegeBroadcast();
        broadcast.applyCustomerInfo = by;
        broadcast.eventCode = event;
        broadcast.eventParam = param;
        broadcast.eventParamExp = "";
        return broadcast;
    }

    // ---------------------------------------------------------------- in-meeting control

    public boolean meetingPrivilegeManage(long handle, Parameter.RequestParameter request) {
        post(() -> {
            Terminal terminal = terminal(handle);
            Meeting meeting = terminal.meeting;
            Parameter.PrivilegeResponse response = new Parameter.PrivilegeResponse();
            response.eventCode = request.eventCode;
            response.eventParam = request.eventParam;
            if (meeting == null) {
                status(terminal, ERR_STATE_INVALID, Parameter.NativeMethodId.MeetingPrivilegeManageID);
                return;
            }
            boolean signIn = Parameter.MeetingPrivilege.LaunchSignIn.equals(request.eventCode);
            if (!isManager(meeting, terminal) && !signIn) {
                response.resultCode = ERR_NO_PERMISSION;
                response.resultDetail = "no permission";
                terminal.jni.JavaOnMeetingPrivilegeResponse(response);
                return;
            }
            String param = request.eventParam == null ? "" : request.eventParam;
            switch (request.eventCode) {
                case Parameter.MeetingPrivilege.ModifyPassword:
                    meeting.password = param;
                    break;
                case Parameter.MeetingPrivilege.DeletePassword:
                    meeting.password = "";
                    break;
                case Parameter.MeetingPrivilege.UpdateTheme:
                    meeting.theme = param;
                    break;
                case Parameter.MeetingPrivilege.OpenMute:
                case Parameter.MeetingPrivilege.CloseMute:
                case Parameter.MeetingPrivilege.OverSixParticipantsAutoMute:
                    meeting.state.joinAudioMute = request.eventCode.charAt(5) - '0';
                    break;
                case Parameter.MeetingPrivilege.OpenScreenShare:
                case Parameter.MeetingPrivilege.CloseScreenShare:
                    meeting.state.allCanShare = request.eventCode.endsWith("1");
                    break;
                case Parameter.MeetingPrivilege.OpenAllMute:
                case Parameter.MeetingPrivilege.CloseAllMute:
                    for (FullCustomerInfo member : meeting.members.values()) {
                        // Members other than the host get audioStatus 1 only when the event code
                        // ends in 1. The other code leaves everyone's audio as it was.
                        if (member.role != Parameter.Role.Host && request.eventCode.endsWith("1")) {
                            member.audioStatus = 1;
                        }
                    }
                    break;
                case Parameter.MeetingPrivilege.LaunchSignIn:
                    // A six-digit code, zero-padded, so a draw of 42 gives "000042". The old list
                    // is emptied from the end so that removals do not shift the remaining indices.
                    meeting.signCode = String.format("%06d", mRandom.nextInt(1000000));
                    meeting.signCreator = jsonString(param, "uuid");
                    for (int i = meeting.signList.length() - 1; i >= 0; i--) {
                        meeting.signList.remove(i);
                    }
                    param = signParam(meeting);
                    break;
                case Parameter.MeetingPrivilege.FinishSignIn:
                    meeting.signCode = null;
                    break;
                case Parameter.MeetingPrivilege.CloudRecordStart:
                    meeting.recordStart = System.currentTimeMillis();
                    meeting.state.cloudRecordStatus = 2;
                    break;
                case Parameter.MeetingPrivilege.CloudRecordPause:
                    meeting.state.cloudRecordStatus = 1;
                    break;
                case Parameter.MeetingPrivilege.CloudRecordStop:
                    stopRecord(meeting);
                    break;
                case Parameter.MeetingPrivilege.TerminalOpenVR:
                    int scene = jsonInt(param, "scene_id");
                    if (scene < 1 || scene > VR_TITLES.length) {
                        response.resultCode = ERR_REQUEST_PARAMS;
                        response.resultDetail = "no such scene";
                        terminal.jni.JavaOnMeetingPrivilegeResponse(response);
                        return;
                    }
                    meeting.vrSceneId = scene;
                    break;
                case Parameter.MeetingPrivilege.TerminalCloseVR:
                    meeting.vrSceneId = 0;
                    break;
                default:
                    break;
            }
            response.resultCode = 0;
            response.resultDetail = "";
            response.eventParam = param;
            terminal.jni.JavaOnMeetingPrivilegeResponse(response);
            Parameter.MeetingPrivilegeBroadcast broadcast = meetingBroadcast(terminal.info(), request.eventCode, param);
            each(meeting, null, other -> other.jni.JavaOnMeetingPrivilegeBroadcast(broadcast));
            if (Parameter.MeetingPrivilege.TerminalOpenVR.equals(request.eventCode)
                    || Parameter.MeetingPrivilege.TerminalCloseVR.equals(request.eventCode)) {
                vrBroadcast(meeting);
            }
            // The dissolution broadcast above goes out before the members are dropped, so every
            // member hears it.
            if (Parameter.MeetingPrivilege.Dissolution.equals(request.eventCode)) {
                for (Terminal other : meeting.terminals.values()) {
                    other.meeting = null;
                }
                meeting.members.clear();
                meeting.terminals.clear();
                end(meeting);
            }
        });
        return true;
    }

    public boolean customerPrivilegeManage(long handle, Parameter.CustomerPrivilegeRequest request,
                                           ComCustomerInfo[] targets) {
        post(() -> {
            Terminal terminal = terminal(handle);
            Meeting meeting = terminal.meeting;
            if (meeting == null) {
                status(terminal, ERR_STATE_INVALID, Parameter.NativeMethodId.CustomerPrivilegeManageID);
                return;
            }
            // Each target gets its own response and broadcast, and the permission check repeats
            // for each one.
            for (ComCustomerInfo target : targets) {
                Parameter.CustomerPrivilegeResponse response = new Parameter.CustomerPrivilegeResponse();
                response.requestId = request.requestId;
                response.eventCode = request.eventCode;
                response.eventParam = request.eventParam;
                FullCustomerInfo member = meeting.members.get(key(target));
                if (!isManager(meeting, terminal)) {
                    response.resultCode = ERR_NO_PERMISSION;
                } else if (member == null) {
                    response.resultCode = ERR_TARGET_INVALID;
                }
                if (response.resultCode != 0) {
                    response.resultDetail = "refused";
                    terminal.jni.JavaOnCustomerPrivilegeResponse(response, target);
                    continue;
                }
                FullCustomerInfo self = meeting.members.get(terminal.key());
                switch (request.eventCode) {
                    case Parameter.CustomerPrivilege.NameHost:
                        member.role = Parameter.Role.Host;
                        // Naming a new host demotes the caller to Presenter, even an Admin caller.
                        self.role = Parameter.Role.Presenter;
                        break;
                    case Parameter.CustomerPrivilege.NameAdmin:
                        member.role = Parameter.Role.Admin;
                        break;
                    case Parameter.CustomerPrivilege.RemoveAdmin:
                        member.role = Parameter.Role.Presenter;
                        break;
                    case Parameter.CustomerPrivilege.CloseOtherAudio:
                        member.audioStatus = 1;
                        break;
                    case Parameter.CustomerPrivilege.CloseOtherVideo:
                        member.videoStatus = 1;
                        break;
                    case Parameter.CustomerPrivilege.ModifyOtherNickName:
                        member.meetingNickName = request.eventParam;
                        response.eventParam = nickParam(request.eventParam);
                        break;
                    case Parameter.CustomerPrivilege.SetAllLookAtHim:
                        meeting.state.focusScreenInfo = member.customerInfo;
                        break;
                    case Parameter.CustomerPrivilege.CloseAllLookAtHim:
                        meeting.state.focusScreenInfo = null;
                        break;
                    default:
                        break;
                }
                response.resultCode = 0;
                response.resultDetail = "";
                terminal.jni.JavaOnCustomerPrivilegeResponse(response, target);
                Parameter.CustomerPrivilegeBroadcast broadcast = new Parameter.CustomerPrivilegeBroadcast();
                broadcast.applyCustomerInfo = terminal.info();
                broadcast.requestId = request.requestId;
                broadcast.eventCode = request.eventCode;
                broadcast.eventParam = response.eventParam;
                each(meeting, null, other -> other.jni.JavaOnCustomerPrivilegeBroadcast(broadcast, member.customerInfo));
                // The removal broadcast goes out first so the removed member also hears it; then
                // it leaves with type 2.
                if (Parameter.CustomerPrivilege.MoveOutRoom.equals(request.eventCode)) {
                    Terminal removed = meeting.terminals.get(key(target));
                    if (removed != null) {
                        leave(removed, 2);
                    }
                }
            }
        });
        return true;
    }

    public boolean customerInfoUpdate(long handle, Parameter.CustomerInfoUpdateRequest request) {
        post(() -> {
            Terminal terminal = terminal(handle);
            Meeting meeting = terminal.meeting;
            if (meeting == null) {
                status(terminal, ERR_STATE_INVALID, Parameter.NativeMethodId.CustomerInfoUpdateID);
                return;
            }
            FullCustomerInfo self = meeting.members.get(terminal.key());
            ComCustomerInfo info = self.customerInfo;
            Parameter.CustomerInfoUpdateResponse response = new Parameter.CustomerInfoUpdateResponse();
            response.eventCode = request.eventCode;
            response.eventParam = request.eventParam;
            switch (request.eventCode) {
                case Parameter.CustomerInfoUpdate.ModifyNick:
                    self.meetingNickName = request.eventParam;
                    response.eventParam = nickParam(request.eventParam);
                    break;
                case Parameter.CustomerInfoUpdate.CloseMic:
                case Parameter.CustomerInfoUpdate.OpenMic:
                    self.audioStatus = request.eventCode.endsWith("1") ? 2 : 1;
                    break;
                case Parameter.CustomerInfoUpdate.CloseCamera:
                case Parameter.CustomerInfoUpdate.OpenCamera:
                    self.videoStatus = request.eventCode.endsWith("1") ? 0 : 1;
                    break;
                case Parameter.CustomerInfoUpdate.HandUp:
                case Parameter.CustomerInfoUpdate.HandDown:
                    self.isHandsUp = request.eventCode.endsWith("1");
                    break;
                case Parameter.CustomerInfoUpdate.OpenShareScreen:
                    meeting.state.screenShareInfo = info;
                    break;
                case Parameter.CustomerInfoUpdate.CloseShareScrren:
                    meeting.state.screenShareInfo = null;
                    break;
                case Parameter.CustomerInfoUpdate.OpenShareBoard:
                    // the sharer's app makes the board: a jhk board of the version it runs, in a
                    // board room of its own, which everyone may comment on at first
                    int ability = meeting.boardAbility.getOrDefault(terminal.key(), 0);
                    if (ability == 0) {
                        response.resultCode = ERR_APP_VERSION_NOT_SUPPORTED;
                        response.resultDetail = "board not supported";
                        terminal.jni.JavaOnCustomerInfoUpdateResponse(response);
                        return;
                    }
                    meeting.state.boardShareInfo = info;
                    meeting.state.boardSdk = "jhk";
                    meeting.state.boardVer = ability >= 2 ? "v2" : "v1";
                    // The counter only grows, so in meeting 12345678 the second share opens room
                    // "12345678-2", never a room used before.
                    meeting.state.boardRoomCode = meeting.meetingId + "-" + ++meeting.boardShares;
                    meeting.state.enableBoardEdit = true;
                    meeting.boardEditControl = 2;
                    response.eventParam = boardParam(meeting);
                    break;
                case Parameter.CustomerInfoUpdate.CloseShareBoard:
                    meeting.state.boardShareInfo = null;
                    meeting.state.boardSdk = null;
                    meeting.state.boardVer = null;
                    meeting.state.boardRoomCode = null;
                    break;
                case Parameter.CustomerInfoUpdate.ForbidAllComments:
                case Parameter.CustomerInfoUpdate.SetPartComments:
                case Parameter.CustomerInfoUpdate.AllowAllComments:
                    meeting.boardEditControl = request.eventCode.charAt(5) - '2';
                    meeting.state.enableBoardEdit = meeting.boardEditControl != 0;
                    break;
                case Parameter.CustomerInfoUpdate.ApplyShareCode:
                    // Six random digits, neither stored nor checked for uniqueness.
                    response.shareCode = String.format("%06d", mRandom.nextInt(1000000));
                    break;
                default:
                    break;
            }
            response.resultCode = 0;
            response.resultDetail = "";
            terminal.jni.JavaOnCustomerInfoUpdateResponse(response);
            Parameter.CustomerInfoUpdateBroadcast broadcast = new Parameter.CustomerInfoUpdateBroadcast();
            broadcast.applyCustomerInfo = info;
            broadcast.eventCode = request.eventCode;
            broadcast.eventParam = response.eventParam;
            broadcast.boardEditList = request.boardEditList;
            each(meeting, null, other -> other.jni.JavaOnCustomerInfoUpdateBroadcast(broadcast, info));
            if (Parameter.CustomerInfoUpdate.StartComment.equals(request.eventCode)) {
                // a comment on the shared screen gets a board room of its own, which every member opens
                String param = "{\"board_room_code\":\"" + meeting.meetingId + "-" + ++meeting.boardShares + "\"}";
                Parameter.MeetingPrivilegeBroadcast start = meetingBroadcast(info, Parameter.MeetingPrivilege.CommentBoardCreate, param);
                each(meeting, null, other -> other.jni.JavaOnMeetingPrivilegeBroadcast(start));
            }
        });
        return true;
    }

    /** A new nickname (the app sends it bare) as the members' apps read it. */
    private static String nickParam(String nick) {
        try {
            return new JSONObject().put("meeting_nick_name", nick).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String boardParam(Meeting meeting) {
        JSONObject param = new JSONObject();
        try {
            param.put("board_sdk", meeting.state.boardSdk);
            param.put("ver", meeting.state.boardVer);
            param.put("board_room_code", meeting.state.boardRoomCode);
            param.put("current_edit_control", meeting.boardEditControl);
            param.put("en_board_edit", meeting.state.enableBoardEdit ? 1 : 0);
            // no limit on the number of commenters
            param.put("edit_control_limit", -1);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return param.toString();
    }

    /** An application goes to the host and admins; the first reply answers it. */
    public boolean customerPrivilegeApply(long handle, Parameter.RequestParameter request) {
        post(() -> {
            Terminal terminal = terminal(handle);
            Meeting meeting = terminal.meeting;
            if (meeting == null) {
                status(terminal, ERR_STATE_INVALID, Parameter.NativeMethodId.CustomerPrivilegeApplyID);
                return;
            }
            List<Terminal> managers = new ArrayList<>();
            for (Terminal other : meeting.terminals.values()) {
                if (other != terminal && isManager(meeting, other)) {
                    managers.add(other);
                }
            }
            // Without another host or admin present, the application fails at once with ERR_APPLY.
            if (managers.isEmpty()) {
                Parameter.PrivilegeResponse response = new Parameter.PrivilegeResponse();
                response.eventCode = request.eventCode;
                response.eventParam = request.eventParam;
                response.resultCode = ERR_APPLY;
                response.resultDetail = "no host";
                terminal.jni.JavaOnCustomerPrivilegeApplyResponse(response, terminal.info());
                return;
            }
            Apply apply = new Apply(UUID.randomUUID().toString(), terminal, request.eventCode, request.eventParam);
            meeting.applies.put(apply.requestId, apply);
            Parameter.CustPrivilegeApply message = new Parameter.CustPrivilegeApply();
            message.applyCustomerInfo = terminal.info();
            message.requestId = apply.requestId;
            message.applyEvent = request.eventCode;
            message.applyEventParam = request.eventParam;
            for (Terminal manager : managers) {
                manager.jni.JavaOnPrivilegeApply(message);
            }
        });
        return true;
    }

    public boolean custPrivilegeReply(long handle, Parameter.ResponseParameter reply, String requestId) {
        post(() -> {
            Terminal terminal = terminal(handle);
            Meeting meeting = terminal.meeting;
            // Removing the application makes any later reply to the same id fail with
            // ERR_REQUEST_EXPIRED.
            Apply apply = meeting == null ? null : meeting.applies.remove(requestId);
            if (apply == null || !isManager(meeting, terminal)) {
                status(terminal, ERR_REQUEST_EXPIRED, Parameter.NativeMethodId.CustomerPrivilegeReplyID);
                return;
            }
            Parameter.PrivilegeResponse response = new Parameter.PrivilegeResponse();
            response.eventCode = apply.event;
            response.eventParam = apply.param;
            response.resultCode = reply.resultCode;
            response.resultDetail = reply.resultDetail;
            // An applicant who has left gets no answer, but the remaining members still get the
            // broadcast.
            if (apply.applicant.meeting == meeting) {
                apply.applicant.jni.JavaOnCustomerPrivilegeApplyResponse(response, terminal.info());
            }
            Parameter.PrivilegeBroadcast broadcast = new Parameter.PrivilegeBroadcast();
            broadcast.applyCustomerInfo = apply.applicant.info();
            broadcast.eventCode = apply.event;
            broadcast.eventParam = apply.param;
            broadcast.resultCode = reply.resultCode;
            broadcast.resultDetail = reply.resultDetail;
            each(meeting, apply.applicant, other -> other.jni.JavaOnCustomerPrivilegeApplyBroadcast(broadcast, terminal.info()));
        });
        return true;
    }

    public boolean sendCustomerMessage(long handle, Parameter.CustomerMessage message) {
        post(() -> {
            Terminal terminal = terminal(handle);
            Meeting meeting = terminal.meeting;
            Parameter.CustomerMessageResponse response = new Parameter.CustomerMessageResponse();
            response.messageId = message.messageId;
            if (meeting == null) {
                response.resultCode = ERR_STATE_INVALID;
            } else if (message.messageInfoArray == null || message.messageInfoArray.length == 0) {
                response.resultCode = ERR_EMPTY_MESSAGE;
            }
            response.resultDetail = response.resultCode == 0 ? "" : "refused";
            terminal.jni.JavaOnCustomerMessageResponse(response);
            if (response.resultCode != 0) {
                return;
            }
            Parameter.CustomerMessageBroadcast broadcast = new Parameter.CustomerMessageBroadcast();
            broadcast.sendCustomer = terminal.info();
            broadcast.messageId = message.messageId;
            broadcast.messageTimestamp = message.messageTimestamp;
            broadcast.messageInfoArray = message.messageInfoArray;
            each(meeting, terminal, other -> other.jni.JavaOnCustomerMessageBroadcast(broadcast));
        });
        return true;
    }

    // ---------------------------------------------------------------- sign-in

    private String signParam(Meeting meeting) {
        JSONObject param = new JSONObject();
        try {
            param.put("creator_uuid", meeting.signCreator);
            param.put("sign_code", meeting.signCode);
            param.put("sign_short_url", mBaseUrl + "/sign?code=" + meeting.signCode);
            param.put("sign_list", meeting.signList.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return param.toString();
    }

    public boolean getSignInInfo(long handle, String meetingId) {
        post(() -> {
            Meeting meeting = mMeetings.get(meetingId);
            Parameter.SignInInfo info = new Parameter.SignInInfo();
            info.meetingId = meetingId;
            info.signCode = meeting == null || meeting.signCode == null ? "" : meeting.signCode;
            terminal(handle).jni.JavaOnGetSignInInfo(info);
        });
        return true;
    }

    public boolean signIn(long handle, Parameter.SignInParam param) {
        post(() -> {
            Terminal terminal = terminal(handle);
            // Without a public parameter, as for a sign-in through a link, the contact serves as
            // the uuid and the device type is 0.
            String uuid = terminal.publicParameter == null ? param.contact : rtcUserId(terminal.info());
            int deviceType = terminal.publicParameter == null ? 0 : terminal.publicParameter.deviceType;
            terminal.jni.JavaOnSignIn(signIn(param.signCode, uuid, param.nickName, param.contact, deviceType));
        });
        return true;
    }

    /** Signs one person in with the code shown on the meeting's QR page; 0 on success. */
    public int signIn(String signCode, String uuid, String nick, String contact, int deviceType) {
        return call(() -> {
            Meeting meeting = null;
            // Codes are not unique across meetings; the last match found wins.
            for (Meeting candidate : mMeetings.values()) {
                if (signCode != null && signCode.equals(candidate.signCode)) {
                    meeting = candidate;
                }
            }
            if (meeting == null) {
                return ERR_SIGN_IN_EXPIRED;
            }
            for (int i = 0; i < meeting.signList.length(); i++) {
                // One sign-in per uuid; a second attempt gives ERR_SIGN_IN_REPEAT and leaves the
                // list unchanged.
                if (meeting.signList.getJSONObject(i).optString("uuid").equals(uuid)) {
                    return ERR_SIGN_IN_REPEAT;
                }
            }
            JSONObject record = new JSONObject();
            record.put("uuid", uuid);
            record.put("nick", nick);
            record.put("contact", contact == null ? "" : contact);
            record.put("time", System.currentTimeMillis());
            record.put("device_type", deviceType);
            meeting.signList.put(record);
            ComCustomerInfo creator = meeting.creator;
            Parameter.CustomerInfoUpdateBroadcast broadcast = new Parameter.CustomerInfoUpdateBroadcast();
            broadcast.applyCustomerInfo = creator;
            broadcast.eventCode = Parameter.CustomerInfoUpdate.UpdateSignIn;
            broadcast.eventParam = record.toString();
            each(meeting, null, other -> other.jni.JavaOnCustomerInfoUpdateBroadcast(broadcast, creator));
            return 0;
        });
    }

    // ---------------------------------------------------------------- directory

    public boolean getContactsInfo(long handle) {
        post(() -> {
            Terminal terminal = terminal(handle);
            List<Parameter.Contact> contacts = new ArrayList<>();
            for (AccountServer.Account account : AccountServer.get().accounts()) {
                if (account.customerId != terminal.publicParameter.customerId) {
                    Parameter.Contact contact = new Parameter.Contact();
                    contact.sId = account.customerId;
                    contact.customerId = account.customerId;
                    contact.nickName = account.nickName;
                    contact.phoneNumber = account.phone;
                    contacts.add(contact);
                }
            }
            Parameter.ContactsInfo info = new Parameter.ContactsInfo();
            info.name = "联系人";
            info.numMembers = contacts.size();
            info.contacts = contacts.toArray(new Parameter.Contact[0]);
            terminal.jni.JavaOnGetContactsInfo(info);
        });
        return true;
    }

    public boolean getDepartmentInfo(long handle) {
        post(() -> {
            Parameter.MeetingDepartments departments = new Parameter.MeetingDepartments();
            Parameter.DepartmentInfo all = new Parameter.DepartmentInfo();
            all.departmentId = "0";
            all.departmentName = "全部成员";
            departments.departments = new Parameter.DepartmentInfo[]{all};
            departments.departmentNum = 1;
            terminal(handle).jni.JavaOnGetDepartmentInfo(departments);
        });
        return true;
    }

    /** Users of the directory, 20 a page; the name filter matches nickname or login name. */
    public boolean queryUsers(long handle, String name, int page, int kind) {
        post(() -> {
            Terminal terminal = terminal(handle);
            List<Parameter.MeetingContactUser> users = new ArrayList<>();
            for (AccountServer.Account account : AccountServer.get().accounts()) {
                boolean match = name == null || name.isEmpty() || account.nickName.contains(name) || account.loginName.contains(name);
                // Kind 2 keeps only accounts that share an ended meeting with the caller, as found
                // by metTogether.
                boolean frequent = kind != 2 || metTogether(terminal.publicParameter.customerId, account.customerId);
                if (match && frequent && account.customerId != terminal.publicParameter.customerId) {
                    Parameter.MeetingContactUser user = new Parameter.MeetingContactUser();
                    user.customerId = account.customerId;
                    user.nickName = account.nickName;
                    user.loginName = account.loginName;
                    user.phone = account.phone;
                    user.email = "";
                    users.add(user);
                }
            }
            // Pages start at 1, and 0 or less counts as 1. With 45 users, page 3 starts at 40 and
            // holds 5; page 4 starts at 45 and is empty.
            int from = Math.min(Math.max(page - 1, 0) * 20, users.size());
            Parameter.MeetingUsers result = new Parameter.MeetingUsers();
            result.pageSize = 20;
            result.numUsers = users.size();
            result.users = users.subList(from, Math.min(from + 20, users.size())).toArray(new Parameter.MeetingContactUser[0]);
            if (kind == 1) {
                terminal.jni.JavaOnGetDepartmentUsers(result);
            } else if (kind == 2) {
                terminal.jni.JavaOnGetFrequentUsers(result);
            } else {
                terminal.jni.JavaOnQueryUsers(result);
            }
        });
        return true;
    }

    private boolean metTogether(int a, int b) {
        // Groups the history by global meeting id, so only ended meetings count, and only while
        // both customers' history items remain undeleted.
        Map<String, List<Integer>> byMeeting = new HashMap<>();
        for (Parameter.MeetingHistoryItem item : mHistory) {
            byMeeting.computeIfAbsent(item.globalMeetingId, k -> new ArrayList<>()).add(item.customerId);
        }
        for (List<Integer> ids : byMeeting.values()) {
            if (ids.contains(a) && ids.contains(b)) {
                return true;
            }
        }
        return false;
    }

    public boolean queryVRScenes(long handle) {
        post(() -> {
            Parameter.VRScenes scenes = new Parameter.VRScenes();
            scenes.scenes = new Parameter.VRScene[VR_TITLES.length];
            for (int i = 0; i < VR_TITLES.length; i++) {
                Parameter.VRScene scene = new Parameter.VRScene();
                scene.id = i + 1;
                scene.mode = VR_MODES[i];
                scene.title = VR_TITLES[i];
                // Every scene gets the same art, with an empty scene URL and desk.
                scene.param = sceneArt().toString();
                scenes.scenes[i] = scene;
            }
            scenes.num = VR_TITLES.length;
            terminal(handle).jni.JavaOnQueryVRScenes(scenes);
        });
        return true;
    }

    /** No scene art is kept here: a scene shows its plain background. */
    private static JSONObject sceneArt() {
        try {
            return new JSONObject().put("scene_url", "").put("scene_desk", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Tells everyone the meeting's virtual scene, with a seat for each VR terminal in joining order, or that it left it. */
    private static void vrBroadcast(Meeting meeting) {
        String event = meeting.vrSceneId == 0 ? Parameter.MeetingPrivilege.CloseVirtualMeeting
                : Parameter.MeetingPrivilege.OpenVirtualMeeting;
        String param = meeting.vrSceneId == 0 ? "" : vrParam(meeting);
        Parameter.MeetingPrivilegeBroadcast broadcast = meetingBroadcast(meeting.creator, event, param);
        each(meeting, null, other -> other.jni.JavaOnMeetingPrivilegeBroadcast(broadcast));
    }

    /** The scene as VirtualSceneData reads it, laid out on a 1920x1080 design: rows of six seats under one logo. */
    private static String vrParam(Meeting meeting) {
        int index = meeting.vrSceneId - 1;
        List<FullCustomerInfo> members = new ArrayList<>();
        for (FullCustomerInfo member : meeting.members.values()) {
            if (member.vrAbility == 1) {
                members.add(member);
            }
        }
        try {
            JSONObject param = new JSONObject();
            param.put("scene_id", meeting.vrSceneId);
            param.put("scene_mode", VR_MODES[index]);
            param.put("scene_param", sceneArt());
            param.put("vr_meeting_theme", meeting.theme);
            param.put("theme_param", new JSONObject().put("layer", 7).put("design_width", 1920).put("design_height", 1080)
                    .put("text_color", "#FFFFFF").put("text_size", 36).put("x", 760).put("y", 150).put("w", 400));
            param.put("assign_seat", 0);
            param.put("logo_list", new JSONArray().put(new JSONObject().put("group", "A").put("url", "")
                    .put("x", 760).put("y", 40).put("w", 400).put("h", 100)));
            JSONArray uuids = new JSONArray();
            JSONArray seats = new JSONArray();
            for (int pos = 1; pos <= VR_SEATS[index]; pos++) {
                FullCustomerInfo member = pos <= members.size() ? members.get(pos - 1) : null;
                // Six seats a row, 280 apart across and 270 down: seat 8 is at x 120 + 1*280 =
                // 400, y 220 + 1*270 = 490. A VR member beyond the seat count gets no seat but
                // stays in uuid_list.
                int x = 120 + (pos - 1) % 6 * 280;
                int y = 220 + (pos - 1) / 6 * 270;
                seats.put(new JSONObject().put("pos", pos).put("use", 1).put("group", "A")
                        .put("uuid", member == null ? "" : rtcUserId(member.customerInfo))
                        .put("name", member == null ? "" : member.meetingNickName)
                        .put("image_info", new JSONObject().put("x", x).put("y", y).put("w", 240).put("h", 200)
                                .put("mic_led_x", 200).put("mic_led_y", 5).put("mic_led_d", 30))
                        .put("card_info", new JSONObject().put("x", x).put("y", y + 200).put("w", 240).put("h", 40)
                                .put("text_w", 240).put("text_h", 40).put("text_size", 24).put("text_color", "#10141B")));
            }
            for (FullCustomerInfo member : members) {
                uuids.put(rtcUserId(member.customerInfo));
            }
            param.put("uuid_list", uuids);
            param.put("seat_list", seats);
            return param.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- appointments and history

    public boolean addMeetingAppointment(long handle, Parameter.MeetingAppointmentParam param) {
        post(() -> {
            Terminal terminal = terminal(handle);
            // A zero or negative length gives ERR_APPOINT_TIME, with no appointment stored.
            if (param.endTime <= param.startTime) {
                terminal.jni.JavaOnAddMeetingAppointment(null, ERR_APPOINT_TIME);
                return;
            }
            Parameter.AppointmentAttend attend = new Parameter.AppointmentAttend();
            attend.appointmentId = mNextAppointmentId++;
            // Without a meeting id, the appointment gets a fresh eight-digit one.
            attend.meetingId = param.meetingId == null || param.meetingId.isEmpty() ? newMeetingId() : param.meetingId;
            fill(attend, param, terminal.publicParameter.customerId);
            mAppointments.put(attend.appointmentId, attend);
            Parameter.AppointmentsInfo info = new Parameter.AppointmentsInfo();
            info.attends = new Parameter.AppointmentAttend[]{attend};
            terminal.jni.JavaOnAddMeetingAppointment(info, 0);
        });
        return true;
    }

    private void fill(Parameter.AppointmentAttend attend, Parameter.MeetingAppointmentParam param, int customerId) {
        attend.customerId = customerId;
        AccountServer.Account owner = AccountServer.get().byId(customerId);
        attend.launchNickName = owner == null ? "" : owner.nickName;
        attend.theme = param.theme;
        attend.startTime = param.startTime;
        attend.endTime = param.endTime;
        attend.meetingType = param.meetingType;
        attend.meetingPassword = param.meetingPassword == null ? "" : param.meetingPassword;
        attend.joinAudioMute = param.joinAudioMute;
        attend.joinVideoMute = param.joinVideoMute;
        attend.isSendSMS = param.isSendSMS;
        attend.meetingScope = param.meetingScope;
        attend.shareWatermark = param.shareWatermark;
        attend.allCanShare = param.allCanShare;
        attend.useMeetingMinutes = param.useMeetingMinutes;
        attend.members = param.members == null ? new Parameter.Attendee[0] : param.members;
        attend.numMember = attend.members.length;
        attend.meetingLink = mBaseUrl + "/join?meetingId=" + attend.meetingId;
    }

    /**
     * The caller's appointments (made by or inviting them) in start-time order: those that start
     * after startTime (the app's cursor: the start of the last one it holds; 0 for the first), 20 a page.
     */
    public boolean getMeetingAppointments(long handle, Parameter.GetAppointmentParam param) {
        post(() -> {
            Terminal terminal = terminal(handle);
            int customerId = terminal.publicParameter.customerId;
            List<Parameter.AppointmentAttend> list = new ArrayList<>();
            for (Parameter.AppointmentAttend attend : mAppointments.values()) {
                boolean invited = attend.customerId == customerId;
                for (Parameter.Attendee member : attend.members) {
                    invited |= member.customerId == customerId;
                }
                // The cursor is exclusive, so appointments that start at the same moment as the
                // last one held are skipped.
                if (invited && attend.startTime > param.startTime) {
                    // The status is written onto the stored appointment and is 1 while its meeting
                    // runs.
                    attend.meetingStatus = mMeetings.containsKey(attend.meetingId) ? 1 : 0;
                    list.add(attend);
                }
            }
            list.sort(Comparator.comparingLong(attend -> attend.startTime));
            // Unlike queryUsers, pages start at 0 here. With 45 matches, page 1 holds 20 to 39 and
            // points to page 2, which holds the last 5 and returns -1.
            int from = Math.min(Math.max(param.page, 0) * 20, list.size());
            Parameter.AppointmentsInfo info = new Parameter.AppointmentsInfo();
            info.attends = list.subList(from, Math.min(from + 20, list.size())).toArray(new Parameter.AppointmentAttend[0]);
            info.nextPage = from + 20 < list.size() ? param.page + 1 : -1;
            terminal.jni.JavaOnGetMeetingAppointment(info);
        });
        return true;
    }

    public boolean updateMeetingAppointment(long handle, Parameter.MeetingAppointmentParam param) {
        post(() -> {
            Terminal terminal = terminal(handle);
            Parameter.AppointmentAttend attend = mAppointments.get(param.appointmentId);
            // Only the creator may change an appointment; others get ERR_APPOINTMENT_NOT_EXIST.
            int code = attend == null || attend.customerId != terminal.publicParameter.customerId ? ERR_APPOINTMENT_NOT_EXIST
                    : param.endTime <= param.startTime ? ERR_APPOINT_TIME : 0;
            if (code == 0) {
                fill(attend, param, attend.customerId);
            }
            terminal.jni.JavaOnUpdateMeetingAppointment(param.appointmentId, code);
        });
        return true;
    }

    public boolean deleteMeetingAppointment(long handle, int appointmentId) {
        post(() -> {
            Terminal terminal = terminal(handle);
            Parameter.AppointmentAttend attend = mAppointments.get(appointmentId);
            boolean ok = attend != null && attend.customerId == terminal.publicParameter.customerId;
            if (ok) {
                mAppointments.remove(appointmentId);
            }
            terminal.jni.JavaOnDeleteMeetingAppointment(appointmentId, ok);
        });
        return true;
    }

    public boolean getMeetingHistoryInfo(long handle, String search) {
        post(() -> {
            Terminal terminal = terminal(handle);
            List<Parameter.MeetingHistoryItem> list = new ArrayList<>();
            // Newest first, all in one answer, with startRow fixed at "0".
            for (int i = mHistory.size() - 1; i >= 0; i--) {
                Parameter.MeetingHistoryItem item = mHistory.get(i);
                boolean match = search == null || search.isEmpty() || item.meetingId.contains(search)
                        || (item.theme != null && item.theme.contains(search));
                if (item.customerId == terminal.publicParameter.customerId && match) {
                    list.add(item);
                }
            }
            Parameter.MeetingHistoryInfo info = new Parameter.MeetingHistoryInfo();
            info.startRow = "0";
            info.historys = list.toArray(new Parameter.MeetingHistoryItem[0]);
            terminal.jni.JavaOnGetMeetingHistoryInfo(info);
        });
        return true;
    }

    public boolean deleteMeetingHistory(long handle, int[] ids) {
        post(() -> {
            Terminal terminal = terminal(handle);
            // True when at least one of the given ids was the caller's item and was removed.
            boolean ok = mHistory.removeIf(item -> item.customerId == terminal.publicParameter.customerId && contains(ids, item.historyId));
            terminal.jni.JavaOnDeleteMeetingHistory(ids, ok);
        });
        return true;
    }

    private static boolean contains(int[] ids, int id) {
        for (int each : ids) {
            if (each == id) {
                return true;
            }
        }
        return false;
    }

    /** The meetings going on now that this customer created or is in. */
    public JSONArray ongoingMeetings(int customerId) {
        return call(() -> {
            JSONArray list = new JSONArray();
            for (Meeting meeting : mMeetings.values()) {
                boolean in = meeting.creator.customerId == customerId;
                for (FullCustomerInfo member : meeting.members.values()) {
                    in |= member.customerInfo.customerId == customerId;
                }
                if (in) {
                    AccountServer.Account creator = AccountServer.get().byId(meeting.creator.customerId);
                    list.put(new JSONObject().put("customerId", String.valueOf(meeting.creator.customerId))
                            .put("meetingId", meeting.meetingId).put("globalMeetingId", meeting.globalMeetingId)
                            .put("launchType", meeting.appointmentId > 0 ? 1 : 0).put("meetingStatus", 1)
                            .put("meetingTheme", meeting.theme).put("startTime", meeting.createTime)
                            .put("attendeesNum", meeting.members.size())
                            .put("nickName", creator == null ? "" : creator.nickName));
                }
            }
            return list;
        });
    }

    // ---------------------------------------------------------------- short links

    public boolean getShortUrl(long handle, String longUrl, int requestId) {
        post(() -> {
            Terminal terminal = terminal(handle);
            if (longUrl == null || !longUrl.matches("https?://.+")) {
                status(terminal, ERR_REQUEST_PARAMS, Parameter.NativeMethodId.GetShortUrlID);
                return;
            }
            terminal.jni.JavaOnGetShortUrl(shorten(longUrl), requestId);
        });
        return true;
    }

    /** The same long link always gets the same short one. */
    public synchronized String shorten(String longUrl) {
        for (Map.Entry<String, String> entry : mShortUrls.entrySet()) {
            if (entry.getValue().equals(longUrl)) {
                return mBaseUrl + "/s/" + entry.getKey();
            }
        }
        // The link count plus one in base 36, then a random base-36 number from 0 to 1295: the
        // third link with a draw of 100 gives code "32s".
        String code = Integer.toString(mShortUrls.size() + 1, 36) + Integer.toString(mRandom.nextInt(36 * 36), 36);
        mShortUrls.put(code, longUrl);
        return mBaseUrl + "/s/" + code;
    }

    public synchronized String expand(String code) {
        return mShortUrls.get(code);
    }

    // ---------------------------------------------------------------- cloud records

    private void stopRecord(Meeting meeting) {
        if (meeting.recordStart == 0) {
            return;
        }
        CloudRecord record = null;
        for (CloudRecord each : mCloudRecords) {
            // The folder is found by global meeting id, so a later stop in the same meeting adds
            // file "-2" to the same folder.
            if (each.folder.globalMeetingId.equals(meeting.globalMeetingId)) {
                record = each;
            }
        }
        if (record == null) {
            record = new CloudRecord(meeting.creator.customerId);
            record.folder.meetingId = meeting.meetingId;
            record.folder.globalMeetingId = meeting.globalMeetingId;
            record.folder.name = meeting.theme == null || meeting.theme.isEmpty() ? meeting.meetingId : meeting.theme;
            record.folder.startTime = meeting.recordStart;
            mCloudRecords.add(record);
        }
        Parameter.CloudRecordFile file = new Parameter.CloudRecordFile();
        file.id = mNextRecordFileId++;
        // Whole seconds since the start; a pause does not stop this clock, so a start 90500 ms ago
        // gives 90.
        file.duration = (int) ((System.currentTimeMillis() - meeting.recordStart) / 1000);
        file.name = record.folder.name + "-" + (record.files.size() + 1);
        file.status = 1;
        file.url = mBaseUrl + "/record/" + file.id;
        record.files.add(file);
        record.folder.count = record.files.size();
        record.folder.totalDuration += file.duration;
        meeting.recordStart = 0;
        meeting.state.cloudRecordStatus = 0;
    }

    private boolean hasRecord(String meetingId) {
        for (CloudRecord record : mCloudRecords) {
            if (record.folder.meetingId.equals(meetingId)) {
                return true;
            }
        }
        return false;
    }

    public Parameter.CloudRecordResult getCloudRecordFolders(long handle, Parameter.CloudRecordQueryParam param) {
        return call(() -> {
            Terminal terminal = terminal(handle);
            Parameter.CloudRecordResult result = new Parameter.CloudRecordResult();
            if (account(terminal) == null) {
                result.ret = ERR_INVALID_TOKEN;
                return result;
            }
            List<Parameter.CloudRecordFolder> folders = new ArrayList<>();
            for (CloudRecord record : mCloudRecords) {
                if (record.customerId == terminal.publicParameter.customerId
                        && (param.meetingId == null || param.meetingId.isEmpty() || param.meetingId.equals(record.folder.meetingId))) {
                    folders.add(record.folder);
                    result.usedSize += record.folder.totalSize;
                }
            }
            result.queryType = param.queryType;
            // The right space is fixed at 1024 for every account.
            result.rightSpace = 1024;
            result.folders = folders.toArray(new Parameter.CloudRecordFolder[0]);
            return result;
        });
    }

    public Parameter.CloudRecordFile[] getCloudRecordFiles(long handle, String folderId) {
        return call(() -> {
            for (CloudRecord record : mCloudRecords) {
                // The folder id is the meeting's global id, and only the folder's owner gets its
                // files.
                if (record.folder.globalMeetingId.equals(folderId) && record.customerId == terminal(handle).publicParameter.customerId) {
                    return record.files.toArray(new Parameter.CloudRecordFile[0]);
                }
            }
            return new Parameter.CloudRecordFile[0];
        });
    }

    public Parameter.DeleteCloudFolderResult deleteCloudRecordFolders(long handle, String folderIds) {
        return call(() -> {
            Parameter.DeleteCloudFolderResult result = new Parameter.DeleteCloudFolderResult();
            // Ids are comma-separated; each one counts in total, and only the caller's own folders
            // are deleted.
            for (String id : folderIds.split(",")) {
                result.total++;
                int customerId = terminal(handle).publicParameter.customerId;
                if (mCloudRecords.removeIf(r -> r.customerId == customerId && r.folder.globalMeetingId.equals(id))) {
                    result.deleted++;
                }
            }
            return result;
        });
    }

    // ---------------------------------------------------------------- pairing

    /** The TV's pair code; a new one replaces the old when asked for. */
    public Parameter.PairCodeInfo pairApplyCode(long handle, boolean renew) {
        return call(() -> {
            Terminal terminal = terminal(handle);
            Pairing pairing = null;
            for (Pairing each : mPairings.values()) {
                // There is at most one pairing per TV handle; renewing drops the old code with its
                // pairing.
                if (each.tv.handle == handle) {
                    pairing = each;
                }
            }
            if (pairing != null && renew) {
                mPairings.remove(pairing.code);
                pairing = null;
            }
            if (pairing == null) {
                String code;
                do {
                    code = String.format("%06d", mRandom.nextInt(1000000));
                } while (mPairings.containsKey(code));
                pairing = new Pairing(code, terminal, "tv-" + terminal.publicParameter.deviceId);
                mPairings.put(code, pairing);
            }
            return pairInfo(pairing, pairing.tvUserId);
        });
    }

    /** The phone enters the TV's code: it becomes the TV's one paired phone. */
    public Parameter.PairCodeInfo pairCheckCode(long handle, String code) {
        return call(() -> {
            Terminal terminal = terminal(handle);
            Pairing pairing = mPairings.get(code);
            Parameter.PairCodeInfo info = new Parameter.PairCodeInfo();
            if (pairing == null) {
                info.result = ERR_PAIR_CODE_INVALID;
                return info;
            }
            ComCustomerInfo phone = terminal.info();
            // A phone that has already paired may check the code again; any other phone gets
            // ERR_PAIR_CODE_USED.
            if (pairing.phone != null && !key(pairing.phone).equals(key(phone))) {
                info.result = ERR_PAIR_CODE_USED;
                return info;
            }
            pairing.phone = phone;
            pairing.phoneUserId = "phone-" + phone.deviceId;
            pairing.pairTime = System.currentTimeMillis();
            return pairInfo(pairing, pairing.phoneUserId);
        });
    }

    public int pairRemoveCode(long handle, String code) {
        return call(() -> {
            if (mPairings.remove(code) == null) {
                return ERR_PAIR_CODE_INVALID;
            }
            // Removing the code also releases its IM group "pair-" plus the code.
            ImServer.get().release("pair-" + code);
            return 0;
        });
    }

    public Parameter.PairRelationInfo pairGetRelation(long handle, String code) {
        return call(() -> {
            Pairing pairing = mPairings.get(code);
            Parameter.PairRelationInfo info = new Parameter.PairRelationInfo();
            if (pairing == null) {
                info.result = ERR_PAIR_CODE_INVALID;
                return info;
            }
            info.pairTime = pairing.pairTime;
            Parameter.PairDevice tv = new Parameter.PairDevice();
            tv.userId = pairing.tvUserId;
            tv.deviceId = pairing.tv.publicParameter.deviceId;
            tv.deviceType = pairing.tv.publicParameter.deviceType;
            tv.deviceName = "TV";
            if (pairing.phone == null) {
                info.devices = new Parameter.PairDevice[]{tv};
            } else {
                Parameter.PairDevice phone = new Parameter.PairDevice();
                phone.userId = pairing.phoneUserId;
                phone.deviceId = pairing.phone.deviceId;
                phone.deviceType = pairing.phone.deviceType;
                phone.deviceName = "phone";
                info.devices = new Parameter.PairDevice[]{tv, phone};
            }
            return info;
        });
    }

    /** 0 on the public cloud, 1 on a private one. */
    public int pairConfirm(long handle) {
        return call(() -> {
            Terminal terminal = terminal(handle);
            return terminal.publicParameter != null && terminal.publicParameter.privatization == 1 ? 1 : 0;
        });
    }

    private Parameter.PairCodeInfo pairInfo(Pairing pairing, String userId) {
        Parameter.PairCodeInfo info = new Parameter.PairCodeInfo();
        info.pairCode = pairing.code;
        info.business = "pair";
        info.groupId = "pair-" + pairing.code;
        info.userId = userId;
        info.guid = "pair-" + pairing.code;
        info.tokenCreate = System.currentTimeMillis() / 1000;
        // Times are in seconds, with a 24-hour lifetime: a token made at 1000 expires at 87400.
        info.tokenExpire = info.tokenCreate + 24 * 3600;
        info.token = ImServer.get().issueToken(info.groupId, userId, info.tokenExpire);
        ImServer.get().announceMembers(info.groupId);
        info.result = 0;
        return info;
    }

    /** An IM token for one member of a group (meeting chat, calls). */
    public Parameter.IMTokenInfo groupMemberToken(long handle, String groupId, String userId) {
        return call(() -> {
            Parameter.IMTokenInfo info = new Parameter.IMTokenInfo();
            // Only the caller's login token is checked; a token is issued for any group and user
            // id.
            if (account(terminal(handle)) == null) {
                info.errorCode = ERR_INVALID_TOKEN;
                info.errorInfo = "invalid token";
                return info;
            }
            info.tokenCreateTs = System.currentTimeMillis() / 1000;
            info.tokenExpiredTs = info.tokenCreateTs + 24 * 3600;
            info.token = ImServer.get().issueToken(groupId, userId, info.tokenExpiredTs);
            return info;
        });
    }
}

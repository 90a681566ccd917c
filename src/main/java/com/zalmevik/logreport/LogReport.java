/*
 * Builds RTC quality, stall, error and user-action events as JSON and passes them to a native
 * reporting context that is held by one process-wide instance. Setters store identity and
 * environment values, which CreateHashMap stamps onto every event. Initialize creates the native
 * context, and every Report method does nothing until that context exists and reporting is
 * switched on. Cumulative engine counters become per-report values through LogReportStat objects
 * kept per stream, direction and layer in reportGroups. Every event ends in ReportJson, which
 * holds lock_ around the native call, and QoS events are also copied to an optional QosListener.
 */
package com.zalmevik.logreport;

import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.zalnovia.android.kit.HiCloudLog;
import com.zalmevik.zalnovia.android.kit.HostReplaceUtil;
import com.zalmevik.zalnovia.android.kit.engine.HiCloudRTCBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Holds the native handle plus all session state that stamps each event, so every caller shares
 * one instance obtained through Get().
 */
public class LogReport {
    private static final String TAG = "RtcLogReport";

    private static final int NETMODE_WIRED = 1;
    private static final int NETMODE_WIFI = 2;
    private static final int NETMODE_3G = 3;
    private static final int NETMODE_4G = 4;
    private static final int NETMODE_5G = 5;

    /**
     * Event codes passed both as the eventcode field and as the first argument of ReportJson; up
     * QoS reports use CODE_QOSUP, down QoS reports use CODE_QOSDOWN, and each other report type
     * has its own code.
     */
    private static final String CODE_QOSUP = "203001";
    private static final String CODE_QOSDOWN = "203003";
    private static final String CODE_AUDIOSTUCK = "203005";
    private static final String CODE_VIDEOSTUCK = "203007";
    private static final String CODE_P2PDELAY = "203009";
    private static final String CODE_ERROR = "203011";
    private static final String CODE_ACTION = "203013";

    /**
     * Initialize picks one of these two keys from device_type_ and gives it to the native context.
     */
    private static final String V_APPKEY_TV = "YOUR_TV_APP_KEY";
    private static final String V_APPKEY_PHONE = "YOUR_PHONE_APP_KEY";

    /**
     * Sent as the version and logstamp fields of every event built by CreateHashMap.
     */
    private static final String V_VERSION = "1.6";
    private static final String V_STAMP = "154";

    /**
     * Initialize chooses between these according to privatization_ and passes the choice through
     * HostReplaceUtil.processUrl before giving it to the native context.
     */
    private static final String URL_PUB = "https://api-gps-pub.example/log/get_dotexception_strategy";
    private static final String URL_PRIV = "https://api-gps-priv.example/log/get_dotexception_strategy";
    /**
     * When Initialize receives exactly this string as dbPath, it passes it through unchanged
     * instead of appending a database file name.
     */
    public static final String PATH_MEMORY = ":memory:";

    /**
     * Guards the native context in ReportJson and Privatization so that a context cannot be
     * destroyed while a report is being written to it.
     */
    ReentrantLock lock_ = new ReentrantLock();
    /**
     * Native handle from LogReportNative; 0 means no context, and every Report method checks it
     * before doing any work.
     */
    private long log_report_ctx_ = 0;
    /**
     * Must be true before Initialize, which otherwise refuses to create the context; it is also
     * checked again on every report.
     */
    private boolean enable_report_ = false;
    private boolean privatization_ = false;
    private String room_id_ = "";
    private String user_id_ = "";
    private String user_name_ = "";
    private String device_id_ = "";
    private String serviceId = "";
    private String sessionId = "";
    private String bmcsIp = "";
    private String localMfsIp = "";
    /*samples per second*/
    private int sampleRate = -1;
    private String dnsIp_ = "";
    private String extraIpList_ = "";

    /**
     * Default of 1 selects the TV app key in Initialize unless UpdateDeviceType changes it first.
     */
    private int device_type_ = 1;
    /**
     * updateNetMode stores any int without checking it against the NETMODE constants.
     */
    private int net_mode_ = NETMODE_WIFI;

    private int cpu_percent_ = 0;
    private int memory_size_ = 0;
    /**
     * Assumed spacing between QoS reports; the bit rates derived in ReportQosUpAudio and
     * ReportQosDownAudio are only right if the caller reports at this interval.
     */
    private long qosInterval = 5000L;// ms

    /**
     * Shared by both stuck reports as the aggregation window and as the gap after which a stream
     * is treated as having resumed from a pause.
     */
    private static final long kMaxReportStuckIntervalInMs = 30 * 1000;  // 30 seconds

    private QosListener qosListener;
    /**
     * Keyed by stream id; each group holds the LogReportStat objects that carry counter baselines
     * and stuck totals between calls for that stream.
     */
    private final HashMap<String, LogReportGroup> reportGroups = new HashMap<>();
    /**
     * Maps a peer user id to its device type, stored as text so that it can be written straight
     * into event maps; unknown peers yield null.
     */
    private final HashMap<String, String> peerDeviceTypeMap = new HashMap<>();

    /**
     * Each constant carries its string key, which key() returns so callers can put it into a
     * report field.
     */
    public enum ErrorCode {
        CAPTURER("1"),      //1 Capture
        ENCODER("2"),       //2 Encode
        SENDER("3"),        //3 Sending
        RECEIVER("4"),      //4 Receiving
        RTPDEMUX("5"),      //5 RTP de-packetization
        DECODER("6"),       //6 decoding
        RENDER("7");        //7 play

        String key;

        ErrorCode(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    /**
     * Annotation type used only as a holder of string constants for the errtype field.
     */
    public @interface ErrorType {
        String OTHER = "3";
        String AUDIO = "1";
        String VIDEO = "2";
    }

    /**
     * String constants for connection error codes, passed as errCode to ReportError by callers.
     */
    public @interface ConErrorCode {
        String UPLOAD_WEAK = "7";   // upstream bandwidth is too weak
        String SUBSCRIBE_ICE_FAIL = "6";    // downlink ICE failure
        String PUBLISH_ICE_FAIL = "5";  // uplink ICE failure
        String SUBSCRIBE_FAIL = "4";   // subscribing failed
        String PUBLISH_FAIL = "3";  // publishing failed
        String SIGNAL_ERROR = "2";    // Signaling exceptions
        String GET_TOKEN_FAIL = "1";    // Failed to obtain the token.
    }

    /**
     * Values for the userevent field; ReportUserEvent marks its event parameter with this
     * annotation.
     */
    public @interface UserEvent {
        String JOIN_ROOM = "1";
        String LEAVE_ROOM = "2";
        String PUBLISHED = "3";
        String UNPUBLISHED = "4";
        String SUBSCRIBED = "5";
        String UNSUBSCRIBED = "6";
        String UPLOADED = "7";
        String DOWNLOADED = "8";
    }

    /**
     * Returns the one shared instance, which the holder class creates when Get() is first called;
     * the JVM runs that class initialisation only once, even across threads.
     */
    public static LogReport Get() {
        return SingletonLogReport.instance;
    }

    private static class SingletonLogReport {
        private static LogReport instance = new LogReport();
    }

    /**
     * Private so that Get() is the only way to reach the instance.
     */
    private LogReport() {
    }

    public void setDnsIp(String dnsIp) {
        this.dnsIp_ = dnsIp;
    }

    public void setExtraIpInfo(String extraIpList) {
        this.extraIpList_ = extraIpList;
    }

    /**
     * Needs LogOnOff(true) and a non-empty device id beforehand; set Privatization and
     * UpdateDeviceType first too, because they pick the file, URL and key used here. Returns early
     * if a context already exists, so calling it again only has an effect after Privatization has
     * dropped the context.
     */
    public void Initialize(String dbPath) {
        if (log_report_ctx_ != 0) {
            HiCloudLog.w(TAG, "is already initialized!");
            return;
        }

        if (!enable_report_) {
            HiCloudLog.e(TAG, "is already disabled!");
            return;
        }

        if (TextUtils.isEmpty(dbPath)) {
            HiCloudLog.e(TAG, "dbPath is empty!");
            return;
        }

        if (TextUtils.isEmpty(device_id_)) {
            HiCloudLog.e(TAG, "deviceId is empty!");
            return;
        }

        // Device types 2, 7 and 20 use the phone key; every other value, including the default 1,
        // uses the TV key.
        String appKey = ((device_type_ == 2) || (device_type_ == 7) || (device_type_ == 20)) ? V_APPKEY_PHONE : V_APPKEY_TV;
        // The file name is appended with no separator, so a directory path must already end in
        // one, e.g. "/data/app/files/" becomes "/data/app/files/QosLogPub.sqlite" when
        // privatization is off.
        if (!TextUtils.equals(PATH_MEMORY, dbPath)) {
            dbPath += privatization_ ? "QosLogPriv.sqlite" : "QosLogPub.sqlite";
        }
        String url = HostReplaceUtil.processUrl(privatization_ ? URL_PRIV : URL_PUB);
        HiCloudLog.i(TAG, "Initialize, db:" + dbPath + " deviceId:" + device_id_ + " appKey:" + appKey + " url:" + url);
        // Passes the current DNS and extra IP settings, so setDnsIp and setExtraIpInfo only take
        // effect if called before this point.
        log_report_ctx_ = LogReportNative.Get().initialize(dbPath, device_id_, appKey, url, dnsIp_, extraIpList_);
        // On failure the handle stays 0, which leaves every report method disabled until
        // Initialize succeeds on a later call.
        if (log_report_ctx_ == 0) {
            HiCloudLog.i(TAG, "Initialize failed!");
        }
    }

    public void setQosListener(QosListener qosListener) {
        this.qosListener = qosListener;
    }

    /**
     * Turning reporting off stops reports at once, because each report checks this flag, but the
     * native context is kept.
     */
    public void LogOnOff(boolean enable) {
        enable_report_ = enable;
    }

    /**
     * When the mode changes while a context exists, the context is destroyed and its handle
     * cleared, so reporting stays off until Initialize is called again with the new mode's file
     * and URL. If no context exists, only the flag is stored, ready for the next Initialize.
     */
    public void Privatization(boolean privatization) {
        lock_.lock();
        try {
            if ((privatization_ != privatization) && (log_report_ctx_ != 0)) {
                HiCloudLog.i(TAG, "privatization changed " + privatization_ + " --> " + privatization);
                LogReportNative.Get().destroy(log_report_ctx_);
                log_report_ctx_ = 0;
            }
            privatization_ = privatization;
        } catch (Exception e) {
            HiCloudLog.w(TAG, "privatization changed exception:" + e);
        } finally {
            lock_.unlock();
        }
    }

    public void updateCpu(int cpu) {
        cpu_percent_ = cpu;
    }

    public void updateMemory(int memory) {
        memory_size_ = memory;
    }

    public void updateNetMode(int netMode) {
        net_mode_ = netMode;
    }

    public void UpdateDeviceId(String deviceId) {
        device_id_ = deviceId;
    }

    public void UpdateDeviceType(int deviceType) {
        device_type_ = deviceType;
    }

    public int getDeviceType() {
        return device_type_;
    }

    public void UpdateRoomId(String roomId) {
        room_id_ = roomId;
    }

    public void UpdateUserId(String userId) {
        user_id_ = userId;
    }

    public void UpdateUserName(String userName) {
        user_name_ = userName;
    }

    public void updateBMCS(String bmcsIp) {
        this.bmcsIp = bmcsIp;
    }

    public void updateLocalMFS(String mfsIp) {
        this.localMfsIp = mfsIp;
    }

    public void updateSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Dropping a stream's group discards its counter baselines and stuck totals; a later report
     * for the same id starts with a new group from GetLastStat.
     */
    public void cleanUp(String streamId) {
        synchronized (reportGroups) {
            reportGroups.remove(streamId);
        }
    }

    public void updateServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Replaces any earlier type for the peer; the int is stored as its decimal string.
     */
    public void addPeerDeviceTypeMap(String peerUserId, int deviceType) {
        synchronized (peerDeviceTypeMap) {
            peerDeviceTypeMap.remove(peerUserId);
            peerDeviceTypeMap.put(peerUserId, String.valueOf(deviceType));
        }
    }

    /**
     * Returns null for a peer that was never added or was removed, and that null is what the QoS,
     * stuck, error and action reports then put under peerdevicetype.
     */
    public String getPeerDeviceTypeMap(String peerUserId) {
        synchronized (peerDeviceTypeMap) {
            return peerDeviceTypeMap.get(peerUserId);
        }
    }

    public void subPeerDeviceTypeMap(String peerUserId) {
        synchronized (peerDeviceTypeMap) {
            peerDeviceTypeMap.remove(peerUserId);
        }
    }

    public void UpdateSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Logs each payload through android.util.Log before the checks, so payloads are logged even
     * when reporting is disabled. Exceptions from the native call are logged and swallowed, so a
     * failed write never reaches the caller.
     */
    public void ReportJson(String eventCode, String json) {
        Log.i(TAG, " ReportJson:" + eventCode + " -> " + json);
        lock_.lock();
        try {
            if ((log_report_ctx_ != 0) && (enable_report_)) {
                LogReportNative.Get().reportJson(log_report_ctx_, eventCode, json);
            }
        } catch (Exception e) {
            HiCloudLog.w(TAG, "ReportJson exception:" + e);
        } finally {
            lock_.unlock();
        }
    }

    /**
     * Builds one up-link audio QoS event from the engine's stats map. Counters are converted to
     * per-report values through the stream's audio-up stat, while other fields are copied only
     * when present in params.
     */
    public void ReportQosUpAudio(HashMap<String, String> params) {
        if ((log_report_ctx_ != 0) && (enable_report_)) {
            // Audio up-link always uses layer 0 of the stream's group.
            LogReportStat logReportStat = GetLastStat(Value(params, "streamid"), LogReportGroup.LogReporGroupType.kLogGroupAudioUp, 0);
            HashMap<String, String> values = CreateHashMap(CODE_QOSUP);

            values.put("mediatype", "audio");

            copy(params, values, "streamid");
            copy(params, values, "streamtype");
            copy(params, values, "ssrc");
            copy(params, values, "bwtransmit");
            copy(params, values, "bwretransmit");

            copy(params, values, "bwtarget");
            copy(params, values, "bwactual");
            copy(params, values, "codec");
            // Example: if the returned delta is 62500 bytes and qosInterval is 5000 ms, bwsend is
            // 62500 * 8 * 1000 / 5000 = 100000 bits per second.
            long bytessent = DiffLong(logReportStat, LogReportStat.LogStatValueName.kValueNameBytesSent, params, "bytessent");
            values.put("bytessent", String.valueOf(bytessent));
            values.put("bwsend", String.valueOf(bytessent * 8 * 1000 / qosInterval));
            values.put("pktssent", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePktsSent, params, "pktssent"));
            values.put("pktslost", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePktsLost, params, "pktslost"));
            copy(params, values, "rtt");

            copy(params, values, "audiolevel");
            copy(params, values, "mute");
            copy(params, values, "restecho");
            copy(params, values, "restechomax");
            copy(params, values, "innoise");
            copy(params, values, "outnoise");

            // Fields that only video fills in are written as -1 here.
            values.put("remb", "-1");
            values.put("layerindex", "-1");
            values.put("width", "-1");

            values.put("height", "-1");
            values.put("fps", "-1");
            values.put("pli", "-1");
            values.put("fir", "-1");
            values.put("fpscap", "-1");
            values.put("nack", "-1");
            values.put("encodetime", "-1");
            values.put("peerdevicetype", "-1");

            // The listener receives a copy with the raw pktslost and pktssent values from params
            // in place of the per-report values, plus the MFS address and sample rate; the JSON
            // keeps the per-report values.
            if (qosListener != null) {
                HashMap<String, String> qosQoS = new HashMap<>(values);
                copy(params, qosQoS, "pktslost");
                copy(params, qosQoS, "pktssent");
                qosQoS.put("mfsip", localMfsIp);
                qosQoS.put("samplerate", String.valueOf(sampleRate));
                qosListener.onQos(true, false, qosQoS);
            }

            ReportJson(CODE_QOSUP, new JSONObject(values).toString());
        }
    }

    /**
     * Each list element is one encoded layer and its position is used as the layer index, so the
     * order of the list decides which stat object and layerindex each element gets. The same
     * header and counter handling as the audio up report is repeated for each layer.
     */
    public void ReportQosUpVideo(List<HashMap<String, String>> params) {
        if ((log_report_ctx_ != 0) && (enable_report_)) {
            int index = 0;
            for (HashMap<String, String> item : params) {
                // A separate stat per layer keeps each layer's counter baselines apart; swapping
                // layer order between calls would mix them.
                LogReportStat logReportStat = GetLastStat(Value(item, "streamid"), LogReportGroup.LogReporGroupType.kLogGroupVideoUp, index);
                HashMap<String, String> values = CreateHashMap(CODE_QOSUP);

                copy(item, values, "mediatype");

                copy(item, values, "streamid");
                copy(item, values, "streamtype");

                copy(item, values, "ssrc");
                // Unlike audio, bwsend here is copied from the engine rather than derived from the
                // byte delta.
                copy(item, values, "bwsend");
                copy(item, values, "bwtransmit");
                copy(item, values, "bwretransmit");

                copy(item, values, "bwtarget");
                copy(item, values, "bwactual");
                copy(item, values, "codec");

                copy(item, values, "width");
                copy(item, values, "height");
                copy(item, values, "encodetime");

                values.put("layerindex", String.valueOf(index));
                values.put("bytessent", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNameBytesSent, item, "bytessent"));
                values.put("pktssent", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePktsSent, item, "pktssent"));
                values.put("pktslost", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePktsLost, item, "pktslost"));
                values.put("fir", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNameFIR, item, "fir"));
                values.put("pli", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePLI, item, "pli"));
                values.put("nack", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNameNack, item, "nack"));
                copy(item, values, "remb");
                copy(item, values, "rtt");

                copy(item, values, "fpscap");
                copy(item, values, "fps");
                copy(item, values, "mute");

                // Audio-only fields are written as -1 for video.
                values.put("audiolevel", "-1");
                values.put("restecho", "-1");
                values.put("restechomax", "-1");
                values.put("innoise", "-1");
                values.put("outnoise", "-1");
                values.put("peerdevicetype", "-1");

                if (qosListener != null) {
                    HashMap<String, String> qosQoS = new HashMap<>(values);
                    copy(item, qosQoS, "pktslost");
                    copy(item, qosQoS, "pktssent");
                    // Only layer 0 carries netqu, read from the value that onStreamNetQuality
                    // stores on that same stat object, with -1 passed as the second argument of
                    // peek.
                    if (index == 0) {
                        qosQoS.put("netqu", String.valueOf(logReportStat.peek(LogReportStat.LogStatValueName.NetQualityUp, -1L)));
                    }
                    qosQoS.put("mfsip", localMfsIp);
                    qosListener.onQos(true, true, qosQoS);
                }

                ReportJson(CODE_QOSUP, new JSONObject(values).toString());
                index++;
            }
        }
    }

    /**
     * Builds one down-link audio QoS event; mfsIp is only passed on to the listener and does not
     * appear in the JSON.
     */
    public void ReportQosDownAudio(HashMap<String, String> item, String mfsIp) {
        if ((log_report_ctx_ != 0) && (enable_report_)) {
            // Uses the same stat object as ReportStuckAudio for the stream, so both reports share
            // it and keep their counters under different value names.
            LogReportStat logReportStat = GetLastStat(Value(item, "streamid"), LogReportGroup.LogReporGroupType.kLogGroupAudioDown, 0);
            HashMap<String, String> values = CreateHashMap(CODE_QOSDOWN);

            values.put("mediatype", "audio");

            copy(item, values, "streamid");
            copy(item, values, "streamtype");

            copy(item, values, "ssrc");
            copy(item, values, "bwtransmit");
            copy(item, values, "bwretransmit");
            copy(item, values, "codec");
            long bytesrcvd = DiffLong(logReportStat, LogReportStat.LogStatValueName.kValueNameBytesRecv, item, "bytesrcvd");
            values.put("bytesrcvd", String.valueOf(bytesrcvd));
            // Same conversion as the up-link: a delta of 31250 bytes over 5000 ms gives 31250 *
            // 8000 / 5000 = 50000 bits per second.
            values.put("bwrecv", String.valueOf(bytesrcvd * 8 * 1000 / qosInterval));
            values.put("pktsrcvd", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePktsRecv, item, "pktsrcvd"));
            values.put("pktslost", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePktsLost, item, "pktslost"));
            copy(item, values, "delay");
            copy(item, values, "jitter");
            copy(item, values, "remb");
            copy(item, values, "audiolevel");
            copy(item, values, "mute");
            copy(item, values, "peeruserid");

            // Device type comes from peerDeviceTypeMap, so it is only filled if
            // addPeerDeviceTypeMap was called for that peer beforehand.
            values.put("peerdevicetype", getPeerDeviceTypeMap(Value(item, "peeruserid")));
            values.put("layerindex", "-1");
            values.put("width", "-1");
            values.put("height", "-1");
            values.put("fps", "-1");
            values.put("pli", "-1");
            values.put("fir", "-1");
            values.put("nack", "-1");
            values.put("framesdropped", "-1");
            values.put("fpsout", "-1");

            if (qosListener != null) {
                HashMap<String, String> qosQoS = new HashMap<>(values);
                copy(item, qosQoS, "pktslost");
                copy(item, qosQoS, "pktsrcvd");
                qosQoS.put("mfsip", mfsIp);
                qosListener.onQos(false, false, qosQoS);
            }

            ReportJson(CODE_QOSDOWN, new JSONObject(values).toString());
        }
    }

    /**
     * Builds one down-link video QoS event; counters are turned into per-report values and display
     * fields are copied as given.
     */
    public void ReportQosDownVideo(HashMap<String, String> item, String mfsIp) {
        if ((log_report_ctx_ != 0) && (enable_report_)) {
            // Counters are kept on layer 0 whatever layerindex the item carries, so a change of
            // received layer keeps the same baselines.
            LogReportStat logReportStat = GetLastStat(Value(item, "streamid"), LogReportGroup.LogReporGroupType.kLogGroupVideoDown, 0);
            HashMap<String, String> values = CreateHashMap(CODE_QOSDOWN);

            copy(item, values, "mediatype");

            copy(item, values, "streamid");
            copy(item, values, "streamtype");
            copy(item, values, "layerindex");
            copy(item, values, "ssrc");

            // bwrecv is copied from the engine here, not derived from the byte delta as in the
            // audio down report.
            copy(item, values, "bwrecv");
            copy(item, values, "bwtransmit");
            copy(item, values, "bwretransmit");
            copy(item, values, "codec");

            values.put("bytesrcvd", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNameBytesRecv, item, "bytesrcvd"));
            values.put("pktsrcvd", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePktsRecv, item, "pktsrcvd"));
            values.put("pktslost", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePktsLost, item, "pktslost"));

            values.put("framesdropped", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNameFrameDrop, item, "framesdropped"));

            copy(item, values, "width");
            copy(item, values, "height");
            copy(item, values, "fps");
            copy(item, values, "fpsout");

            values.put("fir", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNameFIR, item, "fir"));
            values.put("pli", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNamePLI, item, "pli"));
            values.put("nack", DiffValue(logReportStat, LogReportStat.LogStatValueName.kValueNameNack, item, "nack"));

            copy(item, values, "remb");
            copy(item, values, "delay");
            copy(item, values, "jitter");
            copy(item, values, "mute");
            copy(item, values, "peeruserid");

            values.put("peerdevicetype", getPeerDeviceTypeMap(Value(item, "peeruserid")));
            values.put("audiolevel", "-1");

            // As in the other QoS reports, the listener gets raw cumulative pktslost and pktsrcvd
            // and the MFS address.
            if (qosListener != null) {
                HashMap<String, String> qosQoS = new HashMap<>(values);
                copy(item, qosQoS, "pktslost");
                copy(item, qosQoS, "pktsrcvd");
                qosQoS.put("mfsip", mfsIp);
                qosListener.onQos(false, true, qosQoS);
            }

            ReportJson(CODE_QOSDOWN, new JSONObject(values).toString());
        }
    }

    /**
     * Accumulates audio stall counts and durations, plus unmuted play time, for a stream, and
     * emits one event once at least 30 seconds have passed since the last report or window reset.
     * It must be called repeatedly, because totals and timestamps carry over between calls in the
     * stream's audio-down stat.
     */
    public void ReportStuckAudio(HashMap<String, String> item) {
        if ((log_report_ctx_ != 0) && (enable_report_)) {
            String streamid = Value(item, "streamid");

            // Missing or unparsable fields read as 0, so an absent mute flag is treated as
            // unmuted.
            long mute = LongValue(item, "mute");
            long interruption_count = LongValue(item, "interruption_count");
            long interruption_duration = LongValue(item, "interruption_duration");

            LogReportStat logReportStat = GetLastStat(streamid, LogReportGroup.LogReporGroupType.kLogGroupAudioDown, 0);
            HashMap<String, String> values = CreateHashMap(CODE_AUDIOSTUCK);

            // The values returned for the engine's interruption count and duration are what get
            // added to the window totals below.
            long stuckCount = logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckCount, interruption_count);
            long stuckDuration = logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckDuration, interruption_duration);
            long mState = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameMuteState);

            long sc = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameStuckCountResult);
            long sd = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameStuckDurationResult);
            if (stuckCount > 0) {
                HiCloudLog.i(TAG, "audio stuck " + streamid + " count=" + stuckCount + " dur=" + stuckDuration + " total_count=" + sc + " total_dur=" + sd + " mute=" + mute);
            }
            long cur = System.currentTimeMillis();
            long rt = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameReportTime);
            // A report time of 0 is treated as the first call for this stream: it starts the
            // window and the play clock without adding any stall.
            if (rt == 0) {
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameReportTime, cur);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameLastTime, cur);
            } else {
                // While muted, and on the first unmuted call after a mute, stalls are not added to
                // the totals; only the mute state is updated, so stalls around a mute change are
                // left out.
                if (mute == 1) {
                    logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameMuteState, 1);
                } else {
                    if (mState == 1) {
                        logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameMuteState, 0);
                    } else {
                        logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckCountResult, sc + stuckCount);
                        logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckDurationResult, sd + stuckDuration);
                    }
                }
            }
            long last_time = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameLastTime);
            // Time since the previous call; it is 0 on the first call because the last time was
            // just set to now.
            long frameDuration = cur - last_time;
            long pd = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNamePlayDuration);
            // Play duration grows only for unmuted intervals, e.g. calls at 0, 5 s and 10 s with
            // mute=0 add 5000 ms each time.
            if (mute == 0) {
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNamePlayDuration, pd + frameDuration);
            }
            logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameLastTime, cur);

            // A gap of 30 s or more between calls restarts the window and zeroes the totals rather
            // than reporting a span that covered the pause.
            if (frameDuration >= kMaxReportStuckIntervalInMs) {
                HiCloudLog.w(TAG, "Abnormal report, the process may have just resumed from sleep status, " + streamid);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameReportTime, cur);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNamePlayDuration, 0);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckCountResult, 0);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckDurationResult, 0);
            }
            // Example: with calls every 5 s and no long gaps, the call about 30 s after the window
            // start has reportDiff >= 30000 and emits the event.
            long reportDiff = cur - logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameReportTime);
            if (reportDiff >= kMaxReportStuckIntervalInMs) {
                values.put("mediatype", "audio");
                values.put("streamid", streamid);
                copy(item, values, "streamtype");
                values.put("stuckcount", String.valueOf(logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameStuckCountResult)));
                values.put("stuckduration", String.valueOf(logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameStuckDurationResult)));
                values.put("spanduration", String.valueOf(reportDiff));
                values.put("playduration", String.valueOf(logReportStat.Peek(LogReportStat.LogStatValueName.kValueNamePlayDuration)));
                // Value gives an empty string when mute is absent, so the field is always present
                // in this event.
                values.put("mute", Value(item, "mute"));
                copy(item, values, "peeruserid");
                values.put("peerdevicetype", getPeerDeviceTypeMap(Value(item, "peeruserid")));

                ReportJson(CODE_AUDIOSTUCK, new JSONObject(values).toString());

                // After emitting, the window restarts at this call and the totals return to 0, so
                // each event covers only its own span.
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameReportTime, cur);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNamePlayDuration, 0);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckCountResult, 0);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckDurationResult, 0);
            }
        }
    }

    /**
     * Same windowed stall accounting as ReportStuckAudio, kept on the stream's video-down stat at
     * layer 0; only the fields copied into the event differ.
     */
    public void ReportStuckVideo(HashMap<String, String> item) {
        if ((log_report_ctx_ != 0) && (enable_report_)) {
            String streamid = Value(item, "streamid");

            long mute = LongValue(item, "mute");
            long interruption_count = LongValue(item, "interruption_count");
            long interruption_duration = LongValue(item, "interruption_duration");

            // Shares its stat object with ReportQosDownVideo, which also uses the video-down group
            // at layer 0 for this stream.
            LogReportStat logReportStat = GetLastStat(streamid, LogReportGroup.LogReporGroupType.kLogGroupVideoDown, 0);
            HashMap<String, String> values = CreateHashMap(CODE_VIDEOSTUCK);

            long stuckCount = logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckCount, interruption_count);
            long stuckDuration = logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckDuration, interruption_duration);
            long mState = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameMuteState);

            long sc = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameStuckCountResult);
            long sd = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameStuckDurationResult);
            if (stuckCount > 0) {
                HiCloudLog.i(TAG, "video stuck " + streamid + " count=" + stuckCount + " dur=" + stuckDuration + " total_count=" + sc + " total_dur=" + sd + " mute=" + mute);
            }
            long cur = System.currentTimeMillis();
            long rt = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameReportTime);
            if (rt == 0) {
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameReportTime, cur);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameLastTime, cur);
            } else {
                // Stalls while muted, and on the first unmuted call after a mute, are left out of
                // the totals.
                if (mute == 1) {
                    logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameMuteState, 1);
                } else {
                    if (mState == 1) {
                        logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameMuteState, 0);
                    } else {
                        logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckCountResult, sc + stuckCount);
                        logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckDurationResult, sd + stuckDuration);
                    }
                }
            }
            long last_time = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameLastTime);
            long frameDuration = cur - last_time;
            long pd = logReportStat.Peek(LogReportStat.LogStatValueName.kValueNamePlayDuration);
            if (mute == 0) {
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNamePlayDuration, pd + frameDuration);
            }
            logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameLastTime, cur);
            // A gap of 30 s or more between calls restarts the window and zeroes the totals.
            if (frameDuration >= kMaxReportStuckIntervalInMs) {
                HiCloudLog.w(TAG, "Abnormal report, the process may have just resumed from sleep status, " + streamid);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameReportTime, cur);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNamePlayDuration, 0);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckCountResult, 0);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckDurationResult, 0);
            }

            long reportDiff = cur - logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameReportTime);
            // The event is built only when the window has lasted 30 s; before that, the map from
            // CreateHashMap is discarded.
            if (reportDiff >= kMaxReportStuckIntervalInMs) {

                copy(item, values, "mediatype");

                copy(item, values, "streamid");
                copy(item, values, "streamtype");
                copy(item, values, "layerindex");

                values.put("stuckcount", String.valueOf(logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameStuckCountResult)));
                values.put("stuckduration", String.valueOf(logReportStat.Peek(LogReportStat.LogStatValueName.kValueNameStuckDurationResult)));
                values.put("spanduration", String.valueOf(reportDiff));
                values.put("playduration", String.valueOf(logReportStat.Peek(LogReportStat.LogStatValueName.kValueNamePlayDuration)));
                // Unlike the audio version, mute is copied only when present, so the field can be
                // missing from the event.
                copy(item, values, "mute");
                copy(item, values, "peeruserid");
                values.put("peerdevicetype", getPeerDeviceTypeMap(Value(item, "peeruserid")));

                ReportJson(CODE_VIDEOSTUCK, new JSONObject(values).toString());

                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameReportTime, cur);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNamePlayDuration, 0);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckCountResult, 0);
                logReportStat.DiffAndSet(LogReportStat.LogStatValueName.kValueNameStuckDurationResult, 0);
            }
        }
    }

    /**
     * Sends a single error event with no stat state; streamtype is 1 for a primary stream and 2
     * otherwise.
     */
    public void ReportError(String streamId, String peerUserId, String errType,
                            String errCode, String errDesc, String mediaServerIp, boolean isPrimaryStream) {
        if ((log_report_ctx_ != 0) && (enable_report_)) {
            HashMap<String, String> values = CreateHashMap(CODE_ERROR);
            values.put("streamid", streamId);
            values.put("peeruserid", peerUserId);
            values.put("peerdevicetype", getPeerDeviceTypeMap(peerUserId));
            values.put("errtype", errType);
            values.put("errcode", errCode);
            values.put("errdesc", errDesc);
            values.put("streamtype", String.valueOf(isPrimaryStream ? 1 : 2));
            // A null server address falls back to the address set through updateLocalMFS.
            values.put("mfsip", mediaServerIp == null ? localMfsIp : mediaServerIp);

            ReportJson(CODE_ERROR, new JSONObject(values).toString());
        }
    }

    /**
     * Convenience form that reports -1 for both layer count and layer index.
     */
    public void ReportUserEvent(String streamId, String peerUserId, @UserEvent String event, long duration, boolean isPrimaryStream) {
        ReportUserEvent(streamId, peerUserId, event, duration, isPrimaryStream, -1, -1);
    }

    /**
     * Sends a single action event with no stat state, including the BMCS address from updateBMCS
     * and the peer's device type if it is known.
     */
    public void ReportUserEvent(String streamId, String peerUserId, @UserEvent String event, long duration, boolean isPrimaryStream, int layersCount, int layerIndex) {
        if ((log_report_ctx_ != 0) && (enable_report_)) {
            HashMap<String, String> values = CreateHashMap(CODE_ACTION);
            values.put("streamid", streamId);
            values.put("peeruserid", peerUserId);
            values.put("peerdevicetype", getPeerDeviceTypeMap(peerUserId));
            values.put("userevent", event);
            values.put("duration", String.valueOf(duration));
            values.put("bmcsip", bmcsIp);
            values.put("streamtype", String.valueOf(isPrimaryStream ? 1 : 2)); // 主辅流类型，1：主流，2：辅流
            values.put("layerscount", String.valueOf(layersCount));
            values.put("layerindex", String.valueOf(layerIndex));
            ReportJson(CODE_ACTION, new JSONObject(values).toString());
        }
    }

    /**
     * Only published video is recorded; the value is written to layer 0 of the stream's video-up
     * stat, which ReportQosUpVideo reads for layer 0.
     */
    public void onStreamNetQuality(String streamId, boolean bPublish, boolean bVideo, HiCloudRTCBase.NetworkQuality netQu) {
        if (!bPublish || !bVideo) {
            return;
        }
        LogReportStat logReportStat = GetLastStat(streamId, LogReportGroup.LogReporGroupType.kLogGroupVideoUp, 0);
        // Stores the enum ordinal, so reordering NetworkQuality constants changes the number that
        // gets reported.
        logReportStat.set(LogReportStat.LogStatValueName.NetQualityUp, netQu.ordinal());
    }

    /**
     * Creates the stream's group on first use, so any stream id, including one removed by cleanUp
     * or clear, gets a new group. The map lock covers only lookup and insertion; the stat is
     * fetched from the group outside it.
     */
    private LogReportStat GetLastStat(String streamId, LogReportGroup.LogReporGroupType type, int layerIndex) {
        LogReportGroup logReportGroup;
        synchronized (reportGroups) {
            if (!reportGroups.containsKey(streamId)) {
                reportGroups.put(streamId, new LogReportGroup());
            }
            logReportGroup = reportGroups.get(streamId);
        }
        return logReportGroup.GetLogStat(type, layerIndex);
    }

    /**
     * Copies a key only if the source has it, so absent keys stay absent in the event rather than
     * becoming empty strings.
     */
    private static void copy(Map<String, String> src, Map<String, String> dst, String key) {
        if (src.containsKey(key)) {
            dst.put(key, src.get(key));
        }
    }

    /**
     * Returns "" for a missing key, which LongValue then reads as 0.
     */
    private String Value(HashMap<String, String> params, String key) {
        if (params.containsKey(key)) {
            return params.get(key);
        }
        return "";
    }

    /**
     * Any parse failure, including "" for a missing key or a null value, yields 0 instead of an
     * exception.
     */
    private long LongValue(HashMap<String, String> params, String key) {
        String value = Value(params, key);
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private String DiffValue(LogReportStat logReportStat, LogReportStat.LogStatValueName name, HashMap<String, String> params, String key) {
        return String.valueOf(DiffLong(logReportStat, name, params, key));
    }

    /**
     * Feeds the parsed engine counter to the stat under the given name and returns whatever
     * DiffAndSet returns, which is what the reports store as the per-report value.
     */
    private long DiffLong(LogReportStat logReportStat, LogReportStat.LogStatValueName name, HashMap<String, String> params, String key) {
        return logReportStat.DiffAndSet(name, LongValue(params, key));
    }

    /**
     * Every event starts from this header, which reads the current identity, CPU, memory, network
     * mode and service and session ids at call time; the setters therefore affect only events
     * built after they run.
     */
    public HashMap<String, String> CreateHashMap(String eventCode) {
        HashMap<String, String> values = new HashMap<>();
        values.put("version", V_VERSION);
        values.put("logstamp", V_STAMP);
        values.put("versionrtc", "1.1.5.2023022014");
        values.put("eventcode", eventCode);
        values.put("eventtime", String.valueOf(System.currentTimeMillis()));
        values.put("roomid", room_id_);
        values.put("userid", user_id_);
        values.put("username", user_name_);
        values.put("devicetype", String.valueOf(device_type_));
        values.put("cpu", String.valueOf(cpu_percent_));
        values.put("memory", String.valueOf(memory_size_));

        values.put("netmode", String.valueOf(net_mode_));
        values.put("serviceId", String.valueOf(serviceId));
        values.put("sessionId", String.valueOf(sessionId));
        return values;
    }

    /**
     * Empties both maps, dropping peer device types and all per-stream stat state; the native
     * context and the identity fields are left as they are.
     */
    public void clear() {
        synchronized (peerDeviceTypeMap) {
            peerDeviceTypeMap.clear();
        }
        synchronized (reportGroups) {
            reportGroups.clear();
        }
    }

    /**
     * The default no-op lets an implementation be empty; isUp tells up-link from down-link reports
     * and video tells video from audio ones.
     */
    public interface QosListener {
        default void onQos(boolean isUp, boolean video, HashMap<String, String> values) {
        }
    }
}

/*
 * Keeps the pairing state between this device and one remote device, and carries messages between
 * them over an IM group. Most of the state lives in static fields shared by the singleton and the
 * static helpers: the pair code, the pair relation, the token expiry and the connect, pairing and
 * reconnecting flags. Stored pair data is loaded from SPUtil when BaseUtil.sIsTv is set and from
 * StoreUtil otherwise. It is then confirmed with the signalling server on background tasks, the
 * relation is fetched, and join opens the IM group. The IM callbacks update the flags, post
 * EventBus events and forward to the WsCallback. A reconnect check on the main thread retries
 * every five seconds after network failures.
 */
package com.zalmevik.conference.pair;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.StringDef;
import androidx.collection.ArrayMap;

import com.zalnovia.himtgsig.IMtgSignal;
import com.zalnovia.himtgsig.Parameter.ComCustomerInfo;
import com.zalnovia.himtgsig.Parameter.MeetingSysConfig;
import com.zalnovia.himtgsig.Parameter.PairCodeInfo;
import com.zalnovia.himtgsig.Parameter.PairDevice;
import com.zalnovia.himtgsig.Parameter.PairRelationInfo;
import com.zalnovia.im.IMCallback;
import com.zalnovia.im.IMSDK;
import com.zalmevik.conference.engine.ConferenceManager;
import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.engine.utils.StoreUtil;
import com.zalmevik.conference.im.IMManager;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.Callback;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.BaseUtil;
import com.zalmevik.conference.util.JsonUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements IMCallback, so the IM layer reports join, leave, send and incoming-message results to
 * the singleton passed in join.
 */
@SuppressWarnings("all")
public class PairManager implements IMCallback {
    private static final String TAG = "PairManager";
    /**
     * Created eagerly. Because the pairing fields are static, the instance methods and the static
     * helpers read and write the same state.
     */
    private static final PairManager sInstance = new PairManager();

    public static PairManager get() {
        return sInstance;
    }

    /**
     * Set once by init. Until then the background helpers answer their callbacks with null or -1,
     * and initSignal and getSysConfig cannot be used.
     */
    private static IMtgSignal SIGNAL;
    // 0:pub 1:pri -1:unknow
    private static int ENV = -1;
    /**
     * Null means no usable pair code. refreshPairInfo also nulls it when the stored code is empty.
     */
    private static PairCodeInfo PAIR_INFO;
    private static PairRelationInfo PAIR_RELATION;
    /**
     * Compared with System.currentTimeMillis in checkReconnect, so it is read as epoch
     * milliseconds. It stays 0 until pair info is loaded, and that value always forces a token
     * refresh.
     */
    private static long TOKEN_EXPIRE;
    /**
     * True once a remote device is known, either found in the relation or announced by a
     * group.join message. isPairing also requires a pair code.
     */
    private static boolean PAIRING = false;
    /**
     * True only after onJoin reports code 0. join refuses to run and send refuses to send based on
     * it.
     */
    private static boolean CONNECT = false;
    /**
     * Set by the reconnect checker and read-and-cleared by the next checkPairOnline result, so
     * only that one result can reschedule polling.
     */
    private static boolean RECONNECTING = false;

    /**
     * Holds the leading characters that mark private pair codes. isPublicPairCode checks the first
     * character of a code against it.
     */
    private String mPrivateRange = "";
    /**
     * On the non-TV side, holds the remote device's id and type, copied from the relation in
     * getPairRelation.
     */
    private static ComCustomerInfo TV_PAIR_INFO;

    private WsCallback mWsCallback;
    /**
     * Holds one pending callback, filled by getCustomerInfo and fired and cleared by
     * onGetUsetInfo. A second request before the result replaces the first callback.
     */
    private Callback<Integer> mGetInfoCallback;
    private Callback<Boolean> mDisconnectCallback;
    /**
     * The event is held weakly here and strongly by mLeaveEvent, so it survives until onLeave
     * posts it. Both are cleared together after posting.
     */
    private WeakReference<PairDeviceEvent> mEventRef;
    private PairDeviceEvent mLeaveEvent;

    /**
     * Only fetching the signal is done under the lock. While connected, stored data is not
     * reloaded and no online check runs, so a live session keeps its in-memory pair data.
     */
    public void init(boolean needCheck) {
        synchronized (this) {
            if (null == SIGNAL) {
                LogUtil.i(TAG, "init");
                SIGNAL = BaseUtil.getSignal();
            }
        }
        if (!CONNECT) {
            refreshPairInfo();
            if (needCheck) {
                checkPairOnline();
            }
        }
    }

    /**
     * A field is only overwritten when its stored JSON is non-empty, so in-memory values survive
     * an empty store. The entries are then checked for validity.
     */
    public void refreshPairInfo() {

        if (BaseUtil.sIsTv) {
            String str = SPUtil.getInstance().getPairInfo();
            if (!TextUtils.isEmpty(str)) {
                PAIR_INFO = JsonUtil.fromJson(str, PairCodeInfo.class);
            }
            str = SPUtil.getInstance().getPairRelation();
            if (!TextUtils.isEmpty(str)) {
                PAIR_RELATION = JsonUtil.fromJson(str, PairRelationInfo.class);
            }
        } else {
            String str = StoreUtil.getInstance().getPairInfo();
            if (!TextUtils.isEmpty(str)) {
                PAIR_INFO = JsonUtil.fromJson(str, PairCodeInfo.class);
            }
            str = StoreUtil.getInstance().getPairRelation();
            if (!TextUtils.isEmpty(str)) {
                PAIR_RELATION = JsonUtil.fromJson(str, PairRelationInfo.class);
            }
        }

        LogUtil.i(TAG, "init");
        // A stored code record without a pair code, or a relation with a null or empty devices
        // array, counts as no pairing. For example, devices [] makes PAIR_RELATION null.
        if (null != PAIR_INFO && TextUtils.isEmpty(PAIR_INFO.pairCode)) {
            PAIR_INFO = null;
        }
        if (null != PAIR_RELATION && (null == PAIR_RELATION.devices || PAIR_RELATION.devices.length == 0)) {
            PAIR_RELATION = null;
        }

        // When PAIR_INFO ends up null, TOKEN_EXPIRE keeps its previous value.
        if (PAIR_INFO != null) {
            TOKEN_EXPIRE = PAIR_INFO.tokenExpire;
        }
    }

    public void initSignal(String server) {
        SIGNAL.init(server);
    }

    /**
     * A subIndex of 1 selects public parameters, and any other value selects private ones.
     */
    public void setParameters(int subIndex) {
        ConferenceManager.get().setPublicParameters(subIndex == 1);
    }

    public void setPrivateRange(String range) {
        LogUtil.i(TAG, "setPrivateRoomRange :", range);
        mPrivateRange = range;
    }

    /**
     * On the non-TV side the range is refreshed first from the live system config for the current
     * environment. If that leaves it empty, the range comes from the stored config, key 1 for
     * public and key 2 for private. On TV only the value given to setPrivateRange is used. For
     * example, with range "89", code "812345" starts with '8' and is private, so the result is
     * false, while "512345" is public.
     */
    public boolean isPublicPairCode(String pairCode) {
        if (!BaseUtil.sIsTv) {
            String config = null;
            MeetingSysConfig sysConfig = ConferenceManager.get().getSysConfig(!isPublicEnv());
            if (null != sysConfig) {
                mPrivateRange = sysConfig.privateShareCodeRange;
            }
            if (TextUtils.isEmpty(mPrivateRange)) {
                if (isPublicEnv()) {
                    config = StoreUtil.getInstance().getSystemConfig(1);
                } else {
                    config = StoreUtil.getInstance().getSystemConfig(2);
                }
                if (!TextUtils.isEmpty(config)) {
                    sysConfig = JsonUtil.fromJson(config, MeetingSysConfig.class);
                }
                if (null != sysConfig) {
                    mPrivateRange = sysConfig.privateShareCodeRange;
                }
            }
        }

        LogUtil.d(TAG, "isPublicPairCode mPrivateRange:", mPrivateRange);
        // A null code or a null range counts as public.
        if (null != pairCode && null != mPrivateRange) {
            return !mPrivateRange.contains(pairCode.substring(0, 1));
        }

        return true;
    }

    /**
     * Without pair info, the result is false, that is, private.
     */
    public boolean isPublicPairCode() {
        if (null != PAIR_INFO) {
            return isPublicPairCode(PAIR_INFO.pairCode);
        }
        return false;
    }

    /**
     * Public maps to 1 and private to 2.
     */
    public int getCloudType() {
        return isPublicPairCode() ? 1 : 2;
    }

    public void checkPairOnline(){
        checkPairOnline(null);
    }

    /**
     * Does nothing without stored pair info. On TV it re-applies for a code with getPairCode.
     * Elsewhere it verifies the stored code with checkPairCode. Either way the result arrives on a
     * background task. On success the relation is fetched and then join runs. On failure during a
     * reconnect attempt, only a network-type result code schedules another poll; any other failure
     * ends the polling. The callback only ever receives non-null info.
     */
    public void checkPairOnline(Callback<PairCodeInfo> callback) {
        LogUtil.i(TAG, "checkPairOnline:", PAIR_INFO);
        if (null == PAIR_INFO) {
            return;
        }

        if (BaseUtil.sIsTv) {
            getPairCode(false, info -> {
                boolean reconnect = RECONNECTING;
                RECONNECTING = false;
                if (null == info || TextUtils.isEmpty(info.pairCode)) {
                    if (reconnect) {
                        if (null != info && isNetInvalidCode(info.result)) {
                            pollCheckReconnect();
                        }
                    }
                    if (null != callback && null != info) {
                        callback.callback(info);
                    }
                    return;
                }

                // join runs once the relation request answers, whatever that answer is. The
                // caller's callback fires right after the request is queued, not after join.
                getPairRelation(info.pairCode, relationInfo -> join(info));
                if (null != callback) {
                    callback.callback(info);
                }
            });
        } else {
            if (!TextUtils.isEmpty(PAIR_INFO.pairCode)) {
                // An empty stored code skips the check entirely, so the callback is never invoked.
                checkPairCode(PAIR_INFO.pairCode, info -> {
                    boolean reconnect = RECONNECTING;
                    RECONNECTING = false;
                    if (null == info || TextUtils.isEmpty(info.pairCode)) {
                        if (reconnect) {
                            if (null != info && isNetInvalidCode(info.result)) {
                                pollCheckReconnect();
                            }
                        }
                    } else {
                        getPairRelation(info.pairCode, relationInfo -> join(info));
                    }

                    if (null != callback && null != info) {
                        callback.callback(info);
                    }
                });
            }
        }
    }

    /**
     * Empty strings are written back, which refreshPairInfo treats as absent. TOKEN_EXPIRE, ENV
     * and RECONNECTING are left untouched. Subscribers learn of the change through PairEvent.
     */
    public static void resetPairData() {
        PAIR_INFO = null;
        PAIR_RELATION = null;
        PAIRING = false;
        CONNECT = false;

        if (BaseUtil.sIsTv) {
            SPUtil.getInstance().setPairInfo("");
            SPUtil.getInstance().setPairRelation("");
        } else {
            StoreUtil.getInstance().setPairInfo("");
            StoreUtil.getInstance().setPairRelation("");
        }
        EventBus.getDefault().post(new PairEvent());
    }

    public void setWsCallback(WsCallback callback) {
        LogUtil.i(TAG, "setWsCallback:", callback);
        mWsCallback = callback;
    }

    public static void release() {
        resetPairData();
    }

    public IMtgSignal getMtgSignal() {
        return SIGNAL;
    }

    /**
     * Either of these two codes counts as a network failure and keeps reconnect polling alive.
     */
    public static boolean isNetInvalidCode(int code) {
        return code == 1001 || code == PairErrorCode.PAIR_NET_ERROR;
    }

    public static PairCodeInfo getPairInfo() {
        return PAIR_INFO;
    }

    public static PairRelationInfo getPairRelation() {
        return PAIR_RELATION;
    }

    /**
     * Returns the first device whose id differs from this device's id. Each call sets PAIRING and
     * posts a PairEvent: true with a device, false when every listed device is this one. With no
     * relation or no devices, nothing changes and nothing is posted.
     */
    public static PairDevice getPairRemoteDevice() {
        if (null != PAIR_RELATION && null != PAIR_RELATION.devices && PAIR_RELATION.devices.length > 0) {
            for (PairDevice device : PAIR_RELATION.devices) {
                if (!TextUtils.equals(device.deviceId, BaseUtil.getDeviceId())) {
                    PAIRING = true;
                    EventBus.getDefault().post(new PairEvent());

                    return device;
                }
            }

            PAIRING = false;
            EventBus.getDefault().post(new PairEvent());
        }

        return null;
    }

    public void getSysConfig() {
        SIGNAL.getSysConfig(0, true);
    }

    public void getCustomerInfo(int cid, boolean notify, Callback<Integer> callback) {
        LogUtil.d(TAG, "getCustomerInfo customerId:", cid);
        SIGNAL.getUserInfo(cid, notify);
        mGetInfoCallback = callback;
    }

    /**
     * Delivers the result to the pending callback once, then drops it.
     */
    public void onGetUsetInfo(int result) {
        if (null != mGetInfoCallback) {
            mGetInfoCallback.callback(result);
            mGetInfoCallback = null;
        }
    }

    public void setDisconnectCallback(Callback<Boolean> callback) {
        mDisconnectCallback = callback;
    }

    /**
     * An unknown environment (-1) counts as public. Only 1 is private.
     */
    public static boolean isPublicEnv() {
        return ENV != 1;
    }

    public static void setEnv(boolean pub) {
        LogUtil.d(TAG, "setEnv pub:", pub, ",callStack:", BaseUtil.getCallStack());
        ENV = pub ? 0 : 1;
    }

    public boolean isPairCodeApplied() {
        return PAIR_INFO != null && !TextUtils.isEmpty(PAIR_INFO.pairCode);
    }

    public boolean isPairing() {
        return isPairCodeApplied() && PAIRING;
    }

    /**
     * Uses BaseUtil.getSignal directly, so it does not depend on init. The server's answer is
     * stored in ENV and passed back. Without a signal, ENV is set to 0 only when a callback was
     * given.
     */
    public static void getPairEnv(Callback<Integer> callback) {
        final IMtgSignal signal = BaseUtil.getSignal();
        TaskService.getInstance().doBackTask(() -> {
            if (null != signal) {
                int env = signal.pairConfirmSync();
                LogUtil.i(TAG, "getPairEnv:", env);
                ENV = env;
                if (null != callback) {
                    callback.callback(env);
                }
            } else {
                if (null != callback) {
                    ENV = 0;
                    callback.callback(ENV);
                }
            }
        });
    }

    /**
     * Stores and persists the answer only when its result is 0. The callback still gets the raw
     * answer on failure, so callers can read its result code, as checkPairOnline does with
     * isNetInvalidCode.
     */
    public static void getPairCode(boolean notify, Callback<PairCodeInfo> callback) {
        TaskService.getInstance().doBackTask(() -> {
            if (null != SIGNAL) {
                PairCodeInfo pairCodeInfo = SIGNAL.pairPairApplyCodeSync(notify);
                LogUtil.i(TAG, "getPairCode:", pairCodeInfo);
                if (null != pairCodeInfo && pairCodeInfo.result == 0) {
                    PAIR_INFO = pairCodeInfo;
                    TOKEN_EXPIRE = PAIR_INFO.tokenExpire;
                    if (BaseUtil.sIsTv) {
                        SPUtil.getInstance().setPairInfo(JsonUtil.toJson(pairCodeInfo));
                    } else {
                        StoreUtil.getInstance().setPairInfo(JsonUtil.toJson(pairCodeInfo));
                    }
                }
                if (null != callback) {
                    callback.callback(pairCodeInfo);
                }
            } else {
                if (null != callback) {
                    callback.callback(null);
                }
            }
        });
    }

    /**
     * Follows the same rules as getPairCode, but verifies an existing code instead of applying for
     * one.
     */
    public static void checkPairCode(String code, Callback<PairCodeInfo> callback) {
        TaskService.getInstance().doBackTask(() -> {
            if (null != SIGNAL) {
                PairCodeInfo pairCodeInfo = SIGNAL.pairCheckCodeSync(code);
                LogUtil.i(TAG, "checkPairCode:", pairCodeInfo);
                if (null != pairCodeInfo && pairCodeInfo.result == 0) {
                    PAIR_INFO = pairCodeInfo;
                    TOKEN_EXPIRE = PAIR_INFO.tokenExpire;
                    if (BaseUtil.sIsTv) {
                        SPUtil.getInstance().setPairInfo(JsonUtil.toJson(pairCodeInfo));
                    } else {
                        StoreUtil.getInstance().setPairInfo(JsonUtil.toJson(pairCodeInfo));
                    }
                }
                if (null != callback) {
                    callback.callback(pairCodeInfo);
                }
            } else {
                if (null != callback) {
                    callback.callback(null);
                }
            }
        });
    }

    /**
     * Local pair data is cleared and the group is left whatever the server returns. The callback
     * receives the server's code, or -1 when there is no signal.
     */
    public static void removePairCode(String code, Callback<Integer> callback) {
        TaskService.getInstance().doBackTask(() -> {
            if (null != SIGNAL) {
                int resp = SIGNAL.pairRemoveCodeSync(code);
                LogUtil.i(TAG, "removePairCode:", resp);
                resetPairData();
                leave();
                if (null != callback) {
                    callback.callback(resp);
                }
            } else {
                if (null != callback) {
                    callback.callback(-1);
                }
            }
        });
    }

    /**
     * Lazily creates a placeholder with an empty device id, so callers never get null.
     */
    public ComCustomerInfo getTvPairInfo() {
        if (null == TV_PAIR_INFO) {
            TV_PAIR_INFO = new ComCustomerInfo(0, "", 0);
        }
        return TV_PAIR_INFO;
    }

    /**
     * Without pair info nothing is requested and the callback is not invoked.
     */
    public static void getPairRelation(Callback<PairRelationInfo> callback) {
        if (null != PAIR_INFO) {
            getPairRelation(PAIR_INFO.pairCode, callback);
        }
    }

    /**
     * An empty code returns at once without calling the callback.
     */
    public static void getPairRelation(String code, Callback<PairRelationInfo> callback) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        TaskService.getInstance().doBackTask(() -> {
            if (null != SIGNAL) {
                PairRelationInfo pairRelationInfo = SIGNAL.pairGetRelationSync(code);
                LogUtil.i(TAG, "getPairRelation:", pairRelationInfo);
                if (null != pairRelationInfo && pairRelationInfo.result == 0) {
                    // getPairRemoteDevice runs on the new relation, so PAIRING and a PairEvent are
                    // updated as a side effect.
                    PAIR_RELATION = pairRelationInfo;

                    PairDevice remote = PairManager.getPairRemoteDevice();
                    if (!BaseUtil.sIsTv && null != remote) {
                        if (null == TV_PAIR_INFO) {
                            TV_PAIR_INFO = new ComCustomerInfo(0, remote.deviceId, remote.deviceType);
                        } else {
                            // Updated in place, so objects obtained earlier from getTvPairInfo see
                            // the new device.
                            TV_PAIR_INFO.deviceId = remote.deviceId;
                            TV_PAIR_INFO.deviceType = remote.deviceType;
                        }
                    }

                    if (BaseUtil.sIsTv) {
                        SPUtil.getInstance().setPairRelation(JsonUtil.toJson(pairRelationInfo));
                    } else {
                        StoreUtil.getInstance().setPairRelation(JsonUtil.toJson(pairRelationInfo));
                    }
                }
                if (null != callback) {
                    callback.callback(pairRelationInfo);
                }
            } else {
                if (null != callback) {
                    callback.callback(null);
                }
            }
        });
    }

    /**
     * Returns -1 when already connected and -2 when the group id or token is missing. Otherwise it
     * returns IMManager's join result, and the outcome arrives later in onJoin. While ENV is
     * unknown, the stored private-account flag decides public or private. The role is "terminal"
     * on TV and "assist" elsewhere.
     */
    public int join(PairCodeInfo pairInfo) {
        if (CONNECT) {
            LogUtil.e(TAG, "join, already connecting");
            return -1;
        }

        if (TextUtils.isEmpty(pairInfo.groupId) || TextUtils.isEmpty(pairInfo.token)) {
            LogUtil.e(TAG, "join, invalid pairInfo");
            return -2;
        }

        boolean isPublic;
        if (ENV == -1) {
            isPublic = !SPUtil.getInstance().getPrivateAccount();
        } else {
            isPublic = isPublicEnv();
        }
        IMManager.get().setEnv(isPublic, 20000L);

        String role = BaseUtil.sIsTv ? "terminal" : "assist";
        return IMManager.get().join(isPublic, pairInfo.business, role, pairInfo.guid, pairInfo.token,
                pairInfo.groupId, pairInfo.userId, this);
    }

    /**
     * CONNECT is cleared before the pair info check, so the flag drops even when -1 is returned
     * because there is no group to leave.
     */
    public static int leave() {
        LogUtil.i(TAG, "leave:", BaseUtil.getCallStack());
        CONNECT = false;

        PairCodeInfo pairInfo = getPairInfo();
        if (null == pairInfo) {
            return -1;
        }

        return IMManager.get().leave(pairInfo.groupId);
    }

    public void sendMeetingControl(@Key String key, int value) {
        sendSet(Method.MeetingControl, key, value);
    }

    /**
     * Wraps a single key and value, and sends it as a "send" of the action method.
     */
    public void sendAction(@Key String key, Object value) {
        Map<String, Object> map = new ArrayMap<>();
        map.put(key, value);
        send(Type.Send, Method.Action, map);
    }

    /**
     * Same as sendAction, but sent with the "set" type to the given method.
     */
    public void sendSet(@Method String api, @Key String key, Object value) {
        Map<String, Object> map = new ArrayMap<>();
        map.put(key, value);
        send(Type.Set, api, map);
    }

    public void send(@Type String type, @Method String api, @Key String key, Object value) {
        Map<String, Object> map = new ArrayMap<>();
        map.put(key, value);
        send(type, api, map);
    }

    /**
     * Silently drops the message without pair info. When not connected it only logs an error.
     * Messages are addressed to the group and group user from PAIR_INFO, so they follow whatever
     * pairing is current.
     */
    public void send(@Type String type, @Method String api, Map<String, Object> map) {
        String message = JsonUtil.toJson(map);
        if (null == PAIR_INFO) {
            return;
        }

        if (CONNECT) {
            LogUtil.lv(TAG, "send ", type, " >> ", api, " >> ", message);
            IMSDK.Msg msg = new IMSDK.Msg();
            msg.type = type;
            msg.api = api;
            msg.message = message;
            msg.groupId = PAIR_INFO.groupId;
            msg.groupUserId = PAIR_INFO.userId;
            IMManager.get().send(msg);
        } else {
            LogUtil.e(TAG, "send ", type, " ", api, " error not connecting");
        }
    }

    /**
     * Only the TV side sends this. It carries the algorithm flag and the selected algorithm
     * together in one setting.av set.
     */
    public void sendAudioAlg() {
        ArrayMap<String, Object> map;
        if (BaseUtil.sIsTv) {
            map = new ArrayMap<>();
            map.put(Key.AudioAlgoFlag, SPUtil.getInstance().getAudioAlg());
            map.put(Key.AudioAlgo, SPUtil.getInstance().getAudioAlgSelect());
            get().send(Type.Set, Method.SettingAV, map);
        }
    }

    /**
     * Expects a String of two integers joined by '_'. For example, "3_1" gives Pair(3, 1). A
     * non-String value, a missing part or a non-number is logged, and null is returned.
     */
    public static Pair<Integer, Integer> getDialogPopVal(Object value) {
        Pair<Integer, Integer> popPair = null;
        try {
            String[] dialog = ((String) value).split("_");
            popPair = new Pair<>(Integer.valueOf(dialog[0]), Integer.parseInt(dialog[1]));
        } catch (Throwable e) {
            LogUtil.e(TAG, "getDialogPopVal arror:", e);
        }
        return popPair;
    }

    @Override
    public void onJoin(int code, String subcode, String msg) {
        LogUtil.i(TAG, "onJoin:", code, ", ", subcode, ", msg:", msg);
        CONNECT = code == 0;
        if (!CONNECT) {
            if (code == 2002) {
                resetPairData();
            }

            leave();

            if (code == 1004) {
                checkPairOnline();
            }
        }

        if (null != mWsCallback) {
            mWsCallback.onJoin(code, subcode, msg);
        }
    }

    @Override
    public void onLeave(int code, String subcode, String msg) {
        LogUtil.i(TAG, "onLeave:", code, ", ", subcode, ", msg:", msg);
        CONNECT = false;
        if (null != mWsCallback) {
            mWsCallback.onLeave(code, subcode, msg);
        }

        if (null != mEventRef && null != mEventRef.get()) {
            EventBus.getDefault().post(mEventRef.get());
            mEventRef = null;
            mLeaveEvent = null;
        }
    }

    @Override
    public void onSend(int code, String api, IMSDK.Msg msg) {
        LogUtil.lv(TAG, "onSend:", code, ", ", api, ", msg:", msg);
    }

    @Override
    public void onMessage(IMSDK.Msg msg) {
        LogUtil.i(TAG, "onMessage:", msg);
        if (Method.GroupJoin.equals(msg.api)) {
            PAIRING = true;
            EventBus.getDefault().post(new PairDeviceEvent(true));
            EventBus.getDefault().post(new PairEvent());
        } else if (Method.GroupRelease.equals(msg.api)) {
            leave();

            PAIRING = false;
            resetPairData();

            // The "unpaired" device event is not posted here. onLeave posts it once, later.
            mLeaveEvent = new PairDeviceEvent(false);
            mEventRef = new WeakReference<>(mLeaveEvent);
            EventBus.getDefault().post(new PairEvent());
        }

        if (null != mWsCallback) {
            mWsCallback.onMessage(msg);
        }
    }

    /**
     * Removing before posting keeps at most one check pending, so repeated network failures do not
     * stack checks. The check runs on the main thread 5000 ms later.
     */
    private void pollCheckReconnect() {
        TaskService.getInstance().removeTaskInMain(mReconnectChecker);
        TaskService.getInstance().postTaskInMain(mReconnectChecker, 5000);
    }

    public void checkReconnect() {
        checkReconnect(null);
    }

    /**
     * When the token expires within 10 s, or has already expired, it goes through checkPairOnline,
     * which refreshes the pair info and then joins. Otherwise it joins at once with the stored
     * info. For example, with TOKEN_EXPIRE at now + 8000 it refreshes, and at now + 60000 it joins
     * directly.
     */
    public void checkReconnect(Callback<PairCodeInfo> callback) {
        long now = System.currentTimeMillis();
        LogUtil.i(TAG, "checkReconnect, tokenExpire:", TOKEN_EXPIRE, ", curr:", now);
        if (TOKEN_EXPIRE - now <= 10000) {
            LogUtil.i(TAG, "checkReconnect, need refresh token");
            checkPairOnline(info -> {
                if (null != callback && null != info) {
                    callback.callback(info);
                }
            });
        } else {
            PairManager.get().join(PAIR_INFO);
        }
    }

    /**
     * Skipped when the pair data was cleared. RECONNECTING lets a network failure from this
     * attempt schedule the next one, so the loop runs until a check succeeds or fails for another
     * reason.
     */
    private final Runnable mReconnectChecker = () -> {
        if (null != PAIR_INFO) {
            LogUtil.i(TAG, "reconnectChecker, reconnect");
            RECONNECTING = true;
            checkReconnect();
        }
    };

    /**
     * Carries no data. It is posted on any pairing state change, so subscribers re-read the state
     * through the getters.
     */
    public static class PairEvent {

    }

    /**
     * join is true when the remote device joined the group, and false after the group was
     * released.
     */
    public static class PairDeviceEvent {
        public boolean join;

        public PairDeviceEvent(boolean join) {
            this.join = join;
        }
    }

    /**
     * Receives the same join, leave and message results after PairManager has updated its own
     * state.
     */
    public interface WsCallback {
        void onJoin(int code, String subcode, String msg);
        void onLeave(int code, String subcode, String msg);
        void onMessage(IMSDK.Msg msg);
    }

    /**
     * Values for IMSDK.Msg.type.
     */
    @StringDef({Type.Send, Type.Set, Type.Get, Type.Notify, Type.Request, Type.Response})
    public @interface Type {
        String Send = "send";
        String Set = "set";
        String Get = "get";
        String Notify = "notify";
        String Request = "request";
        String Response = "response";
    }

    /**
     * Values for IMSDK.Msg.api. onMessage acts on group.join and group.release itself.
     */
    @StringDef({Method.GroupSetting, Method.GroupJoin, Method.GroupLeave, Method.GroupStatus,
            Method.GroupRelease, Method.MeetingStatus, Method.MeetingControl, Method.MeetingSetting,
            Method.MeetingAVSetting, Method.MemberStatus, Method.Ping, Method.Setting,
            Method.SettingAV, Method.Account, Method.Action})
    public @interface Method {
        String GroupSetting = "group.setting";
        String GroupJoin = "group.join";
        String GroupLeave = "group.leave";
        String GroupRelease = "group.release";
        String GroupStatus = "group.status";
        String MeetingStatus = "meeting.status";
        String MeetingControl = "meeting.control";
        String MeetingSetting = "meeting.setting";
        String MeetingAVSetting = "meeting.av";
        String MemberStatus = "member.status";
        String Ping = "ping";
        String Setting = "setting.common";
        String SettingAV = "setting.av";
        String Account = "setting.account";
        String Action = "action";
    }

    /**
     * Keys for the JSON payload built from the single-entry maps in the send methods.
     * RejoinMeetingType is sent under the plain key "type".
     */
    @StringDef({Key.Token, Key.Members, Key.MeetingId,
            Key.Password, Key.ConferenceId, Key.JoinPwd, Key.CID, Key.SID,
            Key.Avatar, Key.Status, Key.Name, Key.UserAudio, Key.UserVideo, Key.DualScreen,
            Key.Watermark, Key.Subtitle, Key.SaveMinutes, Key.AutoUpdate, Key.JoinMeeting,
            Key.SwitchLayout, Key.RejoinMeeting, Key.EchoCancel, Key.NoiseCancel,
            Key.NoticeInOut, Key.SystemVolume, Key.AudioMute, Key.Camera, Key.CameraZ, Key.Inspire,
            Key.Mic, Key.SupportPTZ, Key.FeedbackAfter, Key.CanSharing, Key.MeetingExist,
            Key.ShareRight, Key.HidePip, Key.VideoHighRes, Key.AudioIn, Key.AudioOut,
            Key.AudioVolume, Key.AccType, Key.VideoMute, Key.CommonDialog, Key.ApplyDialog,
            Key.InvitedDialog, Key.AudioAlgoFlag, Key.AudioAlgo, Key.RejoinMeetingType,
            Key.MuteMode, Key.VideoSwitch, Key.VideoSwitch2, Key.VideoFlag,
            Key.VideoMirror, Key.AudioInFlag, Key.AudioOutFlag, Key.RefreshAccount, Key.ExitMeeting,
            Key.HdmiShare, Key.HdmiIn, Key.AudioInTest, Key.AudioOutTest, Key.ShareVideo,
            Key.MusicMode, Key.ShareBoard, Key.BuiltCameraType,
            Key.LocalFocus, Key.RandomPwd, Key.IntegAudioPlug, Key.CameraPT})
    public @interface Key {
        String Token = "token";
        String Members = "members";
        String MeetingId = "meetingId";
        String Password = "password";
        String ConferenceId = "conferenceId";
        String JoinPwd = "joinPwd";
        String CID = "customerId";
        String SID = "subscriberId";
        String Avatar = "avatar";
        String Status = "status";
        String Name = "nickname";
        String UserAudio = "userAudio";
        String UserVideo = "userVideo";
        String DualScreen = "dualScreen";
        String Watermark = "watermark";
        String Subtitle = "subtitle";
        String SaveMinutes = "saveMinutes";
        String AutoUpdate = "autoUpdate";
        String JoinMeeting = "joinMeeting";
        String SwitchLayout = "switchLayout";
        String RejoinMeeting = "rejoinMeeting";
        String EchoCancel = "echoCancel";
        String NoiseCancel = "noiseCancel";
        String NoticeInOut = "noticeInOut";
        String SystemVolume = "systemVolume";
        String AudioMute = "audioMute";
        String Camera = "camera";
        String CameraZ = "cameraZ";
        String Inspire = "inspire";
        String Mic = "mic";
        String SupportPTZ = "supportPTZ";
        String FeedbackAfter = "feedbackAfter";
        String CanSharing = "canSharing";
        String MeetingExist = "meetingExist";
        String ShareRight = "shareRight";
        String HidePip = "hidePip";
        String VideoHighRes = "videoHighRes";
        String AudioIn = "audioIn";
        String AudioOut = "audioOut";
        String AudioVolume = "audioVolume";
        String AccType = "accType";
        String VideoMute = "videoMute";
        String CommonDialog = "commonDialog";
        String ApplyDialog = "applyDialog";
        String InvitedDialog = "invitedDialog";
        String AudioAlgoFlag = "audioAlgoFlag";
        String AudioAlgo = "audioAlgo";
        String RejoinMeetingType = "type";
        String MuteMode = "muteMode";
        String VideoSwitch = "videoSwitch";
        String VideoSwitch2 = "videoSwitch2";
        String VideoFlag = "videoFlag";
        String VideoMirror = "videoMirror";
        String AudioInFlag = "audioInFlag";
        String AudioOutFlag = "audioOutFlag";
        String RefreshAccount = "refreshAcc";
        String ExitMeeting = "exitMeeting";
        String HdmiShare = "hdmiShare";
        String HdmiIn = "hdmiIn";
        String AudioInTest = "audioInTest";
        String AudioOutTest = "audioOutTest";
        String ShareVideo = "shareVideo";
        String MusicMode = "musicMode";
        String ShareBoard = "shareBoard";
        String BuiltCameraType = "builtCameraType";
        String LocalFocus = "localFocus";
        String RandomPwd = "randomPwd";
        String IntegAudioPlug = "integAudioPlug";
        String VideoClarityFirst = "videoClarityFirst";
        String DualSwitch = "dualSwitch";
        String MicAutoGain = "micAutoGain";
        String CameraPT = "cameraPT";
        String IsCreate = "isCreate";
    }

    /**
     * Payload keys used with action messages.
     */
    @StringDef({ActionKey.Theme, ActionKey.ConferenceId, ActionKey.CompanyName,
            ActionKey.ErrorCode, ActionKey.ActionId})
    public @interface ActionKey {
        String Theme = "theme";
        String ConferenceId = "conferenceId";
        String CompanyName = "companyName";
        String ErrorCode = "errorCode";
        String ActionId = "actionId";
    }

    /**
     * PAIR_NET_ERROR is one of the two codes isNetInvalidCode treats as a network failure.
     */
    public @interface PairErrorCode {
        int PAIR_NET_ERROR = 1006;
        int PARAMETER_ERROR = 10004;
        int PAIR_INVALID = 10225;
    }
}

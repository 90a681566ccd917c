// Stand-in for the account SDK's native library (JniMtgAccount natives and the MtgAccountManage
// peer). Each native object is one SDK session; requests go to the in-process AccountServer and
// the replies come back on the SDK's own thread, wrapped as the cloud sends them
// ({"response":{...}}, HTTP status 200).
package com.zalnovia.account;

import com.zalnovia.standin.AccountServer;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

@Implements(JniMtgAccount.class)
public class ShadowJniMtgAccount {
    private static final ScheduledExecutorService SDK_THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "account-sdk");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicLong REQUEST_IDS = new AtomicLong(1);
    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();

    private static final class Session {
        String deviceId = "";
        String token;
        String anonymousToken;
        int cloud = 1;
        HiAccConfigFile configFile;
        final Map<Long, Boolean> cancelled = new ConcurrentHashMap<>();
    }

    /** Called for MtgAccountManage.createNativeObject. */
    static long create(JniMtgAccount jni) {
        long handle = HANDLES.getAndIncrement();
        SESSIONS.put(handle, new Session());
        jni.registerNativeObject(handle);
        return handle;
    }

    private static Session session(long handle) {
        return SESSIONS.get(handle);
    }

    private static long reply(long handle, TorvoDexAccAsynResult result, java.util.function.Supplier<JSONObject> work,
                              boolean anonymous) {
        long requestId = REQUEST_IDS.getAndIncrement();
        Session session = session(handle);
        // the reply comes a network round trip later, never within the sending call
        SDK_THREAD.schedule(() -> {
            JSONObject response = work.get();
            if (session.cancelled.remove(requestId) != null) {
                return;
            }
            JSONObject loginInfo = response.optJSONObject("loginInfo");
            if (loginInfo != null) {
                if (anonymous) {
                    session.anonymousToken = loginInfo.optString("token");
                } else {
                    session.token = loginInfo.optString("token");
                    if (session.configFile != null) {
                        session.configFile.save(1, loginInfo.toString());
                    }
                }
            }
            result.onGetAsynResult(200, "{\"response\":" + response + "}");
        }, 20, TimeUnit.MILLISECONDS);
        return requestId;
    }

    @Implementation
    protected boolean init(long handle, HiAccInitParam initParam, TorvoDexAccLogWriter logWriter,
                           HiAccConfigFile configFile, TorvoDexAccAsynResult asynResult) {
        Session session = session(handle);
        session.deviceId = initParam.deviceId == null ? "" : initParam.deviceId;
        session.configFile = configFile;
        if (configFile != null) {
            String saved = configFile.read(1);
            if (saved != null && !saved.isEmpty()) {
                try {
                    String token = new JSONObject(saved).optString("token");
                    if (AccountServer.get().byToken(token) != null) {
                        session.token = token;
                    }
                } catch (Exception e) {
                    // an unreadable session file means no stored session
                }
            }
        }
        return true;
    }

    @Implementation
    protected long signIn(long handle, String userName, String userPwd, int type, int status, int property,
                          TorvoDexAccAsynResult asynResult) {
        session(handle).cloud = type;
        return reply(handle, asynResult, () -> AccountServer.get().signIn(userName, userPwd), false);
    }

    @Implementation
    protected long signInWithAnonymous(long handle, int property, TorvoDexAccAsynResult asynResult) {
        Session session = session(handle);
        return reply(handle, asynResult, () -> AccountServer.get().signInAnonymous(session.deviceId), true);
    }

    @Implementation
    protected long signinWithThirdBind(long handle, String thirdName, String loginName, String thirdToken, int type,
                                       TorvoDexAccAsynResult asynResult) {
        return reply(handle, asynResult, () -> AccountServer.get().signIn(loginName, thirdToken), false);
    }

    @Implementation
    protected boolean signinWithDatas(long handle, String name, String token, TorvoDexAccAsynResult asynResult) {
        reply(handle, asynResult, () -> AccountServer.get().signInWithToken(token), false);
        return true;
    }

    @Implementation
    protected long register(long handle, String email, String userPwd, String authCode, TorvoDexAccAsynResult asynResult) {
        return reply(handle, asynResult, () -> AccountServer.get().register(email, userPwd, authCode), false);
    }

    @Implementation
    protected long acquireAuthCode(long handle, int type, String email, TorvoDexAccAsynResult asynResult) {
        return reply(handle, asynResult, () -> AccountServer.get().acquireAuthCode(email), false);
    }

    @Implementation
    protected long modifyPhoneNumberByAuthCode(long handle, String phoneNum, String authCode,
                                               TorvoDexAccAsynResult asynResult) {
        String token = session(handle).token;
        return reply(handle, asynResult, () -> AccountServer.get().modifyPhone(token, phoneNum, authCode), false);
    }

    @Implementation
    protected long modifyPswdByAuthCode(long handle, String userName, String authCode, String newPsw,
                                        TorvoDexAccAsynResult asynResult) {
        return reply(handle, asynResult, () -> AccountServer.get().modifyPassword(userName, authCode, newPsw), false);
    }

    @Implementation
    protected long getUserInfo(long handle, TorvoDexAccAsynResult asynResult) {
        String token = session(handle).token;
        return reply(handle, asynResult, () -> AccountServer.get().userInfo(token), false);
    }

    /** No newer version is published. */
    @Implementation
    protected long checkUpgradeVersion(long handle, int type, String version, TorvoDexAccAsynResult asynResult) {
        return reply(handle, asynResult, AccountServer::ok, false);
    }

    @Implementation
    protected boolean downLoadUpgradeFile(long handle, TorvoDexAccUpgrade up, String path, int type) {
        return false;
    }

    @Implementation
    protected long reportUpgradeEvents(long handle, int type, String state, String path, TorvoDexAccAsynResult asynResult) {
        return reply(handle, asynResult, AccountServer::ok, false);
    }

    @Implementation
    protected boolean cancel(long handle, long reqId) {
        session(handle).cancelled.put(reqId, true);
        return true;
    }

    /** Ends the session: both the user's and the anonymous sign-in are gone. */
    @Implementation
    protected boolean exit(long handle, boolean reconnect) {
        Session session = session(handle);
        session.token = null;
        session.anonymousToken = null;
        if (session.configFile != null) {
            session.configFile.save(1, "");
        }
        return true;
    }

    @Implementation
    protected boolean setRefreshTokenEvent(long handle, TorvoDexAccAsynResult asynResult, boolean needMcs) {
        return true;
    }

    @Implementation
    protected String getSessionToken(long handle, boolean anonymous) {
        Session session = session(handle);
        return anonymous ? session.anonymousToken : session.token;
    }

    /** 2 (signed in) while the session holds a valid token, else 0 (signed out). */
    @Implementation
    protected int getSessionState(long handle, boolean anonymous) {
        return AccountServer.get().byToken(getSessionToken(handle, anonymous)) != null ? 2 : 0;
    }

    @Implementation
    protected int getSessionCloud(long handle, boolean anonymous) {
        return session(handle).cloud;
    }

    @Implementation
    protected int getSessionEnvironment(long handle, int environment) {
        return 0;
    }
}

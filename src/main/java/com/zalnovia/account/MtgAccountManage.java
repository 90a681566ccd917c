/*
 * Implements the account front by forwarding each call to a JniMtgAccount, which holds the native
 * entry points. Loading the class loads the TorvoDexAccountNative library. Each instance then
 * calls createNativeObject with its JniMtgAccount before any other call, so the native side has
 * that object to use. Most methods pass their arguments straight through and return the native
 * result unchanged. signinWithDatas parses its JSON in Java first, and register and
 * downLoadUpgradeFile reorder arguments for the native call.
 */
package com.zalnovia.account;

import org.json.JSONObject;

/**
 * Java middleware of the account SDK over JniMtgAccount. The native peer registers its handle with
 * the JniMtgAccount passed to createNativeObject.
 */
public class MtgAccountManage extends ITorvoDexAccount {
    /**
     * This one wrapper is handed to native code at construction and receives every forwarded call.
     */
    private final JniMtgAccount jniMtgAccount = new JniMtgAccount();

    static {
        // Runs once when the class is first used, so createNativeObject is bound before any
        // constructor calls it.
        System.loadLibrary("TorvoDexAccountNative");
    }

    public MtgAccountManage() {
        // The field initializer has already run, so native code receives a ready JniMtgAccount.
        createNativeObject(jniMtgAccount);
    }

    public native boolean createNativeObject(Object javaAccObj);

    @Override
    public boolean init(HiAccInitParam initParam) {
        return jniMtgAccount.JniInit(initParam);
    }

    @Override
    public void useExternalSignature(boolean use) {
        jniMtgAccount.jniUseExternalSignature(use);
    }

    @Override
    public long signIn(String userName, String password, int cloud, int terminalId, int property,
                       ITorvoDexAccountCallback.AccAsynResult result) {
        return jniMtgAccount.JniSignIn(userName, password, cloud, terminalId, property, result);
    }

    @Override
    public long signInWithAnonymous(int cloud, ITorvoDexAccountCallback.AccAsynResult result) {
        return jniMtgAccount.JniSignInWithAnonymous(cloud, result);
    }

    @Override
    public long signInWithThirdBind(String thirdName, String loginName, String thirdToken, int type,
                                    ITorvoDexAccountCallback.AccAsynResult result) {
        return jniMtgAccount.JniSignInWithThirdBind(thirdName, loginName, thirdToken, type, result);
    }

    /**
     * signData is the stored sign-in reply; its loginInfo gives the login name and token.
     */
    @Override
    public boolean signinWithDatas(String signData, ITorvoDexAccountCallback.AccAsynResult result) {
        JSONObject loginInfo;
        try {
            JSONObject data = new JSONObject(signData);
            // Accepts either the full reply or an inner part. response is used when present, then
            // loginInfo inside it, and each step falls back to the current level.
            data = data.optJSONObject("response") != null ? data.getJSONObject("response") : data;
            // Example: {"response":{"loginInfo":{"loginName":"a","token":"t"}}} and
            // {"loginName":"a","token":"t"} both yield login name a and token t.
            loginInfo = data.optJSONObject("loginInfo") != null ? data.getJSONObject("loginInfo") : data;
        } catch (Exception e) {
            return false;
        }
        // Missing keys become empty strings through optString rather than failing here.
        return jniMtgAccount.JniSigninWithDatas(loginInfo.optString("loginName"), loginInfo.optString("token"), result);
    }

    @Override
    public long register(String userName, String authCode, String password,
                         ITorvoDexAccountCallback.AccAsynResult result) {
        // The native call takes the password before the auth code, the reverse of this method's
        // order.
        return jniMtgAccount.JniRegister(userName, password, authCode, result);
    }

    @Override
    public long acquireAuthCode(int type, String phoneNumber, ITorvoDexAccountCallback.AccAsynResult result) {
        return jniMtgAccount.JniAcquireAuthCode(type, phoneNumber, result);
    }

    @Override
    public long modifyPhoneNumberByAuthCode(String phoneNumber, String authCode,
                                            ITorvoDexAccountCallback.AccAsynResult result) {
        return jniMtgAccount.JniModifyPhoneNumberByAuthCode(phoneNumber, authCode, result);
    }

    @Override
    public long modifyPswdByAuthCode(String phoneNumber, String authCode, String password,
                                     ITorvoDexAccountCallback.AccAsynResult result) {
        return jniMtgAccount.JniModifyPswdByAuthCode(phoneNumber, authCode, password, result);
    }

    @Override
    public long getUserInfo(ITorvoDexAccountCallback.AccAsynResult result) {
        return jniMtgAccount.JniGetUserInfo(result);
    }

    @Override
    public boolean exit(boolean force) {
        return jniMtgAccount.JniExit(force);
    }

    @Override
    public boolean cancel(long requestId) {
        return jniMtgAccount.JniCancel(requestId);
    }

    @Override
    public boolean setRefreshTokenEvent(ITorvoDexAccountCallback.AccAsynResult result, boolean anonymous) {
        return jniMtgAccount.JniSetRefreshTokenEvent(result, anonymous);
    }

    @Override
    public void refreshToken() {
        jniMtgAccount.refreshToken();
    }

    @Override
    public String getSessionToken(boolean anonymous) {
        return jniMtgAccount.JniGetSessionToken(anonymous);
    }

    @Override
    public int getSessionState(boolean anonymous) {
        return jniMtgAccount.JniGetSessionState(anonymous);
    }

    @Override
    public int getSessionCloud(boolean anonymous) {
        return jniMtgAccount.jniGetSessionCloud(anonymous);
    }

    @Override
    public int getSessionEnvironment(int environment) {
        return jniMtgAccount.JniGetSessionEnvironment(environment);
    }

    @Override
    public long checkUpgradeVersion(int type, String version, ITorvoDexAccountCallback.AccAsynResult result) {
        return jniMtgAccount.JniCheckUpgradeVersion(type, version, result);
    }

    @Override
    public boolean downLoadUpgradeFile(String path, ITorvoDexAccountCallback.AccUpgrade upgrade, int type) {
        // The native call takes the AccUpgrade first and the path second.
        return jniMtgAccount.JniDownLoadUpgradeFile(upgrade, path, type);
    }

    @Override
    public long reportUpgradeEvents(int type, String event, String errorInfo,
                                    ITorvoDexAccountCallback.AccAsynResult result) {
        return jniMtgAccount.JniReportUpgradeEvents(type, event, errorInfo, result);
    }

    @Override
    public void setPrivateIP(String accountIpPort, String downloadIpPort) {
        jniMtgAccount.jniSetPrivateIP(accountIpPort, downloadIpPort);
    }
}

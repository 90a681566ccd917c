/*
 * Declares the account operations the app uses: initialisation, several kinds of sign-in,
 * registration and auth-code changes, session queries, token refresh, and app-upgrade checks,
 * downloads and reports. getMtgAccountInstance creates a MtgAccountManage on the first call and
 * returns that same object afterwards. Calls returning long hand back a request id of the kind
 * cancel takes; their outcome comes later through the AccAsynResult passed in.
 */
package com.zalnovia.account;

/**
 * Abstract front for the account SDK. Callers get the one shared implementation through
 * getMtgAccountInstance instead of constructing one. Request methods return a request id greater
 * than 0, and the reply arrives later through the given AccAsynResult.
 */
public abstract class ITorvoDexAccount {
    /**
     * Null until the first getMtgAccountInstance call. It is package-visible, so classes in this
     * package can read it directly.
     */
    static ITorvoDexAccount instance = null;

    /**
     * Synchronized so that two first callers cannot both construct a manager, whose constructor
     * creates a native peer each time.
     */
    public static synchronized ITorvoDexAccount getMtgAccountInstance() {
        if (instance == null) {
            // The first call also loads the native library, through MtgAccountManage's static
            // initializer.
            instance = new MtgAccountManage();
        }
        return instance;
    }

    public abstract boolean init(HiAccInitParam initParam);

    public abstract void useExternalSignature(boolean use);

    public abstract long signIn(String userName, String password, int cloud, int terminalId, int property,
                                ITorvoDexAccountCallback.AccAsynResult result);

    public abstract long signInWithAnonymous(int cloud, ITorvoDexAccountCallback.AccAsynResult result);

    public abstract long signInWithThirdBind(String thirdName, String loginName, String thirdToken, int type,
                                             ITorvoDexAccountCallback.AccAsynResult result);

    /**
     * Signs in again with the reply of an earlier sign-in.
     */
    public abstract boolean signinWithDatas(String signData, ITorvoDexAccountCallback.AccAsynResult result);

    public abstract long register(String userName, String authCode, String password,
                                  ITorvoDexAccountCallback.AccAsynResult result);

    public abstract long acquireAuthCode(int type, String phoneNumber, ITorvoDexAccountCallback.AccAsynResult result);

    public abstract long modifyPhoneNumberByAuthCode(String phoneNumber, String authCode,
                                                     ITorvoDexAccountCallback.AccAsynResult result);

    public abstract long modifyPswdByAuthCode(String phoneNumber, String authCode, String password,
                                              ITorvoDexAccountCallback.AccAsynResult result);

    public abstract long getUserInfo(ITorvoDexAccountCallback.AccAsynResult result);

    public abstract boolean exit(boolean force);

    public abstract boolean cancel(long requestId);

    public abstract boolean setRefreshTokenEvent(ITorvoDexAccountCallback.AccAsynResult result, boolean anonymous);

    public abstract void refreshToken();

    public abstract String getSessionToken(boolean anonymous);

    public abstract int getSessionState(boolean anonymous);

    public abstract int getSessionCloud(boolean anonymous);

    public abstract int getSessionEnvironment(int environment);

    public abstract long checkUpgradeVersion(int type, String version, ITorvoDexAccountCallback.AccAsynResult result);

    /**
     * Unlike the other upgrade calls, the download takes an AccUpgrade for progress and events and
     * returns a boolean instead of a request id.
     */
    public abstract boolean downLoadUpgradeFile(String path, ITorvoDexAccountCallback.AccUpgrade upgrade, int type);

    public abstract long reportUpgradeEvents(int type, String event, String errorInfo,
                                             ITorvoDexAccountCallback.AccAsynResult result);

    public abstract void setPrivateIP(String accountIpPort, String downloadIpPort);
}

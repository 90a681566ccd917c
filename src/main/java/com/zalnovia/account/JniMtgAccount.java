/*
 * Bridges Java callers to a native account library through one native handle that
 * registerNativeObject stores and deRegisterNativeObject clears. Almost every public Jni* method
 * checks the registration flag, then passes the stored handle and its own arguments to a native
 * method of the same purpose. Java callbacks are wrapped in a fresh TorvoDexAccAsynResult, or
 * TorvoDexAccUpgrade, before they cross over. When no handle is registered, nothing native runs
 * and each method returns a fixed value: 0 or -1 for request methods, -1 for int getters, null for
 * strings, false for booleans, or nothing for void methods. registerNativeObject therefore has to
 * run before any call can reach the native side.
 */
package com.zalnovia.account;

import java.util.concurrent.locks.ReentrantLock;

import com.zalnovia.account.ITorvoDexAccountCallback.AccAsynResult;
import com.zalnovia.account.ITorvoDexAccountCallback.AccLogWriter;
import com.zalnovia.account.ITorvoDexAccountCallback.AccUpgrade;

public class JniMtgAccount {
	/**
	 * Unlike the other wrappers, this reads the flag and the handle together under the lock into
	 * locals, then releases the lock before the native call. init runs without the lock held and
	 * uses the handle read here, even if registration changes while it runs.
	 */
	public boolean JniInit(HiAccInitParam initParam) { 
		boolean registered;
		long obj;
		nativeFunctionLock.lock();
		try {
			registered = nativeFunctionsRegisted;
			obj = nativeObject;
		} finally {
			nativeFunctionLock.unlock();
		}
		// When a handle is registered, initParam must not be null, because its fields are read
		// while the arguments are built. With no handle, initParam is never touched.
		if (registered) {
			// The log writer and the result callback are taken from initParam and wrapped in
			// adapters, and initParam.file is passed as the native configFile argument.
			return init(obj, initParam, new TorvoDexAccLogWriter(initParam.logWriter),  initParam.file, 
					new TorvoDexAccAsynResult(initParam.result));
		}
		else {
			return false;
		}
	}
	
	/**
	 * Request methods returning long pass the native result back unchanged and return 0 when no
	 * handle is registered. Each call wraps its callback in a new TorvoDexAccAsynResult, so no
	 * adapter is shared between requests.
	 */
	public long JniSignIn(String userName, String userPwd, int type, int status, int property, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return signIn(nativeObject, userName, userPwd, type, status, property, 
					new TorvoDexAccAsynResult(asynResult));
		}
		else {
			return 0;
		}
	}
	
	/**
	 * type and email are passed through unchanged, and with no handle the result is 0, as the
	 * shared comment on JniSignIn describes for every long request method.
	 */
	public long JniAcquireAuthCode(int type, String email,
			AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return acquireAuthCode(nativeObject, type, email, 
					new TorvoDexAccAsynResult(asynResult));
		}
		else {
			return 0;
		}
	}

	public long JniAcquireClassAuthCode(String account,
			AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return acquireClassAuthCode(nativeObject, account, 
					new TorvoDexAccAsynResult(asynResult));
		}
		else {
			return 0;
		}
	}

	public long JniRegister(String email, String userPwd,
			String authCode, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return register(nativeObject, email, userPwd, authCode, 
					new TorvoDexAccAsynResult(asynResult));
		}
		else {
			return 0;
		}
	}

	/**
	 * Unlike the short-URL variant, this is synchronous and takes no callback: the URL comes back
	 * as the return value, or null when no handle is registered.
	 */
	public String JniBuildLongSigninUrl(String userName, String userPwd) {
		if (nativeFunctionsRegisted) {
			return buildLongSigninUrl(nativeObject, userName, userPwd);
		}
		else {
			return null;
		}
	}

	/**
	 * The callback comes before the credentials here, both in this method and in the native call,
	 * unlike the other request methods, which take it last.
	 */
	public long JniBuildShortSigninUrl(AccAsynResult asynResult, String userName, String userPwd) {
		if (nativeFunctionsRegisted) {
			return buildShortSigninUrl(nativeObject, new TorvoDexAccAsynResult(asynResult),
									userName, userPwd);
		}
		else {
			return 0;
		}
	}

	/**
	 * interval is passed to the native side unchanged. No check or unit conversion happens here.
	 */
	public long JniEnterPollQrCode(String userName, AccAsynResult asynResult, int interval) {
		if (nativeFunctionsRegisted)
			return enterPollQrCode(nativeObject, userName, new TorvoDexAccAsynResult(asynResult), interval);
		else
			return 0;
	}

	/**
	 * Takes no request id or user name, so it acts on whatever polling the native side holds for
	 * this handle.
	 */
	public boolean JniLeavePollQrCode() {
		if (nativeFunctionsRegisted)
			return leavePollQrCode(nativeObject);
		else
			return false;
	}

	public long JniSignInWithAnonymous(int property, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted)
			return signInWithAnonymous(nativeObject, property, new TorvoDexAccAsynResult(asynResult));
		else
			return 0;
	}

	/**
	 * Forwards to signinWithThirdBind, while JniSignInWithThirdJlClass below forwards to
	 * signinWithThird. The two take the same arguments and differ only in the native entry point.
	 */
	public long JniSignInWithThirdBind(String thirdName, String loginName, String thirdToken, int type, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted)
			return signinWithThirdBind(nativeObject, thirdName, loginName, thirdToken, type, new TorvoDexAccAsynResult(asynResult));
		else
			return 0;
	}

	public long JniSignInWithThirdJlClass(String thirdName, String loginName, String thirdToken, int type, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted)
			return signinWithThird(nativeObject, thirdName, loginName, thirdToken, type, new TorvoDexAccAsynResult(asynResult));
		else
			return 0;
	}

	public long JniSigninWithPhoneAuth(String phoneNum, String authCode, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted)
			return signinWithPhoneAuth(nativeObject, phoneNum, authCode, new TorvoDexAccAsynResult(asynResult));
		else
			return 0;
	}

	/**
	 * Arguments reach the native side by position. The native declaration names its slots
	 * loginName, token, authType and nickName, so thirdName fills the native loginName slot and
	 * loginName fills token.
	 */
	public long JniHichatLoginRegister(String thirdName, String loginName, int loginType, String nickName, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted)
			return hichatLoginAndRegister(nativeObject, thirdName, loginName, loginType, nickName, new TorvoDexAccAsynResult(asynResult));
		else
			return 0;
	}

	/**
	 * Registers a refresh-token callback and reports success as a boolean rather than a request
	 * id. A new adapter is made on each call, so each registration hands the native side a
	 * different object.
	 */
	public boolean JniSetRefreshTokenEvent(AccAsynResult asynResult, boolean needMcs) {
		if (nativeFunctionsRegisted)
			return setRefreshTokenEvent(nativeObject, new TorvoDexAccAsynResult(asynResult), needMcs);
		else
			return false;
	}

	/**
	 * mcs is forwarded as the native needMcs flag. The token string comes straight from the native
	 * side, and null means no handle here.
	 */
	public String JniGetSessionToken(boolean mcs) {
		if (nativeFunctionsRegisted)
			return getSessionToken(nativeObject, mcs);
		else
			return null;
	}

	/**
	 * -1 is the value when no handle is registered, and any other value comes from the native
	 * side.
	 */
	public int JniGetSessionState(boolean mcs) {
		if (nativeFunctionsRegisted)
			return getSessionState(nativeObject, mcs);
		else
			return -1;
	}

	// Setting a log writer at runtime is not supported; always reports failure.
	public boolean JniSetLogWriter(AccLogWriter logWriter) {
		return false;
	}

	/**
	 * Only asks the native side to exit. The handle and flag stay set, so later calls still
	 * forward until deRegisterNativeObject runs.
	 */
	public boolean JniExit(boolean reconnect){
		if (nativeFunctionsRegisted) {
			return exit(nativeObject, reconnect);
		}
		else {
			return false;
		}
	}

	/**
	 * Both user-info getters wrap the callback identically and differ only in the native call,
	 * getUserInfo or getClassUserInfo.
	 */
	public long JniGetUserInfo(AccAsynResult asynResult){
		if (nativeFunctionsRegisted) {
			return getUserInfo(nativeObject, new TorvoDexAccAsynResult(asynResult));
		}
		else {		
			return 0;			
		}		
	}

	public long JniGetClassUserInfo(AccAsynResult asynResult){
		if (nativeFunctionsRegisted) {
			return getClassUserInfo(nativeObject, new TorvoDexAccAsynResult(asynResult));
		}
		else {
			return 0;
		}		
	}

	/**
	 * sex and age are passed as strings, exactly as given, with no parsing or validation on this
	 * side.
	 */
	public long JniModifyUserInfo(String nickName, String sex,
			String age, String resId, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return modifyUserInfo(nativeObject, nickName, sex, age, resId, 
					new TorvoDexAccAsynResult(asynResult));
		}
		else {
			return 0;
		}
	}

	public long JniModifyPhoneNumberByAuthCode(String phoneNum, String authCode, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return modifyPhoneNumberByAuthCode(nativeObject, phoneNum, authCode,
					new TorvoDexAccAsynResult(asynResult));
		}
		else
			return 0;
	}

	public long JniModifyPswdByAuthCode(String userName, String authCode,
			String newPsw, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return modifyPswdByAuthCode(nativeObject, userName, authCode, newPsw, 
					new TorvoDexAccAsynResult(asynResult));
		}
		else {
			return 0;
		}
	}

	public long JniModifyPswd(String currentPswd, String newPswd,
			AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return modifyPswd(nativeObject, currentPswd, newPswd, 
					new TorvoDexAccAsynResult(asynResult));
		}
		else {
			return 0;
		}
	}

	/**
	 * hirelation and fileType are integer codes forwarded unchanged to fileReqUrl.
	 */
	public long JniFileReqUrl(int hirelation, int fileType, String fileName, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return fileReqUrl(nativeObject, hirelation, fileType, fileName, 
					new TorvoDexAccAsynResult(asynResult));
		}
		else
			return 0;
	}

	/**
	 * The byte array is handed to the native call as is, with no copy or length check here.
	 */
	public long JniUploadFile(String url, String type, byte[] src, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return uploadFile(nativeObject, url, type, src, new TorvoDexAccAsynResult(asynResult));
		}
		else
			return 0;
	}

	public long JniGetSysPortraits(AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return getSysPortraits(nativeObject, new TorvoDexAccAsynResult(asynResult));
		}
		else
			return 0;
	}

	/**
	 * reqId is forwarded unchanged. With no handle nothing is cancelled and false is returned.
	 */
	public boolean JniCancel(long reqId) {
		if (nativeFunctionsRegisted) {
			return cancel(nativeObject, reqId);			
		} else {
			return false;
		}
	}

	public long JniCheckUpgradeVersion(int type, String version, AccAsynResult asynResult)
	{
		if (nativeFunctionsRegisted) {
			return checkUpgradeVersion(nativeObject, type, version,
					new TorvoDexAccAsynResult(asynResult));
		} else {
			return 0;
		}
	}
	
	/**
	 * The upgrade callback is wrapped in TorvoDexAccUpgrade, not the result adapter. This returns a
	 * boolean rather than a request id.
	 */
	public boolean JniDownLoadUpgradeFile(AccUpgrade up, String path, int type)
	{
		if (nativeFunctionsRegisted) {
			return downLoadUpgradeFile(nativeObject, new TorvoDexAccUpgrade(up), path, type);
		} else {
			return false;
		}
	}
	
	/**
	 * state and path are forwarded as plain strings, and the callback receives the native side's
	 * response.
	 */
	public long JniReportUpgradeEvents(int type, String state, String path,
			AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return reportUpgradeEvents(nativeObject, type, state, path, 
					new TorvoDexAccAsynResult(asynResult));
		} else {
			return 0;
		}
	}
	
	public long JniVerifyLoginName(String loginName, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return verifyLoginName(nativeObject, loginName, new TorvoDexAccAsynResult(asynResult));
		} else {
			return 0;
		}
	}
	
	/**
	 * Although it starts an asynchronous request with a callback, this returns a boolean, not a
	 * request id.
	 */
	public boolean JniSigninWithDatas(String name ,String token, AccAsynResult asynResult)
	{
		if (nativeFunctionsRegisted) {
			return signinWithDatas(nativeObject, name ,token, new TorvoDexAccAsynResult(asynResult));
		} else {
			return false;
		}
	}
	
	public long JniVerifyMobileAuthcode(String phoneNum, String authCode, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return verifyMobileAuthcode(nativeObject, phoneNum, authCode, new TorvoDexAccAsynResult(asynResult));
		} else { 
			return 0;
		}
	}
	
	public long JniGetDelAccountInfo(AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return getDelAccountInfo(nativeObject, new TorvoDexAccAsynResult(asynResult));
		} else {
			return 0;
		}
	}
	
	public long JniGetDelAccountReasons(AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return getDelAccountReasons(nativeObject, new TorvoDexAccAsynResult(asynResult));
		} else {
			return 0;
		}
	}
	
	
	/**
	 * The reasons array is forwarded as given, and type goes alongside it unchanged.
	 */
	public long JniSaveDelAccountReason(String []reasons, int type, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return saveDelAccountReason(nativeObject, reasons, type, new TorvoDexAccAsynResult(asynResult)); 
		} else { 
			return 0;
		}
	}
	
	public long JniCheckAllowDeleteAccount(String userName, String password, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return checkAllowDeleteAccount(nativeObject, userName, password, new TorvoDexAccAsynResult(asynResult));
		} else {
			return 0;
		}
	}
	
	/**
	 * Only the password is sent. Unlike checkAllowDeleteAccount, no user name is passed, so the
	 * native side must tell from the handle whose account is meant.
	 */
	public long JniDeleteAccount(String password, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return deleteAccount(nativeObject, password, new TorvoDexAccAsynResult(asynResult));
		} else {
			return 0;
		}
	}
	
	/**
	 * The parameter name enviroment is kept as it is, and the value goes unchanged to the native
	 * call. -1 is the result when no handle is registered.
	 */
	public int JniGetSessionEnvironment(int enviroment) {
		if(nativeFunctionsRegisted){
			return getSessionEnvironment(nativeObject, enviroment);
		} else {
			return -1;
		}
	}

	/**
	 * server is forwarded as a single string, and the boolean result comes from the native side.
	 */
	public boolean jniSetNetworkProxy(String server) {
		if(nativeFunctionsRegisted){
			return setNetworkProxy(nativeObject, server);
		} else {
			return false;
		}
	}
	public long jniSigninWithGroup(int groupId, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return signinWithGroup(nativeObject, groupId, new TorvoDexAccAsynResult(asynResult));
		} else {
			return 0;
		}
	}

	/**
	 * Same pattern as JniGetSessionState: mcs is forwarded, and -1 means no handle.
	 */
	public int jniGetSessionCloud(boolean mcs) {
		if (nativeFunctionsRegisted) {
			return getSessionCloud(nativeObject, mcs);
		} else {
			return -1;
		}
	}
	
	/**
	 * hiRelation is passed through, and -1 is returned when unregistered.
	 */
	public int JniGetSessionLogon(int hiRelation) {
		if (nativeFunctionsRegisted) {
			return getSessionLogon(nativeObject, hiRelation);
		} else {
			return -1;
		}
	}

	/**
	 * This and the following class-account methods return -1, not 0, when no handle is registered,
	 * so their callers must test for -1 rather than the 0 the other request methods use.
	 */
	public long jniAcquireClassAccountInfoModAuthCode(int accountType, String userName, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return acquireClassAccountInfoModAuthCode(nativeObject, accountType, userName, new TorvoDexAccAsynResult(asynResult));
		} else {
			return -1;
		}
	}

	public long jniModClassPhoneNumberByAuthCode(String phoneNum, String authCode,
												 AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return modClassPhoneNumberByAuthCode(nativeObject, phoneNum, authCode, new TorvoDexAccAsynResult(asynResult));
		} else {
			return -1;
		}
	}

	/**
	 * The final modifier on nickName only stops reassignment inside this method. The value is
	 * forwarded unchanged.
	 */
	public long jniModClassUserNickName(final String nickName, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return modClassUserNickName(nativeObject, nickName, new TorvoDexAccAsynResult(asynResult));
		} else {
			return -1;
		}
	}

	public long jniModClassPasswdByAuthCode(String userName, String authCode,
											String password, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return modClassPasswdByAuthCode(nativeObject, userName, authCode, password, new TorvoDexAccAsynResult(asynResult));
		} else {
			return -1;
		}
	}

	public long jniDeleteClassAccount(String userName, String password, AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return deleteClassAccount(nativeObject, userName, password, new TorvoDexAccAsynResult(asynResult));
		} else {
			return -1;
		}
	}

	/**
	 * authCodeType goes to the native type slot, and loginName goes to the native userName slot.
	 */
	public long jniClassCheckAuthCode(int authCodeType, String loginName, String authCode,
									  AccAsynResult asynResult) {
		if (nativeFunctionsRegisted) {
			return classCheckAuthCode(nativeObject, authCodeType, loginName, authCode, 
					new TorvoDexAccAsynResult(asynResult));
		} else {
			return -1;
		}
	}

	/**
	 * This and the next three void methods do nothing when no handle is registered, and the caller
	 * gets no signal that the call was skipped.
	 */
	public void jniSetPrivateIP(String ip, String port) {
		if (nativeFunctionsRegisted) {
			setPrivateIP(nativeObject, ip, port);
		}
	}

	public void jniSetDnsServer(String url) {
		if (nativeFunctionsRegisted) {
			setDnsServer(nativeObject, url);
		}
	}

	/**
	 * Calling refreshToken with a long argument resolves to the private native overload below, not
	 * back to this no-argument public method, so there is no recursion.
	 */
	public void refreshToken() {
		if (nativeFunctionsRegisted) {
			refreshToken(nativeObject);
		}
	}

	public void jniUseExternalSignature(boolean is) {
		if (nativeFunctionsRegisted) {
			// The native method name starts with an upper-case letter, unlike the others, and is
			// called as declared.
			SetUseExternalSignature(nativeObject, is);
		}

	}

	/**
	 * The handle is written before the flag is raised, and deRegisterNativeObject lowers the flag
	 * before zeroing the handle. In program order the flag is therefore never true while the
	 * handle is 0. The lock covers these two writers, and JniInit reads both fields under it. The
	 * other Jni* methods read both fields without taking it.
	 */
	public void registerNativeObject(long obj) {		
		// No try/finally is needed around these writes, because plain field assignments between
		// lock and unlock cannot throw.
		nativeFunctionLock.lock();
		nativeObject = obj;	
		nativeFunctionsRegisted = true;
		nativeFunctionLock.unlock();
	}
	
	public void deRegisterNativeObject() {
		// Lowers the flag before zeroing the handle, the order the comment above depends on.
		nativeFunctionLock.lock();
		nativeFunctionsRegisted = false;
		nativeObject = 0;
		nativeFunctionLock.unlock();
	}
	
	/**
	 * The handle stays 0 until registerNativeObject stores a real one, and deRegisterNativeObject
	 * puts it back to 0.
	 */
	private long nativeObject; 
	/**
	 * The lock belongs to this instance, so two JniMtgAccount objects do not exclude each other.
	 */
	private ReentrantLock nativeFunctionLock = new ReentrantLock();
	/**
	 * Every wrapper branches on this flag rather than on the handle value.
	 */
	private boolean nativeFunctionsRegisted = false;
	
	/**
	 * JniInit is the only caller. It receives the raw initParam alongside the adapters built from
	 * parts of it.
	 */
	private native boolean init(long nObject,HiAccInitParam initParam,TorvoDexAccLogWriter logWriter, HiAccConfigFile configFile,TorvoDexAccAsynResult asynResult);
	private native long buildShortSigninUrl(long nObject,TorvoDexAccAsynResult asynResult, String userName, String userPwd);
	private native String buildLongSigninUrl(long nObject, String userName, String userPwd);
	private native boolean cancel(long nObject, long reqId);
	private native long checkUpgradeVersion(long nObject, int type, String version,TorvoDexAccAsynResult asynResult);
	private native boolean downLoadUpgradeFile(long nObject, TorvoDexAccUpgrade up, String path, int type);
	private native long reportUpgradeEvents(long nObject, int type, String state, String path,TorvoDexAccAsynResult asynResult);
	private native long verifyLoginName(long nObject, String loginName,TorvoDexAccAsynResult asynResult);
	private native boolean signinWithDatas(long nObject, String name ,String token, TorvoDexAccAsynResult asynResult);
	/**
	 * Declared public, like several natives further down, so code outside the class can call it
	 * with any handle and skip the flag check its wrapper applies.
	 */
	public native long verifyMobileAuthcode(long nativeObject, String phoneNum,String authCode, TorvoDexAccAsynResult asynResult);
	private native long acquireAuthCode(long nObject, int type, String email, TorvoDexAccAsynResult asynResult);
	private native long acquireClassAuthCode(long nativeObject, String account, TorvoDexAccAsynResult asynResult);
	private native long	fileReqUrl(long nObject, int hirelation, int fileType, String fileName,TorvoDexAccAsynResult asynResult);
	private native long uploadFile(long nativeObject, String url,String type,byte[] src, TorvoDexAccAsynResult asynResult);
	private native long getSysPortraits(long nativeObject, TorvoDexAccAsynResult asynResult);
	private native boolean exit(long nObject,boolean reconnect);
	private native long getUserInfo(long nObject,TorvoDexAccAsynResult asynResult);
	private native long getClassUserInfo(long nObject,TorvoDexAccAsynResult asynResult);
	private native long enterPollQrCode(long nativeObject, String userName, TorvoDexAccAsynResult asynResult, int interval);
	private native boolean leavePollQrCode(long nativeObject);
	private native long register(long nObject, String email, String userPwd, String authCode, TorvoDexAccAsynResult asynResult);
	private native long signIn(long nObject, String userName, String userPwd, int type, int status, int property, TorvoDexAccAsynResult asynResult);
	private native long signInWithAnonymous(long nativeObject, int property, TorvoDexAccAsynResult asynResult);
	private native long signinWithThirdBind(long nativeObject, String thirdName, String loginName, String thirdToken, int type, TorvoDexAccAsynResult asynResult);
	private native long signinWithThird(long nativeObject, String thirdName, String loginName, String thirdToken, int type, TorvoDexAccAsynResult asynResult);
	private native long signinWithPhoneAuth(long nativeObject, String phoneNum, String authCode, TorvoDexAccAsynResult asynResult);
	private native long hichatLoginAndRegister(long nativeObject, String loginName, String token, int authType, String nickName, TorvoDexAccAsynResult asynResult);
	private native boolean setRefreshTokenEvent(long nativeObject, TorvoDexAccAsynResult asynResult, boolean needMcs);
	private native String getSessionToken(long nativeObject, boolean needMcs);
	private native int getSessionState(long nativeObject, boolean needMcs);
	private native void refreshToken(long nativeObject);
	private native void SetUseExternalSignature(long nativeObject, boolean isSignature);
	private native long modifyUserInfo(long nObject, String nickName, String sex, String age, String resId, TorvoDexAccAsynResult asynResult);
	private native long modifyPhoneNumberByAuthCode(long nObject, String phoneNum, String authCode, TorvoDexAccAsynResult asynResult);
	private native long modifyPswdByAuthCode(long nObject,String userName, String authCode, String newPsw, TorvoDexAccAsynResult asynResult);
	private native long modifyPswd(long nObject,String currentPswd, String newPswd, TorvoDexAccAsynResult asynResult);
	/**
	 * This group of account-deletion and session natives is public, while most others are private.
	 * The Jni* wrappers call them the same way either way.
	 */
	public native long getDelAccountInfo(long nObject, TorvoDexAccAsynResult asynResult);
	public native long getDelAccountReasons(long nObject, TorvoDexAccAsynResult asynResult);
	public native long saveDelAccountReason(long nObject, String []reasons, int type, TorvoDexAccAsynResult asynResult);
	public native long checkAllowDeleteAccount(long nObject, String userName, String password, TorvoDexAccAsynResult asynResult);
	public native long deleteAccount(long nObject, String password, TorvoDexAccAsynResult asynResult);
	public native int getSessionEnvironment(long nObject,int enviroment);
	public native boolean setNetworkProxy(long nObject,String server);
	public native long signinWithGroup(long nObject,int groupId, TorvoDexAccAsynResult asynResult);
	public native int getSessionLogon(long nObject,int hirelation);
	private native long acquireClassAccountInfoModAuthCode(long nObject, int type, String userName, TorvoDexAccAsynResult asynResult);
	private native long modClassPhoneNumberByAuthCode(long nObject, String phone, String authCode, TorvoDexAccAsynResult asynResult);
	private native long modClassUserNickName(long nObject, String nickName, TorvoDexAccAsynResult asynResult);
	private native long modClassPasswdByAuthCode(long nObject, String userName, String authCode, String password, TorvoDexAccAsynResult asynResult);
	private native long deleteClassAccount(long nObject, String userName, String password, TorvoDexAccAsynResult asynResult);
	private native long classCheckAuthCode(long nObject, int type, String userName, String authCode, TorvoDexAccAsynResult asynResult);
	private native void setPrivateIP(long nObject, String ip, String port);
	/**
	 * Public like getSessionLogon, and reached through jniGetSessionCloud, which adds the flag
	 * check.
	 */
	public native int getSessionCloud(long nObject, boolean needMcs);
	private native void setDnsServer(long nObject, String url);
}

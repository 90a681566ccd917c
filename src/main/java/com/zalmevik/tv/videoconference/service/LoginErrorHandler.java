/*
 * Turns a login ErrorInfo into user-facing text. getErrorDesc passes the error's code string to
 * error2String, which switches over the known codes and returns a string resource id, or -1 when
 * the code is unknown. A known code yields the localized message; any other code falls back to the
 * error's own name, and a null error yields "".
 */
package com.zalmevik.tv.videoconference.service;

import android.content.Context;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.tv.videoconference.R;

public class LoginErrorHandler {
	/** 验证码错误 */
	public static final String S_AUTHCODE_ERROR = "201079";
	public static final String S_AUTHCODE_ERROR_NO_CODE = "201077";
	public static final String S_AUTHCODE_ERROR_NOT_PASSWORD = "201504";

	/** 用户名或密码错误 */
	public static final String S_USER_PWD_ERROR = "202012";
	public static final String S_USER_PWD_ERROR2 = "202016";
	public static final String S_USER_PWD_ERROR3 = "201019";

	/** 手机号码重复注册 */
	public static final String S_PHONE_REGISTERD = "201058";
	/** 手机号码未注册 */
	public static final String S_GET_AUTHCODE_PHONE_UNREGISTER = "100040";
	/** 用户名或手机用户名不存在 */
	public static final String S_ACCOUNT_NOT_EXIST = "202011";

	/** TOKEN过期需要重新登录 */
	public static final String S_LOGIN_OUT_DATE = "202010";
	public static final String S_TOKEN_ERROR = "202067";
	/** 操作频繁1  */
	public static final String S_GET_AUTHCODE_OFTEN1 = "100041";
	/** 操作频繁2 */
	public static final String S_GET_AUTHCODE_OFTEN2 = "201076";
	/** 操作频繁3 */
	public static final String S_GET_AUTHCODE_OFTEN3 = "201078";

	/** 后台reids连接失败 */
	public static final String S_REDIS_FAILED = "100001";

	/**
	 * Example: code "202016" maps to user_pwd_error, while a code not in the switch returns
	 * error.getErrorName().
	 */
	public static String getErrorDesc(Context context, ErrorInfo error) {
		String result = "";
		if (error != null) {
			int errorId = error2String(error.getErrorCode());
			result = checkErrorId(errorId) ? context.getString(errorId) : error.getErrorName();
		}
		return result;
	}
	private static int error2String(String errorCodeString) {
		// -1 marks "no mapping", which is safe because Android resource ids are never -1.
		int errorId = -1;
		// Switching on a String needs a non-null code; a null code would throw
		// NullPointerException here.
		switch (errorCodeString) {
			case S_AUTHCODE_ERROR:
			case S_AUTHCODE_ERROR_NO_CODE:
			case S_AUTHCODE_ERROR_NOT_PASSWORD:
				errorId = R.string.verification_code_error;
				break;
			case S_USER_PWD_ERROR:
			case S_USER_PWD_ERROR2:
			case S_USER_PWD_ERROR3:
				errorId = R.string.user_pwd_error;
				break;
			case S_PHONE_REGISTERD:
				errorId = R.string.phone_registered;
				break;
			case S_GET_AUTHCODE_PHONE_UNREGISTER:
				errorId = R.string.phone_unregistered;
				break;
			case S_ACCOUNT_NOT_EXIST:
				errorId = R.string.account_not_exist;
				break;
			case S_LOGIN_OUT_DATE:
			case S_TOKEN_ERROR:
				errorId = R.string.token_out_date;
				break;
			case S_GET_AUTHCODE_OFTEN1:
			case S_GET_AUTHCODE_OFTEN2:
			case S_GET_AUTHCODE_OFTEN3:
				errorId = R.string.operation_over;
				break;
			case S_REDIS_FAILED:
				errorId = R.string.error_1;
				break;
		}

		return errorId;
	}

	private static boolean checkErrorId(int errorId) {
		return errorId != -1;
	}
}

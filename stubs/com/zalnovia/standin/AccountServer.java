// Stand-in for the vendor's account cloud behind the account SDK: an in-process server with real
// state. Phone numbers get an auth code, register with it, and sign in with their password; a
// wrong password or an unknown name is refused with the cloud's error codes. Tokens name the
// signed-in customer, and the meeting server checks them.
package com.zalnovia.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps accounts, tokens and auth codes in memory only, so all of it is lost with the process.
 * Tokens never expire, and each sign-in issues one more. No message leaves acquireAuthCode: the
 * code is only stored, for sentAuthCode to read back.
 */
public final class AccountServer {
    public static final String ERR_ACCOUNT_NOT_EXIST = "202011";
    public static final String ERR_PASSWORD = "202012";
    public static final String ERR_AUTH_CODE = "201079";
    public static final String ERR_PHONE_REGISTERED = "201058";
    public static final String ERR_TOKEN = "202067";

    private static final AccountServer INSTANCE = new AccountServer();
    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, Account> mByName = new ConcurrentHashMap<>();
    private final Map<Integer, Account> mById = new ConcurrentHashMap<>();
    private final Map<String, Account> mByToken = new ConcurrentHashMap<>();
    private final Map<String, String> mAuthCodes = new ConcurrentHashMap<>();
    private int mNextId = 10001;

    public static AccountServer get() {
        return INSTANCE;
    }

    public static final class Account {
        public final int customerId;
        public final String loginName;
        public final boolean anonymous;
        public String password;
        public String nickName;
        public String phone;
        /** personal meeting room, 8 digits */
        public final String roomId;

        Account(int customerId, String loginName, String password, boolean anonymous) {
            this.customerId = customerId;
            this.loginName = loginName;
            this.password = password;
            this.anonymous = anonymous;
            this.nickName = anonymous ? "访客" + customerId : loginName;
            this.phone = anonymous ? "" : loginName;
            this.roomId = String.valueOf(80000000 + customerId);
        }
    }

    /** Sends a 6-digit code to the phone; the code is kept until it is used. */
    public synchronized JSONObject acquireAuthCode(String phone) {
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mAuthCodes.put(phone, code);
        return ok();
    }

    /** The code last sent to this phone: what the user reads from the SMS. */
    public String sentAuthCode(String phone) {
        return mAuthCodes.get(phone);
    }

    public synchronized JSONObject register(String phone, String password, String authCode) {
        if (mByName.containsKey(phone)) {
            return error(ERR_PHONE_REGISTERED, "手机号已注册");
        }
        if (authCode == null || !authCode.equals(mAuthCodes.get(phone))) {
            return error(ERR_AUTH_CODE, "验证码错误");
        }
        mAuthCodes.remove(phone);
        Account account = new Account(mNextId++, phone, password, false);
        mByName.put(phone, account);
        mById.put(account.customerId, account);
        return loginReply(account);
    }

    public JSONObject signIn(String name, String password) {
        Account account = name == null ? null : mByName.get(name);
        if (account == null) {
            return error(ERR_ACCOUNT_NOT_EXIST, "账号不存在");
        }
        if (!account.password.equals(password)) {
            return error(ERR_PASSWORD, "密码错误");
        }
        return loginReply(account);
    }

    /** One anonymous customer per device. */
    public synchronized JSONObject signInAnonymous(String deviceId) {
        String name = "anonymous:" + deviceId;
        Account account = mByName.get(name);
        if (account == null) {
            account = new Account(mNextId++, name, "", true);
            mByName.put(name, account);
            mById.put(account.customerId, account);
        }
        return loginReply(account);
    }

    /** Signs in again with the token of an earlier sign-in. */
    public JSONObject signInWithToken(String token) {
        Account account = byToken(token);
        return account == null ? error(ERR_TOKEN, "登录已失效") : loginReply(account);
    }

    public synchronized JSONObject modifyPassword(String phone, String authCode, String password) {
        Account account = mByName.get(phone);
        if (account == null) {
            return error(ERR_ACCOUNT_NOT_EXIST, "账号不存在");
        }
        if (authCode == null || !authCode.equals(mAuthCodes.remove(phone))) {
            return error(ERR_AUTH_CODE, "验证码错误");
        }
        account.password = password;
        return ok();
    }

    public synchronized JSONObject modifyPhone(String token, String phone, String authCode) {
        Account account = byToken(token);
        if (account == null) {
            return error(ERR_TOKEN, "登录已失效");
        }
        if (authCode == null || !authCode.equals(mAuthCodes.remove(phone))) {
            return error(ERR_AUTH_CODE, "验证码错误");
        }
        account.phone = phone;
        return ok();
    }

    public JSONObject userInfo(String token) {
        Account account = byToken(token);
        if (account == null) {
            return error(ERR_TOKEN, "登录已失效");
        }
        JSONObject reply = ok();
        try {
            JSONObject info = new JSONObject();
            info.put("customerId", account.customerId);
            info.put("name", account.nickName);
            info.put("loginName", account.loginName);
            info.put("nickName", account.nickName);
            info.put("mobilePhone", account.phone);
            info.put("mobilePhoneChecked", account.phone.isEmpty() ? 0 : 1);
            info.put("customerPicUrl", "");
            reply.put("customerInfo", info);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    public Account byToken(String token) {
        return token == null ? null : mByToken.get(token);
    }

    public Account byId(int customerId) {
        return mById.get(customerId);
    }

    /** Registered (not anonymous) customers. */
    public List<Account> accounts() {
        List<Account> list = new ArrayList<>();
        for (Account account : mById.values()) {
            if (!account.anonymous) {
                list.add(account);
            }
        }
        list.sort((a, b) -> a.customerId - b.customerId);
        return list;
    }

    private JSONObject loginReply(Account account) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mByToken.put(token, account);
        JSONObject reply = ok();
        try {
            JSONObject info = new JSONObject();
            info.put("customerId", account.customerId);
            info.put("subscriberId", 0);
            info.put("loginName", account.loginName);
            info.put("token", token);
            reply.put("loginInfo", info);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    public static JSONObject ok() {
        try {
            return new JSONObject().put("resultCode", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject error(String code, String desc) {
        try {
            return new JSONObject().put("resultCode", 1).put("errorCode", code).put("errorDesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

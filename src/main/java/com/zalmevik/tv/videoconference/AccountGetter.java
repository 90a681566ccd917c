/*
 * Reads sign-on, customer and license data from content providers and fills one reused
 * CustomerInfo. It also copies token, IDs, phone and email into SPUtil preferences.
 * getCustomerInfo must set mInfo.token before handleLoginStatus runs, because refreshUserInfo and
 * getHiCustomerInfo both read that token. getAccountAppToken is a lighter path that only saves the
 * app token.
 */
package com.zalmevik.tv.videoconference;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.rtc.SPUtil;
import com.zalmevik.conference.task.TaskService;
import com.zalmevik.conference.util.AESUtil;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.service.HiCloudAccountService;
import com.zalmevik.tv.videoconference.api.MeetFactory;
import com.zalmevik.tv.videoconference.entity.CustomerInfo;

public class AccountGetter {

    private static final String TAG = "AccountGetter";

    private static final String KEY_REPLY = "Reply";
    private static final String KEY_ERROR_CODE = "ErrCode";
    private static final String KEY_ERROR_DESC = "ErrDesc";
    private static final String KEY_LOGIN_NAME = "Name";
    private static final String KEY_TOKEN = "Token";
    private static final String KEY_VALID_TIME = "ValidTime";
    private static final String KEY_CUSTOMER_ID = "CustomerId";
    private static final String KEY_SUBSCRIBER_ID = "SubscriberId";
    private static final String KEY_NICKNAME = "NickName";
    private static final String KEY_PIC_URL = "PicUrl";
    private static final String KEY_LICENSE = "license";
    private static final String URI_SIGON = "content://com.zalmevik.hitv.hicloud.account/signon";
    private static final String URI_CUSTOMER_INFO = "content://com.zalmevik.hitv.hicloud.account/customerInfo";
    private static final String URI_ACCOUNT = "content://com.zalmevik.hitv.hicloud.account/";
    private static final String URI_LICENSE = "content://com.zalmevik.provider.licenses/license";
    private static final String URI_LOGOUT = "content://com.zalmevik.hitv.hicloud.account/updateLoginInfo";
    /**
     * Built once at class load from two decrypted values. The license query in getLicense passes
     * the same selection.
     */
    private static final String SELECTION_SIGON = "AppKey =" + AESUtil.decrypt("BOBAkKKPY7EfH3ZbqTsz4K==") + " AND" +
            " AppSecret=" + AESUtil.decrypt("vbhzsyj6pUQpK5q1plvrPKb1YCtzqe4o77CYuPcEQ1BKNR7zAhnrkd7yCVLN2gIm");

    /**
     * Shared state: getCustomerInfo returns this same object every time and clears it only when a
     * row is read or none is found. Callers therefore hold a reference that later calls change,
     * and an exception returns whatever state it was left in.
     */
    private CustomerInfo mInfo = new CustomerInfo();

    public CustomerInfo getCustomerInfo() {
        Context context = MeetFactory.api().getApp();
        try (Cursor cursor = context.getContentResolver()
                .query(Uri.parse(URI_SIGON), null, SELECTION_SIGON, null, "3")) {
            LogUtil.i(TAG, "refreshInfoNormal");
            // When there is no row, mInfo is reset to FAILED and handleLoginStatus is skipped.
            // When a row exists, handleLoginStatus runs for every status, FAILED included.
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                int loginStatus = cursor.getInt(cursor.getColumnIndex(KEY_REPLY));
                mInfo.clear();
                mInfo.loginStatus = loginStatus;
                // For FAILED, only the error code and description are read. The token, IDs and
                // name stay cleared.
                if (loginStatus == CustomerInfo.LoginStatus.FAILED) {
                    ErrorInfo error = new ErrorInfo();
                    error.setErrorCode(cursor.getString(cursor.getColumnIndex(KEY_ERROR_CODE)));
                    error.setErrorName(cursor.getString(cursor.getColumnIndex(KEY_ERROR_DESC)));
                    mInfo.errorInfo = error;
                    LogUtil.e(TAG, "refreshInfoNormal, error:", error.getErrorCode(), "-", error.getErrorName());
                } else {
                    int validTime;
                    String token;
                    // OFFLINE reuses the token saved in preferences and reports a valid time of 0.
                    // AccountRefresh schedules a retry for OFFLINE instead of using that time.
                    if (loginStatus == CustomerInfo.LoginStatus.OFFLINE) {
                        token = SPUtil.getInstance().getToken();
                        validTime = 0;
                    } else {
                        token = cursor.getString(cursor.getColumnIndex(KEY_TOKEN));
                        validTime = cursor.getInt(cursor.getColumnIndex(KEY_VALID_TIME));
                    }
                    mInfo.token = token;
                    mInfo.tokenValidTime = validTime;

                    int index = cursor.getColumnIndex(KEY_CUSTOMER_ID);
                    // getColumnIndex returns -1 for a missing column, so IDs are read and saved
                    // only when the provider supplies them. A customer ID also marks the account
                    // as not private.
                    if (index != -1) {
                        int customerId = cursor.getInt(index);
                        mInfo.customerId = customerId;
                        SPUtil.getInstance().setCustomerId(String.valueOf(customerId));
                        SPUtil.getInstance().setPrivateAccount(false);
                    }
                    index = cursor.getColumnIndex(KEY_SUBSCRIBER_ID);
                    if (index != -1) {
                        int subscriberId = cursor.getInt(index);
                        mInfo.subscriberId = subscriberId;
                        SPUtil.getInstance().setSubscriberId(String.valueOf(subscriberId));
                    }

                    // Only LOGIN and ANONYMITY overwrite the saved token. An OFFLINE row never
                    // writes back the token it just read from preferences.
                    if (loginStatus == CustomerInfo.LoginStatus.LOGIN || loginStatus == CustomerInfo.LoginStatus.ANONYMITY) {
                        SPUtil.getInstance().setToken(token);
                    }

                    // The name is read only for LOGIN. Every other non-failed status clears the
                    // saved meeting ID instead.
                    if (loginStatus == CustomerInfo.LoginStatus.LOGIN) {
                        String name = cursor.getString(cursor.getColumnIndex(KEY_LOGIN_NAME));
                        mInfo.name = name;
                    } else {
                        SPUtil.getInstance().setMeetingId("");
                    }
                }

                // Runs after mInfo.token is set, which the follow-up lookups depend on.
                handleLoginStatus(loginStatus);
                return mInfo;
            } else {
                mInfo.clear();
                mInfo.loginStatus = CustomerInfo.LoginStatus.FAILED;
            }
        } catch (Exception ex) {
            Log.e(TAG, "refreshSignOnInfoNormal, getSignOnInfo", ex);
        }
        return mInfo;
    }

    public void getAccountAppToken() {
        Context context = MeetFactory.api().getApp();
        try (Cursor cursor = context.getContentResolver()
                .query(Uri.parse(URI_SIGON), null, SELECTION_SIGON, null, "3")) {
            LogUtil.i(TAG, "refreshInfoNormal  getAccountAppToken");
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                int loginStatus = cursor.getInt(cursor.getColumnIndex(KEY_REPLY));
                // Mirrors the token choice in getCustomerInfo but only saves it as the account app
                // token. It touches neither mInfo nor the other preferences.
                if (loginStatus != CustomerInfo.LoginStatus.FAILED) {
                    String token = loginStatus == CustomerInfo.LoginStatus.OFFLINE ?
                            SPUtil.getInstance().getToken() : cursor.getString(cursor.getColumnIndex(KEY_TOKEN));
                    if (loginStatus == CustomerInfo.LoginStatus.LOGIN || loginStatus == CustomerInfo.LoginStatus.ANONYMITY) {
                        SPUtil.getInstance().setAccountAppToken(token);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getAccountAppToken, getSignOnInfo", ex);
        }
    }

    private void handleLoginStatus(int status) {
        LogUtil.i(TAG, "handleLoginStatus, status:", status);
        // Only a raw status of 0 triggers the profile and phone/email lookups. Any other status
        // clears the saved phone and email.
        if (status == 0) {
            refreshUserInfo();
            getHiCustomerInfo();
        } else {
            SPUtil.getInstance().setPhone("");
            SPUtil.getInstance().setEmail("");
        }
    }

    /**
     * Returns "0" when the provider gives no row or the query throws. Otherwise it returns the
     * license column of the first row.
     */
    public String getLicense() {
        try (Cursor cursor = MeetFactory.api().getApp().getContentResolver()
                .query(Uri.parse(URI_LICENSE), null, SELECTION_SIGON, null,
                        "")) {
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(KEY_LICENSE));
            } else {
                LogUtil.e(TAG, "LisenseCursor:null");
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "refreshInfoNormal query(Uri.parse(URI_LICENSE)error:", e);
        }
        return "0";
    }


    private void refreshUserInfo() {
        Context context = MeetFactory.api().getApp();
        // Uses the token that getCustomerInfo stored just before calling handleLoginStatus.
        String selection = "accessToken=" + mInfo.token;
        LogUtil.i(TAG, "refreshUserInfo");
        try (Cursor cursor = context.getContentResolver()
                .query(Uri.parse(URI_CUSTOMER_INFO), null, selection, null,
                        null)) {
            if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
                int status = cursor.getInt(cursor.getColumnIndex(KEY_REPLY));
                // The avatar and nickname are copied only for reply 0 or 3. Other replies leave
                // the cleared values in place.
                if (status == 0 || status == 3) {
                    String picUrl = cursor.getString(cursor.getColumnIndex(KEY_PIC_URL));
                    String nickName = cursor.getString(cursor.getColumnIndex(KEY_NICKNAME));
                    LogUtil.i(TAG, "refreshUserInfo, result, picUrl:", picUrl, ", nickName:", nickName);
                    mInfo.nickName = nickName;
                    mInfo.avatar = picUrl;
                }
            } else {
                LogUtil.e(TAG, "refreshUserInfo error");
            }
        } catch (Exception ex) {
            Log.e(TAG, "refreshUserInfo, error:", ex);
        }
        LogUtil.i(TAG, "refreshUserInfo, info:", mInfo);
    }

    /**
     * synchronized guards only the scheduling. The lambda runs later on a TaskService background
     * task and reads mInfo.token at that time, so a newer getCustomerInfo call can change the
     * token it uses.
     */
    public synchronized void getHiCustomerInfo() {
        TaskService.getInstance().doBackTask(() -> {
            com.zalmevik.hitv.hicloud.bean.account.CustomerInfo customerInfo =
                    HiCloudAccountService.getService(new HiSDKInfo()).getCustomerInfo(mInfo.token);
            LogUtil.i(TAG, "getHiCustomerInfo:", customerInfo.getMobilePhone());
            // An unverified phone or email is saved as an empty string rather than kept.
            SPUtil.getInstance().setPhone(customerInfo.isMobileVerified() ? customerInfo.getMobilePhone() : "");
            SPUtil.getInstance().setEmail(customerInfo.isEmailVerified() ? customerInfo.getEmail() : "");
        });
    }
}

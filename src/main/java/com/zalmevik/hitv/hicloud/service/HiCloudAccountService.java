/*
 * Fetches the account's contact data from the cloud. The URL comes from the HiSDKInfo given to
 * getService, and each call makes a new instance. getCustomerInfo sends a GET with the token as a
 * query parameter and parses the JSON body into a CustomerInfo. Every failure path goes through
 * failed instead, so callers check getReply rather than null.
 */
package com.zalmevik.hitv.hicloud.service;

import com.google.gson.Gson;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.datacommunication.network.http.core.HiResponse;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;
import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;
import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;

import java.util.Collections;

/**
 * Account client of the cloud SDK.
 */
public class HiCloudAccountService {
    private static final String PATH_CUSTOMER_INFO = "/account/customerInfo";
    private final HiSDKInfo mInfo;

    private HiCloudAccountService(HiSDKInfo info) {
        mInfo = info;
    }

    public static HiCloudAccountService getService(HiSDKInfo info) {
        return new HiCloudAccountService(info);
    }

    /**
     * Never null: a failed call gives reply 1 with the error ("000001" when the cloud can't be
     * reached, else the HTTP status).
     */
    public CustomerInfo getCustomerInfo(String token) {
        String url = (mInfo.isHttps() ? "https://" : "http://") + mInfo.getDomainName() + PATH_CUSTOMER_INFO;
        try {
            HiResponse response = HttpManager.getHttpApi().get().url(url)
                    .addQueryParams(Collections.singletonMap("accessToken", token == null ? "" : token))
                    .execute();
            if (response.isSuccessful()) {
                // Gson returns null for an empty body, which then falls through to failed with the
                // HTTP code, even when that code is 200.
                CustomerInfo info = new Gson().fromJson(response.getBody().string(), CustomerInfo.class);
                if (info != null) {
                    return info;
                }
            }
            // Reached on a non-success status or an empty body; the status code becomes the error
            // code as a string.
            return failed(String.valueOf(response.getCode()), response.getMessage());
        } catch (Exception e) {
            // Catches network errors and also Gson parse errors, since those are runtime
            // exceptions. String.valueOf turns a null message into "null".
            return failed("000001", String.valueOf(e.getMessage()));
        }
    }

    private static CustomerInfo failed(String code, String name) {
        CustomerInfo info = new CustomerInfo();
        // Set explicitly so the failure does not depend on the field's default value.
        info.setReply(1);
        info.setError(new ErrorInfo(code, name));
        return info;
    }
}

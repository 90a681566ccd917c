/*
 * Keeps two CustomerInfo objects per holder, created once, and returns the OA or the non-OA one by
 * flag.
 */
package com.zalmevik.tv.videoconference.util;

import com.zalmevik.tv.videoconference.entity.CustomerInfo;

public class CustomerInfoHolder {

    private CustomerInfo mNotOaInfo = new CustomerInfo();
    private CustomerInfo mOaInfo = new CustomerInfo();

    public CustomerInfo getCustomerInfo(boolean isOAUser) {
        return isOAUser ? mOaInfo : mNotOaInfo;
    }
}

package com.zalmevik.hitv.hicloud.util;

/**
 * Helpers of the cloud SDK.
 */
public class SDKUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}

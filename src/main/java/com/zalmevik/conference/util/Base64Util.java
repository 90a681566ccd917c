/*
 * Converts text to and from Base64 in a named charset, without line breaks, and checks whether a
 * string has strict padded Base64 form. Null input, an unknown charset or undecodable text gives
 * null rather than an exception.
 */
package com.zalmevik.conference.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * Base64 编解码, 用于聊天内容、RTC 用户消息和上传字段.
 */
public class Base64Util {
    /**
     * Matches the whole string only: full groups of four standard-alphabet characters, then at
     * most one padded tail, so three characters without '=', '-' or '_' characters, and line
     * breaks all fail.
     */
    private static final Pattern BASE64 = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");

    public static String base64Encode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(text.getBytes(charset), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * Returns null when the text is not Base64.
     */
    public static String base64Decode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return new String(Base64.decode(text, Base64.NO_WRAP), charset);
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return null;
        }
    }

    public static boolean isBase64Encode(String text) {
        // The pattern alone would accept an empty string as zero groups, so the isEmpty check is
        // what rejects both null and "".
        return !TextUtils.isEmpty(text) && BASE64.matcher(text).matches();
    }
}

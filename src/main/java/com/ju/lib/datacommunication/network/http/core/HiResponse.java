/*
 * Holds the outcome of one HiRequest: its status code, message, headers and the body bytes already
 * read. Any status is kept, and isSuccessful picks out the 2xx ones.
 */
package com.ju.lib.datacommunication.network.http.core;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * A finished response. The body is read whole when the response arrives, so reading it again
 * throws nothing.
 */
public class HiResponse {
    private final HiRequest mRequest;
    private final int mCode;
    private final String mMessage;
    private final Map<String, List<String>> mHeaders;
    private final Body mBody;

    public HiResponse(HiRequest request, int code, String message, Map<String, List<String>> headers,
            byte[] body) {
        mRequest = request;
        mCode = code;
        mMessage = message;
        mHeaders = headers;
        mBody = new Body(body);
    }

    public HiRequest getRequest() {
        return mRequest;
    }

    public boolean isSuccessful() {
        // 200 through 299 count as success; a 304 or 404 still yields a response, only with this
        // false.
        return mCode >= 200 && mCode < 300;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getHeader(String name) {
        // Names match ignoring case and the first value is returned, so "content-type" finds
        // "Content-Type". A name with no entry or an empty list gives null.
        for (Map.Entry<String, List<String>> e : mHeaders.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }

    public Body getBody() {
        return mBody;
    }

    public static class Body {
        private final byte[] mBytes;

        Body(byte[] bytes) {
            // A null body becomes an empty array, so bytes and string never return null. string
            // decodes as UTF-8 whatever the response declares.
            mBytes = bytes == null ? new byte[0] : bytes;
        }

        public byte[] bytes() {
            return mBytes;
        }

        public String string() {
            return new String(mBytes, StandardCharsets.UTF_8);
        }
    }
}

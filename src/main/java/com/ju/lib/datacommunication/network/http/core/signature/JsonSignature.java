/*
 * Signs a built request for one of four cloud services, each made by its own factory with a fixed
 * service key. sign reads the whole body into memory as text, then adds the two headers to the
 * request.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

import com.ju.lib.datacommunication.network.http.core.HiHttpClient;
import com.ju.lib.datacommunication.network.http.core.HiRequest;
import com.ju.lib.datacommunication.network.http.core.HttpException;

import java.io.IOException;

import okhttp3.RequestBody;
import okio.Buffer;

/**
 * Signs a request for one kind of cloud service: the "appKey" header names the service and the
 * "sign" header holds the MD5 of the service key, the url and the body.
 */
public class JsonSignature implements ISignature {
    private final String mAppKey;

    private JsonSignature(String appKey) {
        mAppKey = appKey;
    }

    public static JsonSignature createJsonSignature() {
        return new JsonSignature("json");
    }

    public static JsonSignature createAppStoreSignature() {
        return new JsonSignature("appstore");
    }

    public static JsonSignature createGoSignature() {
        return new JsonSignature("go");
    }

    public static JsonSignature crerateEducationSignature() {
        return new JsonSignature("education");
    }

    @Override
    public void sign(HiRequest request) throws HttpException {
        // A request without a body, such as a GET, signs with the empty text in its place.
        String content = "";
        RequestBody body = request.getBody();
        if (body != null) {
            try {
                Buffer buffer = new Buffer();
                // writeTo writes the body in its encoded form, so a form or multipart body is
                // signed as encoded bytes.
                body.writeTo(buffer);
                content = buffer.readUtf8();
            } catch (IOException e) {
                throw new HttpException(HiHttpClient.ERROR_SIGNATURE, "can't read the body to sign", e);
            }
        }
        request.addHeader("appKey", mAppKey);
        request.addHeader("sign", HiCloudKey.encyptStringMD5(mAppKey + request.getUrl() + content));
    }
}

package com.zalmevik.conference.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects the values the app stores (phone, auto-login data, the account SDK's config file).
 * AES-128/CBC/PKCS5 with this build's own key; the stored text is Base64 of a random IV followed
 * by the cipher text. encrypt and decrypt are each other's inverse.
 */
public class AESUtil {
    private static final String TAG = "AESUtil";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final byte[] KEY = {
            (byte) 0x5e, (byte) 0x21, (byte) 0x9a, (byte) 0xc4, (byte) 0x3f, (byte) 0x70, (byte) 0x0b, (byte) 0xd8,
            (byte) 0x96, (byte) 0x4a, (byte) 0xe2, (byte) 0x17, (byte) 0x6d, (byte) 0xb3, (byte) 0x85, (byte) 0x2c};

    /**
     * Empty or null text gives "".
     */
    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encrypt error", e);
            return "";
        }
    }

    /**
     * Text that this key did not encrypt (bad Base64, too short, wrong padding) gives "", never an
     * exception, so callers in static initializers keep working.
     */
    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            if (in.length < IV_LENGTH * 2 || in.length % IV_LENGTH != 0) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.w(TAG, "decrypt failed: " + e.getMessage());
            return "";
        }
    }
}

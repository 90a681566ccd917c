/*
 * Computes the values the cloud services check. A parameter map becomes one text of key=value
 * pairs sorted by key, and that text or any other is hashed with MD5 into lowercase hex.
 * encyptMapRSA encrypts that hex with RSA and returns it as Base64, using a key from getPublicKey.
 * Failures give "" or null, not exceptions.
 */
package com.ju.lib.datacommunication.network.http.core.signature;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

/**
 * Request signatures of the cloud services: the MD5 of a parameter map (sorted "k=v" pairs joined
 * by "&") or of a text, and that MD5 encrypted with the services' RSA public key.
 */
public class HiCloudKey {
    /**
     * Base64 of a DER-encoded X.509 public key, as getPublicKey reads it.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDfGqJZTcgiRBjypk3IMIvP94JA2JBZH0VSrhLw"
            + "ISfRYBeL/IS6bGzmuKDiTqoLPVPJyLrscXQ6+mjPw6LHws7B6c872/ItzRKduzu1rlml6/Q7Oo5fXXJBCyi9ROEkcboql0/h"
            + "SCJsh4TXcBHPYq5qSd28TEriF3PAl3h44ghs0wIDAQAB";

    public static String encyptMapMD5(Map<String, String> params) {
        return encyptStringMD5(joinSorted(params));
    }

    public static String encyptStringMD5(String content) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null text hashes as the empty one. The 16 digest bytes become 32 hex digits, two
            // per byte, with %02x keeping leading zeros.
            byte[] digest = md5.digest((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return the Base64 text of the parameters' MD5 encrypted with the key, or "" when that fails
     */
    public static String encyptMapRSA(Map<String, String> params, PublicKey publicKey) {
        try {
            // PKCS#1 v1.5 padding is random, so the same parameters give a different result on
            // each call.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal(encyptMapMD5(params).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static PublicKey getPublicKey() {
        try {
            byte[] der = Base64.decode(PUBLIC_KEY, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * TreeMap orders keys by natural String order, so {b=2, a=1} joins as "a=1&b=2". Values are
     * not escaped, a null value is written as "null", and a null or empty map gives "".
     */
    private static String joinSorted(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return sb.toString();
    }
}

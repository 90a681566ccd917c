/*
 * Decides whether the running app is signed with an expected certificate and stops the app when it
 * is not. The fingerprint is the SHA-1 of the first signing certificate, formatted as
 * colon-separated uppercase hex; isCertValid compares it with one of four constants picked by
 * BaseUtil device checks and caches the answer, and check schedules BaseUtil.killSelf when the
 * answer is false.
 */
package com.zalmevik.conference.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.zalmevik.conference.engine.utils.LogUtil;
import com.zalmevik.conference.task.TaskService;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignCheckUtil {
    private static final String REAL_CER_PHONE = "7B:FA:D0:AF:4C:7B:E7:6D:14:2F:0A:56:8D:EA:82:A9:A0:45:5B:EA";
    private static final String REAL_CER_TV = "E0:D4:B3:69:B7:F6:9D:8E:6D:F4:53:F9:3D:6E:AF:78:7C:4E:0B:E8";
    private static final String REAL_CER_VHDT = "2B:CD:05:DD:BC:DF:39:A5:F9:C6:E0:4F:BE:56:98:59:E9:11:8A:8E";
    private static final String REAL_CER_ANDROID = "27:19:6E:38:6B:87:5E:76:AD:F7:00:E7:EA:84:E4:C6:EE:E3:3D:FA";
    private static final String TAG = "SignCheck";
    private static final String SIGN_TYPE = "SHA1";
    /**
     * Null until the first isCertValid call, then keeps that verdict for the rest of the process.
     */
    private static Boolean CHECKED;

    public static String getCertificateSha1FingerPrint() {
        String fp;
        Context context = BaseUtil.sApp;
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            byte[] sig;
            // Up to API 28 the GET_SIGNATURES flag is used, later releases read signingInfo;
            // either way only the first signer counts.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                sig = packageInfo.signatures[0].toByteArray();
            } else {
                //新的 API
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                Signature[] signers = packageInfo.signingInfo.getApkContentsSigners();
                sig = signers[0].toByteArray();
            }

            ByteArrayInputStream is = new ByteArrayInputStream(sig);
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(is);

            // The digest covers the whole encoded certificate, not just its public key.
            byte[] publicKey = MessageDigest.getInstance(SIGN_TYPE).digest(cert.getEncoded());
            fp = byte2HexString(publicKey);
        } catch (Throwable ignored) {
            LogUtil.e(TAG, "get sign fail:", ignored);
            fp = "";
        }
        return fp.trim();
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so 0xAB becomes ffffffab and only its last
     * two digits are kept; one digit gets a leading zero, so 5 becomes 05. A 20-byte digest yields
     * 59 characters.
     */
    private static String byte2HexString(byte[] bytes) {
        StringBuilder buf = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i]);
            int length = hex.length();
            if (length == 1) {
                hex = '0' + hex;
            }
            if (length > 2) {
                hex = hex.substring(length - 2, length);
            }
            buf.append(hex.toUpperCase());
            if (i < (bytes.length - 1)) {
                buf.append(':');
            }
        }
        return buf.toString();
    }

    public static boolean isCertValid() {
        if (null == CHECKED) {
            String sign = getCertificateSha1FingerPrint();
            LogUtil.i(TAG, "check sign:", sign);
            // Non-TV builds also pass when BaseUtil.isHiChat() is true, whatever the signature.
            if (!BaseUtil.sIsTv) {
                CHECKED = sign.equals(REAL_CER_PHONE) || BaseUtil.isHiChat();
            } else if (BaseUtil.isVhd()) {
                if (BaseUtil.isVhdT()) {
                    CHECKED = sign.equals(REAL_CER_VHDT);
                } else {
                    CHECKED = sign.equals(REAL_CER_ANDROID);
                }
            } else {
                CHECKED = sign.equals(REAL_CER_TV);
            }
        }
        return CHECKED;
    }

    public static boolean check() {
        if (!isCertValid()) {
            // The kill runs on the main thread 2000 ms later, so this returns false at once and
            // callers keep running until then.
            TaskService.getInstance().postTaskInMain(BaseUtil::killSelf, 2000L);
            return false;
        }
        return true;
    }
}

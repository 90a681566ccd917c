package com.bradalor.cloud.sdk.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Moves the cloud's hosts to the domain set in the system property persist.his.domain, as the RTC
 * kit's HostReplaceUtil does: "https://a.b.smarttv.example/x" becomes
 * "https://vendor-a.b.DOMAIN/x". Without a valid domain urls are kept.
 */
public class HostReplaceUtil {
    private static final Pattern URL_PTN = Pattern.compile("(.+://)(\\S+\\.)smarttv\\.example(.*)");
    private static final Pattern VALID_DOMAIN = Pattern.compile("[^~!@#$%^&*()?|/;:,=+{}\\[\\]]+");

    public static String hostReplace(String url) {
        String domain = SystemProperties.get("persist.his.domain", "");
        if (TextUtils.isEmpty(domain) || !VALID_DOMAIN.matcher(domain).matches() || url == null) {
            return url;
        }
        Matcher matcher = URL_PTN.matcher(url);
        return matcher.find() ? matcher.group(1) + "vendor-" + matcher.group(2) + domain + matcher.group(3) : url;
    }
}

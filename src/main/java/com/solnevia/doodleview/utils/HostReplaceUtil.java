/*
 * Rewrites request URLs whose host ends with a fixed source suffix so they point at a domain read
 * from a system property, and hands every other URL to ConfigUtils.mapUrl. The static initializer
 * calls init, which stores the validated property or null. processUrl then takes the host from
 * getHost, builds the new host with createNewHost and splices it into the URL with replace.
 * Calling init again rereads the property.
 */
package com.solnevia.doodleview.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostReplaceUtil {
    private static final String SOURCE_HOST_SUFFIX = ".hismarttv.com";
    private static final String DOMAIN_MANGO = "yysh.mgtv.com";
    private static final String DES_HOST_PREFIX = "hisense-";

    private static final String TAG = "vcHostReplace";

    /**
     * Validated domain from the system property, or null when it is empty or holds a rejected
     * character; processUrl only rewrites while it is non-empty.
     */
    private static String mSystemSettingsHostDomain;

    static {
        // Static initializers run in text order, so HOST_PTN is still null here and init must not
        // call getHost.
        init();
    }

    private static final Pattern HOST_PTN = Pattern.compile("(\\w+://)([^/\\s]+)/?.*");

    public static void init() {
        String domain = SystemProperties.get("persist.his.domain", "");
        BoardLog.i(TAG, "persist.his.domain:" + domain);

        mSystemSettingsHostDomain = isValidHostDomain(domain) ? domain : null;
    }

    public static String processUrl(String url) {
        if (!TextUtils.isEmpty(mSystemSettingsHostDomain)) {
            String host = getHost(url);
            // Only an all-lowercase or all-uppercase suffix matches, so a mixed-case host falls
            // through to mapUrl; a rewritten URL never reaches mapUrl.
            if (host.endsWith(SOURCE_HOST_SUFFIX) || host.endsWith(SOURCE_HOST_SUFFIX.toUpperCase())) {
                return replace(url, createNewHost(host, mSystemSettingsHostDomain));
            }
        }
        return ConfigUtils.getInstance().mapUrl(url);
    }

    private static boolean isValidHostDomain(String domain) {
        final String[] invalidChars = {"~", "!", "@", "#", "$", "%", "^", "&", "*", "(", ")",
                "?", "|", "/", ";", ":", ",", "=", "+", "{", "}", "[", "]"};
        if (TextUtils.isEmpty(domain)) {
            return false;
        }

        for (String s : invalidChars) {
            if (domain.contains(s)) {
                return false;
            }
        }

        return true;
    }

    private static String replace(String url, String newHost) {
        if (url.equals(newHost) || TextUtils.isEmpty(newHost)) {
            return url;
        }
        if (url.contains("://")) {
            String[] urlArray = url.split("://", 2);
            String prefix = "";
            // A new host that already contains "http" is taken to carry its own scheme, so the old
            // scheme is not prepended.
            if (!newHost.contains("http") && !newHost.contains("https")) {
                prefix = urlArray[0] + "://";
            }
            String newUrl = prefix + newHost;
            // The first segment after "://" is the old authority and is dropped; the limit -1
            // keeps trailing empty strings, so a trailing "/" is carried over.
            if (urlArray.length >= 1 && urlArray[1].indexOf("/") != -1) {
                String[] urlArray1 = urlArray[1].split("/", -1);
                if (urlArray1.length > 1) {
                    for (int i = 1; i < urlArray1.length; i++) {
                        newUrl = newUrl + "/" + urlArray1[i];
                    }
                }
            }
            BoardLog.i(TAG, "replace url success url:" + url + ",\n newUrl is;" + newUrl);
            return newUrl;
        }
        return newHost;
    }

    private static String createNewHost(String host, String hostDomain) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        // Drops the last two labels and puts DES_HOST_PREFIX before the first: host "a.b.c.d" with
        // domain "e.net" gives the prefix plus "a.b.e.net". Hosts with fewer than three labels
        // come back unchanged.
        String[] hostPart = host.split("[.]");
        if (hostPart.length < 3) {
            return host;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(DES_HOST_PREFIX).append(hostPart[0]);
        for (int i = 1; i < hostPart.length - 2; i++) {
            buffer.append(".").append(hostPart[i]);
        }
        return buffer.append(".").append(hostDomain).toString();
    }

    public static String getHost(String url) {
        Matcher matcher = HOST_PTN.matcher(url);
        // Group 2 is everything between "://" and the next slash or whitespace, port included; a
        // string with no scheme is returned whole.
        return matcher.find() ? matcher.group(2) : url;
    }
}

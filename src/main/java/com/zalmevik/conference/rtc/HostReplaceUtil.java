/*
 * Rewrites URLs whose host ends in SORUCEHOSTSUFFIX so that they point at a domain read from the
 * system property persist.his.domain. init reads the property and keeps it only if
 * isValidHostDomain accepts it; otherwise it stores an empty string. processUrl then extracts the
 * host with getHost, builds a new host with createNewHost and splices it into the URL with
 * replace. When no valid domain is stored, every URL comes back unchanged.
 */
package com.zalmevik.conference.rtc;

import android.os.SystemProperties;
import android.text.TextUtils;

import com.zalmevik.conference.engine.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 域名替换的方法
 */
public class HostReplaceUtil {
    private static final String TAG = "vcHostReplace";

    private static final String DESHOSTPREFIX = "hisense-";
    private static final String SORUCEHOSTSUFFIX = ".hismarttv.com";
    private static final String DOMAIN_MANGO = "yysh.mgtv.com";
    private static String mSystemSettingsHostDomain;
    private static final Pattern HOST_PTN = Pattern.compile("(\\w+://)([^/\\s]+)/?.*");

    static {
        // Runs once when the class loads, so the domain is in place before any static method runs;
        // calling init again re-reads the property.
        init();
    }

    public static void init() {
        String host = SystemProperties.get("persist.his.domain", "");
        LogUtil.i(TAG, "persist.his.domain:", host);
        mSystemSettingsHostDomain = (isValidHostDomain(host)) ? host : "";
    }

    public static boolean isMango() {
        return DOMAIN_MANGO.equals(mSystemSettingsHostDomain);
    }

    public static String processUrl(String oldUrl) {
        String newUrl = oldUrl;
        if (!TextUtils.isEmpty(mSystemSettingsHostDomain)) {
            String host = getHost(oldUrl);
            // Only an all-lowercase or all-uppercase suffix matches, so a host with mixed case in
            // the suffix is left as it is.
            if (host.endsWith(SORUCEHOSTSUFFIX) ||
                    host.endsWith(SORUCEHOSTSUFFIX.toUpperCase())) {
                newUrl = replace(oldUrl, createNewHost(host, mSystemSettingsHostDomain));
            }
        }
        return newUrl;
    }

    /**
     * Accepts any non-empty string that has none of the listed characters, so letters, digits,
     * dots and hyphens pass, while a value with "/" or ":" is rejected.
     */
    private static boolean isValidHostDomain(String domain) {
        String[] excludeChar = {"~", "!", "@", "#", "$", "%", "^", "&", "*",
                "(", ")", "?", "|", "/", ";", ":", ",", "=", "+",
                "{", "}", "[", "]"};
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        for (String c : excludeChar) {
            if (domain.contains(c)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Rebuilds the URL as scheme + newHost + the path segments after the host. A trailing "/" is
     * kept, because split with the limit -1 keeps trailing empty strings.
     */
    private static String replace(String oldUrl, String newHost) {
        String newUrl = oldUrl;
        // oldUrl comes back unchanged when newHost is empty, equals oldUrl, or the URL has no
        // "://".
        if (!oldUrl.equals(newHost) && !TextUtils.isEmpty(newHost)) {
            if (oldUrl.contains("://")) {
                String[] arrayUrl = oldUrl.split("://", 2);
                String head = "";
                if (!newHost.contains("http") && !newHost.contains("https")) {
                    head = arrayUrl[0] + "://";
                }

                newUrl = head + newHost;
                // Everything between "://" and the first "/" after it, including any port, is
                // replaced by newHost; when no "/" follows, only head plus newHost remains.
                if (arrayUrl.length >= 1 && arrayUrl[1].indexOf("/") != -1) {
                    String[] subUrl = arrayUrl[1].split("/", -1);
                    if (subUrl.length > 1) {
                        for (int i = 1; i < subUrl.length; ++i) {
                            newUrl = newUrl + "/" + subUrl[i];
                        }
                    }
                }
                LogUtil.i(TAG, "replace url success url:", oldUrl, ",\n newUrl is;", newUrl);
            }

            return newUrl;
        } else {
            return oldUrl;
        }
    }

    /**
     * Writes DESHOSTPREFIX, then all labels except the last two, then domain: "api.cdn.x.y" with
     * domain "example.org" gives DESHOSTPREFIX + "api.cdn.example.org". A host with fewer than
     * three labels is returned unchanged, and an empty host gives "".
     */
    private static String createNewHost(String host, String domain) {
        if (TextUtils.isEmpty(host)) {
            return "";
        } else {
            String[] ss = host.split("[.]");
            if (ss.length < 3) {
                return host;
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(DESHOSTPREFIX);
                sb.append(ss[0]);

                for (int i = 1; i < ss.length - 2; ++i) {
                    sb.append(".");
                    sb.append(ss[i]);
                }

                sb.append(".").append(domain);
                return sb.toString();
            }
        }
    }

    public static String getHost(String url) {
        Matcher matcher = HOST_PTN.matcher(url);
        return matcher.find() ? matcher.group(2) : url;
    }
}

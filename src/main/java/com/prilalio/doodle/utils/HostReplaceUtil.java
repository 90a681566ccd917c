/*
 * Rewrites URLs whose host ends with SOURCE_HOST_SUFFIX to use the domain from the system property
 * persist.his.domain, then passes every URL to ConfigUtils.mapUrl. init runs when the class loads
 * and keeps the domain only if isValidHostDomain accepts it. processUrl calls getHost, builds the
 * new host with createNewHost, and then calls replace, which adds the original scheme and path.
 */
package com.prilalio.doodle.utils;

import android.os.SystemProperties;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * @desc the host replace util
 *
 */

public class HostReplaceUtil {

    private static final String TAG = "vcHostReplace";

    private static final String SOURCE_HOST_SUFFIX = ".hismarttv.com";
    private static final String DES_HOST_PREFIX = "hisense-";
    private static final String DOMAIN_MANGO = "yysh.mgtv.com";

    /**
     * Group 1 is the scheme with "://" and group 2 is the host up to the first slash or
     * whitespace, so a port stays part of the host.
     */
    private static final Pattern HOST_PTN = Pattern.compile("(\\w+://)([^/\\s]+)/?.*");

    // the new host domain
    private static String mSystemSettingsHostDomain;

    static {
        init();
    }

    public static void init() {
        String domain = SystemProperties.get("persist.his.domain", "");
        BoardLog.i(TAG, "persist.his.domain:" + domain);
        if (!isValidHostDomain(domain)) {
            domain = null;
        }
        mSystemSettingsHostDomain = domain;
    }

    public static String processUrl(String url) {

        // With no valid domain the URL is not rewritten but still goes through mapUrl.
        if (!TextUtils.isEmpty(mSystemSettingsHostDomain)) {
            String host = getHost(url);
            // hismarttv has host,so replace the host
            if (host.endsWith(SOURCE_HOST_SUFFIX) || host.endsWith(SOURCE_HOST_SUFFIX.toUpperCase())) {
                String newUrl = createNewHost(host, mSystemSettingsHostDomain);
                url = replace(url, newUrl);
            }
        }
        return ConfigUtils.getInstance().mapUrl(url);
    }

    // see if the domain is non-empty and free of forbidden characters
    private static boolean isValidHostDomain(String domain) {
        String[] wrongStr = new String[] {"~","!","@","#","$","%","^","&","*","(",")","?","|","/",";",":",",","=","+","{","}","[","]"};  // words to judge
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        for (String str : wrongStr) {
            if (domain.contains(str)) {
                return false;
            }
        }
        return true;
    }

    private static String replace(String url, String newUrl) {
        if (url.equals(newUrl) || TextUtils.isEmpty(newUrl)) {
            return url;
        }
        if (url.contains("://")) {
            String[] splits = url.split("://", 2);
            // Only a value without http in it gets the old scheme put in front.
            if (!newUrl.contains("http") && !newUrl.contains("https")) {
                newUrl = splits[0] + "://" + newUrl;
            }
            if (splits.length >= 1 && splits[1].indexOf("/") != -1) {
                String[] splits2 = splits[1].split("/", -1);
                if (splits2.length > 1) {
                    for (int i = 1; i < splits2.length; i++) {
                        newUrl = newUrl + "/" + splits2[i];  // add all path
                    }
                }
            }
            BoardLog.i(TAG, "replace url success url:" + url + ",\n newUrl is;" + newUrl);
        }
        return newUrl;
    }

    // build the new host from the original host and the new domain
    private static String createNewHost(String originHost, String newHostDomain) {

        if (TextUtils.isEmpty(originHost)) {
            return "";
        }
        String[] splits = originHost.split("[.]");
        // A host with fewer than three labels, such as x.com, is returned unchanged.
        if (splits.length < 3) { // error url
            return originHost;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(DES_HOST_PREFIX); // add new prefix
        sb.append(splits[0]); // add original prefix
        // middle
        for (int i = 1; i < splits.length - 2; i++) {
            sb.append(".");
            sb.append(splits[i]);
        }

        sb.append(".");
        sb.append(newHostDomain);
        return sb.toString();
    }

    // get the host from url=> host domain
    public static String getHost(String originalUrl) {
        Matcher matcher = HOST_PTN.matcher(originalUrl);
        if (matcher.find()) {
            return matcher.group(2);
        }
        // Without a scheme the regex fails and the whole input is treated as the host.
        return originalUrl;
    }

}

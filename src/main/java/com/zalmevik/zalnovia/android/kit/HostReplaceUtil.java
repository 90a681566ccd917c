/*
 * Rewrites URLs on the source domain to a host domain taken from the system property
 * persist.his.domain. The property is read once when the class loads and again whenever init is
 * called. An empty or rejected value stores an empty domain, and processUrl then returns its input
 * unchanged.
 */
package com.zalmevik.zalnovia.android.kit;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HostReplaceUtil {
    private static final String TAG = "rtcHostReplace";
    private static final String DES_HOST_PREFIX = "vendor-";
    // groups: scheme, host part before the source domain, rest of the url
    private static final Pattern URL_PTN = Pattern.compile("(.+://)(\\S+\\.)smarttv\\.example(.*)");

    private static final String SOURCE_HOST_SUFFIX = ".smarttv.example";

    private static final String DOMAIN_MANGO = "media.partner.example";

    private static String mSystemSettingsHostDomain;

    static {
        init();
    }

    public static void init() {
        String mSystemSettingsHostDomainTemp = SystemProperties.get("persist.his.domain", "");
        HiCloudLog.i(TAG, "persist.his.domain:" + mSystemSettingsHostDomainTemp);
        if (isValidHostDomain(mSystemSettingsHostDomainTemp)) {
            mSystemSettingsHostDomain = mSystemSettingsHostDomainTemp;
        } else {
            mSystemSettingsHostDomain = "";
        }
    }

    public static boolean isMango()
    {
        // True only when the configured domain is exactly DOMAIN_MANGO, and so false whenever none
        // is set.
        return DOMAIN_MANGO.equals(mSystemSettingsHostDomain);
    }
    private static boolean isValidHostDomain(String domain) {
        if(TextUtils.isEmpty(domain)) {
            return false;
        }
        // A domain containing any of these characters is rejected, while letters, digits, dots and
        // hyphens pass.
        String [] charsFilter = { "~","!","@","#","$","%","^","&","*","(",")","?","|","/",";",":",",","=","+","{","}","[","]" };
        for(String charFilter: charsFilter) {
            if(domain.contains(charFilter)) {
                return false;
            }
        }
        return true;
    }

    public static String processUrl(String srcUrl) {
        if (TextUtils.isEmpty(mSystemSettingsHostDomain)) {
            return srcUrl;
        }

        Matcher matcher = URL_PTN.matcher(srcUrl);
        // find searches anywhere in the string; a URL without the source domain falls through and
        // is returned unchanged.
        if (matcher.find()) {
            String desUrl = matcher.group(1)
                    + DES_HOST_PREFIX + matcher.group(2)
                    + mSystemSettingsHostDomain
                    + matcher.group(3);
            Log.i(TAG, "process url:" + srcUrl + " > " + desUrl);
            return desUrl;
        }

        return srcUrl;
    }


}
